package kd.bos.nocode.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A no-code field that refers to records of another form.
 */
public interface INoCodeRefBillProp {
    String getBillEntityId();

    /** The referenced records of the ids joined by commas, with the given fields. */
    default DynamicObject[] loadRefBillObjects(String pks, String fields) {
        // pks "5,7" gives an in filter on "5" and "7" as text, with spaces kept. A null pks throws
        // NullPointerException. id is always selected ahead of fields.
        QFilter filter = new QFilter("id", "in", pks.split(","));
        return BusinessDataServiceHelper.load(getBillEntityId(), "id," + fields, filter.toArray());
    }
}
