package kd.bos.nocode.mservice;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.rule.RaiseEventSource;

/**
 * Works out rule conditions and values of no-code forms.
 */
public interface NoCodeDefValueCalculatorService {
    /** The condition list as a formula over the row, all conditions joined by and. */
    String getFilterInfo(List<Map<String, Object>> conditions, String formId);

    /** For a value-type-2 precondition: the first matching record of its form, as target field to value; null when none. */
    Map<String, Object> getQueryFormRecord(String precondition, RaiseEventSource eventSource, IDataModel model);
}
