/*
 * Bill form view for NoCode forms that adds NoCode services and post-save workflow triggering to
 * the standard bill view. On init it registers a NoCode default-value provider and rule container,
 * and it builds its data model as a NoCodeBillModel. Operations pass through a chain: "next"
 * succeeds without running, required fields are validated next, saves are then checked against a
 * record count limit, and only then does the base operation run. After a save that returns at
 * least one primary key, workflows are started on a thread pool. They come either from a
 * user-input node cached in the enclosing "bos_nocode_bill" page or from a trigger mode derived
 * from the show parameter's bill status. Results covering more than one record are shown as one
 * combined message.
 */
package kd.bos.nocode.mvc;

import java.lang.reflect.Field;
import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.nocode.NoCodeBillShowParameter;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.ext.defvalue.NoCodeFormDefValueProvider;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUserInput;
import kd.bos.nocode.rule.NoCodeFormRuleContainer;
import kd.bos.nocode.util.FieldRequiredValidateUtil;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.servicehelper.workflow.NoCodeWorkflowServiceHelper;
import kd.bos.threads.ThreadPools;

public class NoCodeBillView extends BillView {
    private static final Log logger = LogFactory.getLog(NoCodeBillView.class);
    private static final String BOS_FORM_METADATA = "bos-form-metadata";
    private static final String OPERATOR_KEY_DELETE = "delete";

    @Override
    protected void initiService() {
        super.initiService();
        // Registered after the base services so these NoCode implementations take the place of any
        // provider or rule container the base view added.
        addService(IDefValueProvider.class, new NoCodeFormDefValueProvider(this));
        addService(RuleContainer.class, new NoCodeFormRuleContainer(this));
    }

    @Override
    protected FormDataModel createDataModel() {
        return new NoCodeBillModel(this.getEntityId(), this.getPageId(), this.services);
    }

    @Override
    public void showOperationResult(OperationResult operationResult, String operateName) {
        List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
        // Counts every error or validation entry plus every succeeded key, e.g. one error and no
        // successes gives 1 and uses the base display, while two saved records give 2 and use the
        // combined display.
        int size = errorInfos.size() + operationResult.getSuccessPkIds().size();
        if (size > 1) {
            showOperationResult_Multi(operationResult, operateName);
        } else {
            super.showOperationResult(operationResult, operateName);
        }
    }

    private void showOperationResult_Multi(OperationResult operationResult, String operateName) {
        List<IOperateInfo> errorOrValidateInfos = operationResult.getAllErrorOrValidateInfo();
        if (!errorOrValidateInfos.isEmpty()) {
            StringBuilder sbErrors = new StringBuilder();
            // Only OperateErrorInfo entries at ErrorLevel.Error set this; other levels and other
            // info types end in a tip notification.
            boolean bHasError = false;
            for (IOperateInfo errorOrValidateInfo : errorOrValidateInfos) {
                if (errorOrValidateInfo instanceof OperateErrorInfo) {
                    OperateErrorInfo errorInfo = (OperateErrorInfo) errorOrValidateInfo;
                    if (errorInfo.getLevel() == ErrorLevel.Error) {
                        bHasError = true;
                    }

                    if (StringUtils.isNotBlank(errorInfo.getMessage())) {
                        if (sbErrors.length() > 0) {
                            sbErrors.append("\n");
                        }

                        sbErrors.append(errorInfo.getMessage());
                    }
                } else if (StringUtils.isNotBlank(errorOrValidateInfo.getMessage())) {
                    if (sbErrors.length() > 0) {
                        sbErrors.append("\n");
                    }

                    sbErrors.append(errorOrValidateInfo.getMessage());
                }
            }

            // A combined text longer than 40 characters in a modal form is shown in a message box
            // titled 操作失败; shorter text uses a notification.
            if (sbErrors.length() > 40 && this.getFormShowParameter().getOpenStyle().getShowType() == ShowType.Modal) {
                this.showMessage(ResManager.loadKDString("操作失败", "AbstractFormView_0", BOS_FORM_METADATA, new Object[0]), sbErrors.toString(), MessageTypes.Default);
            } else if (bHasError) {
                this.showErrorNotification(sbErrors.toString());
            } else {
                // Warnings only: the tip stays visible for 5000 ms.
                this.showTipNotification(sbErrors.toString(), 5000);
            }
        } else if (!operationResult.isSuccess()) {
            // A null message counts as empty for the length test, so a failed result without a
            // message always takes the notification branch.
            String msg = operationResult.getMessage() == null ? "" : operationResult.getMessage();
            if (msg.length() > 40 && this.getFormShowParameter().getOpenStyle().getShowType() == ShowType.Modal) {
                this.showMessage(ResManager.loadKDString("操作失败", "AbstractFormView_0", BOS_FORM_METADATA, new Object[0]), operationResult.getMessage(), MessageTypes.Default);
            } else {
                this.showErrorNotification(operationResult.getMessage());
            }
        } else {
            this.showSuccessNotification(operationResult.getMessage(), 5000);
        }
    }

