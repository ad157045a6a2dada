/*
 * Base class for the no-code tests. Before each test it empties the test entities and sets a fixed
 * user and org on the request context. Its helpers store rows through Start, show an nc_order bill
 * inside a bos_nocode_bill container view, and read back the client actions a view recorded. Tests
 * either call container() and then open(container, status, pk, ...), or call open(params) for a
 * new bill in a fresh container, and then check lastAction.
 */
package kd.bos.nocode;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import demo.Start;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.mvc.form.FormView;
import kd.bos.nocode.mvc.NoCodeBillView;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/** Does the host's part for the tests: clean tables, the request context, stored rows and shown views. */
public abstract class NoCodeTestSupport {
    @BeforeEach
    void cleanUp() {
        // A null filter deletes every row, so each test starts with no orders, customers, tags,
        // rules or field permissions.
        for (String entity : new String[]{"nc_order", "nc_customer", "nc_tag", "bos_nocode_rule", "perm_nocodefield"}) {
            DeleteServiceHelper.delete(entity, null);
        }
        // User 1001, name demo and org 2 are set again after cleanup for every test.
        RequestContext.get().setCurrUserId(1001L);
        RequestContext.get().setUserName("demo");
        RequestContext.get().setOrgId(2L);
    }

    protected static DynamicObject save(String entity, Object... values) {
        return Start.save(entity, values);
    }

    protected static FormView container() {
        FormView container = new FormView();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_nocode_bill");
        container.show(parameter);
        return container;
    }

    /** Shows the order form (the bill of pk, when given) inside the container, with the custom params given. */
    protected static NoCodeBillView open(FormView container, OperationStatus status, Object pk, Object... params) {
        NoCodeBillView view = new NoCodeBillView();
        view.setParentView(container);
        NoCodeBillShowParameter parameter = new NoCodeBillShowParameter();
        parameter.setFormId("nc_order");
        parameter.setAppId("demoapp");
        parameter.setStatus(status);
        // The bill status is looked up by the OperationStatus name, so that name must also exist
        // in BillOperationStatus or valueOf throws.
        parameter.setNocodeBillStatus(BillOperationStatus.valueOf(status.name()));
        parameter.setPkId(pk);
        // params alternate key and value, so open("skip", true) sets the custom param skip to
        // true. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        view.show(parameter);
        return view;
    }

    protected static NoCodeBillView open(Object... params) {
        return open(container(), OperationStatus.ADDNEW, null, params);
    }

    protected static List<Object[]> actions(FormView view) {
        return view.getService(IClientViewProxy.class).getActions();
    }

    protected static String lastAction(FormView view) {
        // Joins the first two elements of the newest action, giving for example
        // "showSuccessNotification 保存成功". It throws when the view recorded no action.
        Object[] action = actions(view).get(actions(view).size() - 1);
        return action[0] + " " + action[1];
    }
}
