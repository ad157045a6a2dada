/*
 * Drives NoCodeBillView end to end. Opening wires in the no-code default value provider, rule
 * container and bill model and fills defaults. Saving stores the order and starts workflows, which
 * started polls for in NoCodeWorkflowServiceHelper.STARTED. Required fields and the record limit
 * refuse saves, delete asks for confirmation, and next does nothing. showOperationResult picks the
 * client notification by outcome, level and open style. Each test checks stored rows, STARTED and
 * the last client action.
 */
package kd.bos.nocode.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.form.FormView;
import kd.bos.nocode.NoCodeTestSupport;
import kd.bos.nocode.ext.defvalue.NoCodeFormDefValueProvider;
import kd.bos.nocode.rule.NoCodeFormRuleContainer;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.NoCodeWorkflowServiceHelper;

class NoCodeBillViewTest extends NoCodeTestSupport {
    /**
     * Polls STARTED up to 100 times, 20 ms apart (about 2 s in all), until it holds count entries.
     * It then copies, drains and sorts the list, so start order does not matter; called with 0, it
     * only clears leftovers.
     */
    private static List<String> started(int count) throws InterruptedException {
        for (int i = 0; i < 100 && NoCodeWorkflowServiceHelper.STARTED.size() < count; i++) {
            Thread.sleep(20);
        }
        List<String> started = new ArrayList<>(NoCodeWorkflowServiceHelper.STARTED);
        NoCodeWorkflowServiceHelper.STARTED.clear();
        started.sort(null);
        return started;
    }

    private static int stored() {
        return QueryServiceHelper.query("nc_order", "id", null).size();
    }

    @Test
    void opensWithNoCodeServicesAndDefaults() {
        NoCodeBillView view = open();
        assertInstanceOf(NoCodeFormDefValueProvider.class, view.getService(IDefValueProvider.class));
        assertInstanceOf(NoCodeFormRuleContainer.class, view.getService(RuleContainer.class));
        assertInstanceOf(NoCodeBillModel.class, view.getModel());
        // Defaults are filled when the bill opens: qty is 1 and orderdate is 2026-01-01.
        assertEquals("1", view.getModel().getValue("qty").toString());
        assertEquals("2026-01-01", new java.text.SimpleDateFormat("yyyy-MM-dd").format(view.getModel().getValue("orderdate")));
        assertEquals(BillOperationStatus.ADDNEW, view.getBillStatus());
        // getBillStatus follows setStatus, here changing from ADDNEW to VIEW.
        view.setStatus(OperationStatus.VIEW);
        assertEquals(BillOperationStatus.VIEW, view.getBillStatus());
    }

    @Test
    void savesAndStartsTheWorkflowOfItsMode() throws InterruptedException {
        // Clears workflow starts left over from earlier tests.
        started(0);
        NoCodeBillView view = open();
        view.getModel().setValue("billno", "SO-1");
        // A new bill's save shows 提交成功 and records one start, nc_order/pk/newsubmit.
        OperationResult result = view.invokeOperation("save", OperateOption.create());
        Object pk = result.getSuccessPkIds().get(0);
        assertEquals("SO-1", BusinessDataServiceHelper.loadSingle(pk, "nc_order").getString("billno"));
        assertEquals("showSuccessNotification 提交成功", lastAction(view));
        assertEquals(Arrays.asList("nc_order/" + pk + "/newsubmit"), started(1));

        // Reopened in EDIT with the same pk, a save shows 保存成功 and starts editsubmit instead.
        NoCodeBillView edit = open(container(), OperationStatus.EDIT, pk);
        assertEquals("SO-1", edit.getModel().getValue("billno"));
        edit.invokeOperation("save", OperateOption.create());
        assertEquals("showSuccessNotification 保存成功", lastAction(edit));
        assertEquals(Arrays.asList("nc_order/" + pk + "/editsubmit"), started(1));

        FormView container = container();
        // A triggerProcess list in the container's NoCodeWfNodeUserInput cache starts processes 11
        // and 12 with bizOperate, and no editsubmit start is recorded.
        container.getPageCache().put("NoCodeWfNodeUserInput", "{\"triggerProcess\":\"11,12\"}");
        open(container, OperationStatus.EDIT, pk).invokeOperation("save", OperateOption.create());
        assertEquals(Arrays.asList("11/" + pk + "/bizOperate", "12/" + pk + "/bizOperate"), started(2));
    }