    @Override
    protected FormOperate getOperation(String operationKey) {
        FormOperate operation = super.getOperation(operationKey);
        // Compares the operate key configured on the operation itself, so any operation key whose
        // operation is configured as delete gets the default confirm box and the
        // MessageCallBackType source.
        if (OPERATOR_KEY_DELETE.equalsIgnoreCase(operation.getOperateKey())) {
            //删除提示 框类型
            operation.setConfirmTypes(ConfirmTypes.Default);
            operation.getParameter().put("sourceName", "MessageCallBackType");
        }

        // Unlike the delete check, this compares the requested key, so only "save" gets the
        // replaced success message.
        if ("save".equalsIgnoreCase(operationKey)) {
            setSaveSuccessMsg(operation);
        }
        return operation;

    }

    private void setSaveSuccessMsg(FormOperate operation) {
        // The success text is held in a non-public field named "successMsg"; when the operation
        // class has no such field the default message is kept.
        Field successMsgField = ReflectionUtils.findField(operation.getClass(), "successMsg");
        if (successMsgField != null) {
            successMsgField.setAccessible(true);
            try {
                // An edit-status view reports 保存成功 and every other status reports 提交成功.
                if (OperationStatus.EDIT == getStatus()) {
                    successMsgField.set(operation, new LocaleString("保存成功"));
                } else {
                    successMsgField.set(operation, new LocaleString("提交成功"));
                }
            } catch (IllegalAccessException e) {
                // An access failure is only logged; the operation keeps its default success
                // message and still runs.
                logger.error(e);
            }
        }
    }

    @Override
    public OperationResult invokeOperation(String operationKey, OperateOption option) {
        // "next" is answered with a successful result without validation or any base operation, so
        // nothing is saved.
        if ("next".equalsIgnoreCase(operationKey)) {
            OperationResult result = new OperationResult();
            result.setSuccess(true);
            return result;
        }

        FieldRequiredValidateUtil fieldRequiredValidateUtil = new FieldRequiredValidateUtil(this, operationKey.toLowerCase());
        // Required-field checks run before everything else; on failure the result is shown under
        // the validator's operation name and the base operation never runs.
        Tuple<Boolean, OperationResult> tuple = fieldRequiredValidateUtil.doValidate(option);
        if (!tuple.item1) {
            this.showOperationResult(tuple.item2, fieldRequiredValidateUtil.getOpName());
            return tuple.item2;
        }
        boolean isSaving = "save".equalsIgnoreCase(operationKey) || "saveandnew".equalsIgnoreCase(operationKey);
        if (isSaving) {
            // The check runs only for save and saveandnew, with a count of 1 for the record about
            // to be written; a non-blank text means the save is refused.
            String sError = NcEntityTypeUtil.checkRecordCount(this.getFormId(), 1);
            if (StringUtils.isNotBlank(sError)) {
                OperationResult result = new OperationResult();
                result.setSuccess(false);
                // A FatalError validation entry carrying the check's text and the operation's
                // display name; the base operation is skipped.
                result.addErrorInfo(new ValidationErrorInfo("", //NON-NLS
                        null,
                        0,
                        0,
                        "001", //NON-NLS
                        this.getOperation(operationKey).getOperateName().toString(),
                        sError,
                        ErrorLevel.FatalError));
                this.showOperationResult(result, operationKey);
                return result;
            }
        }

        OperationResult result = super.invokeOperation(operationKey, option);
        if (isSaving) {
            // Runs after the base save returns, so workflows only see records that were already
            // written; the returned result is not changed.
            invokeOperation_save(result, option);
        }
        return result;
    }

    protected OperationResult invokeOperation_save(OperationResult result, OperateOption option) {
        if (result.getSuccessPkIds() == null || result.getSuccessPkIds().isEmpty()) {
            return result;
        }
        String formNumber = NcEntityTypeUtil.getRealBillEntityNumber(this.getFormId());
        // Only the first succeeded key is passed on, so a save that returns several keys starts
        // workflows for one record only.
        Object billPk = result.getSuccessPkIds().get(0);
        triggerProcess(formNumber, billPk);
        return result;
    }

