/* Stand-in for the host platform's class of this name. */
package kd.bos.mvc.form;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.ClientViewProxy;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.operate.FormOperate;

public class FormView implements IFormView {
    protected Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private FormShowParameter formShowParameter;
    private IFormView parentView;
    private IDataModel model;
    private OperationStatus status;

    /** Shows the form: services, model, its data, then the rules' initialized event. */
    public void show(FormShowParameter parameter) {
        formShowParameter = parameter;
        setStatus(parameter.getStatus());
        initiService();
        model = createDataModel();
        createData();
        getService(RuleContainer.class).raiseInitialized(new RaiseEventSource(model.getDataEntityType(), null,
                Collections.singletonList(new RowDataEntity(0, model.getDataEntity()))));
    }

    protected void createData() {
        model.createNewData();
    }

    protected void initiService() {
        addService(IClientViewProxy.class, new ClientViewProxy());
        addService(IDefValueProvider.class, (IDefValueProvider) prop -> ((DynamicProperty) prop).getDefValue());
        addService(RuleContainer.class, new FormRuleContainer(this));
    }

    protected FormDataModel createDataModel() {
        return new FormDataModel(getEntityId(), getPageId(), services);
    }

    public void addService(Class<?> serviceClass, Object service) {
        services.put(serviceClass, service);
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public String getFormId() {
        return formShowParameter.getFormId();
    }

    @Override
    public String getEntityId() {
        return FormMetadataCache.getFormConfig(getFormId()).getEntityTypeId();
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    @Override
    public Map<String, String> getPageCache() {
        return pageCache;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    protected FormOperate getOperation(String operationKey) {
        Map<String, Object> operate = EntityMetadataCache.getDataEntityOperate(getEntityId(), operationKey);
        return new FormOperate(operationKey, operate == null ? operationKey : (String) operate.get("name"), this);
    }

    @Override
    public OperationResult invokeOperation(String operationKey, OperateOption option) {
        FormOperate operation = getOperation(operationKey);
        OperationResult result = operation.invokeOperation();
        showOperationResult(result, operation.getOperateName().toString());
        return result;
    }

    @Override
    public void showOperationResult(OperationResult operationResult, String operateName) {
        String message = operationResult.getMessage();
        for (IOperateInfo info : operationResult.getAllErrorOrValidateInfo()) {
            message = info.getMessage();
        }
        if (operationResult.isSuccess()) {
            showSuccessNotification(message, 3000);
        } else {
            showErrorNotification(message);
        }
    }

    private void addAction(String name, Object param) {
        getService(IClientViewProxy.class).addAction(name, param);
    }

    @Override
    public void showMessage(String title, String message, MessageTypes type) {
        addAction("showMessage", title + ": " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        addAction("showErrorNotification", message);
    }

    @Override
    public void showTipNotification(String message, int delay) {
        // The delay is ignored in this stub, unlike the platform, where it sets how long the tip
        // stays shown.
        addAction("showTipNotification", message);
    }

    @Override
    public void showSuccessNotification(String message, int delay) {
        // The delay is ignored in this stub, unlike the platform, where it sets how long the
        // notification stays shown.
        addAction("showSuccessNotification", message);
    }
}