    @Test
    void blankRequiredFieldsAndTheRecordLimitRefuseTheSave() {
        NoCodeBillView view = open();
        // remark is hidden ("4"), and price and remark are required ("5"). Only billno, required
        // by its FieldRequired property, and price are reported; remark is skipped.
        view.getPageCache().put("nocodefieldstatemap", "{\"remark\":\"4\"}");
        view.getPageCache().put("nocodefieldrequiredmap", "{\"price\":\"5\",\"remark\":\"5\"}");
        assertFalse(view.invokeOperation("save", OperateOption.create()).isSuccess());
        assertEquals("showErrorNotification “billno”是必填项\n“price”是必填项", lastAction(view));
        // "6" makes price optional, leaving only billno reported.
        view.getPageCache().put("nocodefieldrequiredmap", "{\"price\":\"6\"}");
        assertFalse(view.invokeOperation("save", OperateOption.create()).isSuccess());
        assertEquals("showErrorNotification “billno”是必填项", lastAction(view));
        // Neither refused save stored a row.
        assertEquals(0, stored());

        view.getModel().setValue("billno", "SO-1");
        // Inserts 10000 rows straight through SQL, so the stored count reaches MAX_RECORD_COUNT
        // without any form save.
        DB.execute(null, "INSERT INTO t_nc_order (fid) SELECT x FROM SYSTEM_RANGE(1, 10000)", null);
        // With billno set, the required check passes. 10000 stored plus 1 new is over the limit of
        // 10000, so saveandnew fails with the limit message and nothing is added.
        OperationResult result = view.invokeOperation("saveandnew", OperateOption.create());
        assertFalse(result.isSuccess());
        assertEquals("表单数据已达上限10000条，无法新增", result.getAllErrorOrValidateInfo().get(0).getMessage());
        assertEquals("showErrorNotification 表单数据已达上限10000条，无法新增", lastAction(view));
        assertEquals(10000, stored());
    }

    @Test
    void deleteAsksForConfirmationAndNextDoesNothing() {
        NoCodeBillView view = open();
        FormOperate delete = view.getOperation("delete");
        // delete carries the default confirmation, with MessageCallBackType as its callback
        // source; save asks for none.
        assertEquals(ConfirmTypes.Default, delete.getConfirmTypes());
        assertEquals("MessageCallBackType", delete.getParameter().get("sourceName"));
        assertNull(view.getOperation("save").getConfirmTypes());
        view.getModel().setValue("billno", "SO-1");
        view.invokeOperation("save", OperateOption.create());
        // next succeeds but changes nothing, and the saved order is still the only row.
        assertTrue(view.invokeOperation("next", OperateOption.create()).isSuccess());
        assertEquals(1, stored());
        // Invoked directly, delete removes the saved order.
        view.invokeOperation("delete", OperateOption.create());
        assertEquals(0, stored());
    }

    @Test
    void mergesTheMessagesOfSeveralRecords() {
        NoCodeBillView view = open();
        OperationResult result = new OperationResult();
        result.getSuccessPkIds().addAll(Arrays.asList(1L, 2L));
        result.setSuccess(true);
        result.setMessage("done");
        // With no error infos, the message itself is shown, as a success or an error notification
        // depending on isSuccess.
        view.showOperationResult(result, "save");
        assertEquals("showSuccessNotification done", lastAction(view));
        result.setSuccess(false);
        view.showOperationResult(result, "save");
        assertEquals("showErrorNotification done", lastAction(view));
        // A single warning info takes the place of the message and is shown as a tip.
        result.addErrorInfo(new ValidationErrorInfo("", 1L, 0, 0, "1", "save", "first warning", ErrorLevel.Warning));
        view.showOperationResult(result, "save");
        assertEquals("showTipNotification first warning", lastAction(view));
        // Once an error is added, all infos are joined by a newline and shown as an error
        // notification.
        result.addErrorInfo(new ValidationErrorInfo("", 2L, 0, 0, "1", "save", "second error, long enough to need a box", ErrorLevel.Error));
        view.showOperationResult(result, "save");
        assertEquals("showErrorNotification first warning\nsecond error, long enough to need a box", lastAction(view));
        // In a modal view, the same result goes to a message box prefixed with 操作失败.
        view.getFormShowParameter().getOpenStyle().setShowType(ShowType.Modal);
        view.showOperationResult(result, "save");
        assertEquals("showMessage 操作失败: first warning\nsecond error, long enough to need a box", lastAction(view));
    }
}