    private void triggerProcess(String entityNumber, Object billPk) {
        if (StringUtils.isBlank(entityNumber) || billPk == null) {
            return;
        }
        NoCodeWfNodeUserInput userInputNode = getUserInputNode();
        if (userInputNode == null) {
            // 全局提交触发
            String triggerMode = getTriggerMode();
            ThreadPools.executeOnce("nocode_triggerProcess", () -> {
                try {
                    // Failures are logged on the pool thread and never reach the caller, so the
                    // save result stays successful even if no workflow starts.
                    NoCodeWorkflowServiceHelper.tryTriggerProcessByTriggerMode(entityNumber, billPk.toString(), triggerMode);
                } catch (Exception e) {
                    logger.error(e);
                }
            });
        } else {
            // 提交节点内设置触发流程
            triggerProcessFromUserInputNode(userInputNode, billPk);
        }

    }

    private NoCodeWfNodeUserInput getUserInputNode() {
        // The node is cached in the page of the nearest "bos_nocode_bill" ancestor, not in this
        // view's own page; without such an ancestor there is no node.
        IFormView billContainerView = getBillContainer(this);
        if (billContainerView == null) {
            return null;
        }
        String noCodeWfNodeUserInputStr = billContainerView.getPageCache().get("NoCodeWfNodeUserInput");
        if (StringUtils.isNotBlank(noCodeWfNodeUserInputStr)) {
            // The cache holds the node as JSON; a blank or absent entry means no node was
            // configured.
            return SerializationUtils.fromJsonString(noCodeWfNodeUserInputStr, NoCodeWfNodeUserInput.class);
        }
        return null;
    }

    private void triggerProcessFromUserInputNode(NoCodeWfNodeUserInput userInputNode, Object billPk) {
        if (userInputNode == null || StringUtils.isBlank(userInputNode.getTriggerProcess()) || billPk == null) {
            return;
        }

        // The trigger setting is a comma-separated list of workflow model ids, e.g. "101,102"
        // schedules two separate tasks, one per model.
        String[] procs = userInputNode.getTriggerProcess().split(",");
        for (String proc : procs) {
            // Parsing happens on the calling thread and is not inside the try, so a non-numeric
            // entry throws here and stops any later ids in the list from being scheduled.
            Long modelId = Long.parseLong(proc);
            ThreadPools.executeOnce("nocode_triggerProcessFromUserInputNode", () -> {
                try {
                    NoCodeWorkflowServiceHelper.tryTriggerProcess(modelId, billPk.toString(), "bizOperate");
                } catch (Exception e) {
                    logger.error(e);
                }
            });
        }
    }

    protected String getTriggerMode() {
        // The cast requires the view to have been opened with a NoCodeBillShowParameter; any other
        // parameter type throws ClassCastException.
        NoCodeBillShowParameter formShowParameter = (NoCodeBillShowParameter) this.getFormShowParameter();
        // EDIT maps to the edit-submit mode, ADDNEW to the new-submit mode, and any other bill
        // status to the mode covering both.
        switch (formShowParameter.getNocodeBillStatus()) {
            case EDIT: {
                return WfConsts.TriggerModeEnum.EDITSUBMIT.getCode();
            }
            case ADDNEW: {
                return WfConsts.TriggerModeEnum.NEWSUBMIT.getCode();
            }
            default: {
                return WfConsts.TriggerModeEnum.NEWANDEDITSUBMIT.getCode();
            }
        }
    }

    @Override
    public void setStatus(OperationStatus value) {
        super.setStatus(value);
        // Keeps the bill status in step with the form status: EDIT and ADDNEW carry over, and
        // every other status becomes VIEW.
        switch (value) {
            case EDIT:
                this.setBillStatus(BillOperationStatus.EDIT);
                break;
            case ADDNEW:
                this.setBillStatus(BillOperationStatus.ADDNEW);
                break;
            default:
                this.setBillStatus(BillOperationStatus.VIEW);
        }
    }

    private IFormView getBillContainer(IFormView view) {
        if (view == null) {
            return null;
        }
        // Checks the given view before its parents, so a view that is itself the container is
        // returned directly; the match ignores case, and the walk ends with null at the top view.
        if ("bos_nocode_bill".equalsIgnoreCase(view.getEntityId())) {
            return view;
        }
        return getBillContainer(view.getParentView());
    }
}
