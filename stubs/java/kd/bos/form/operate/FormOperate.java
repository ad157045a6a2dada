/* Stand-in for the host platform's class of this name. */
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** An operation of a view: save and saveandnew save the model's data, delete deletes it. */
public class FormOperate {
    private final String operateKey;
    private final LocaleString operateName;
    private final IFormView view;
    private final Map<String, Object> parameter = new HashMap<>();
    private ConfirmTypes confirmTypes;
    private LocaleString successMsg;

    public FormOperate(String operateKey, String operateName, IFormView view) {
        this.operateKey = operateKey;
        this.operateName = new LocaleString(operateName);
        this.view = view;
        this.successMsg = new LocaleString(operateName + "成功");
    }

    public String getOperateKey() {
        return operateKey;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public ConfirmTypes getConfirmTypes() {
        return confirmTypes;
    }

    public void setConfirmTypes(ConfirmTypes confirmTypes) {
        this.confirmTypes = confirmTypes;
    }

    /**
     * Only save, saveandnew and delete act here, with no validators or confirmation, and every
     * key, even an unknown one, reports success; the platform runs the operation's configured
     * service and validators, which can fail it.
     */
    public OperationResult invokeOperation() {
        OperationResult result = new OperationResult();
        DynamicObject data = view.getModel().getDataEntity();
        if ("save".equalsIgnoreCase(operateKey) || "saveandnew".equalsIgnoreCase(operateKey)) {
            SaveServiceHelper.save(new DynamicObject[]{data});
            result.getSuccessPkIds().add(data.getPkValue());
            if ("saveandnew".equalsIgnoreCase(operateKey)) {
                view.getModel().createNewData();
            }
        } else if ("delete".equalsIgnoreCase(operateKey)) {
            DeleteServiceHelper.delete(data.getDataEntityType().getName(), new QFilter("id", "=", data.getPkValue()).toArray());
            result.getSuccessPkIds().add(data.getPkValue());
        }
        result.setSuccess(true);
        result.setMessage(successMsg.toString());
        return result;
    }
}
