/* Stand-in for the host platform's class of this name. */
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    String getFormId();

    String getEntityId();

    String getPageId();

    IFormView getParentView();

    Map<String, String> getPageCache();

    <T> T getService(Class<T> serviceClass);

    IDataModel getModel();

    OperationStatus getStatus();

    OperationResult invokeOperation(String operationKey, OperateOption option);

    void showOperationResult(OperationResult operationResult, String operateName);

    void showMessage(String title, String message, MessageTypes type);

    void showErrorNotification(String message);

    void showTipNotification(String message, int delay);

    void showSuccessNotification(String message, int delay);
}
