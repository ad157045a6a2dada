/* The start: does the host's part (request context, host rows, views) and runs each part of the project once. */
package demo;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.mvc.form.FormView;
import kd.bos.nocode.NoCodeBillShowParameter;
import kd.bos.nocode.mvc.NoCodeBillView;
import kd.bos.nocode.restapi.action.operation.RestApiAttachment;
import kd.bos.nocode.restapi.action.operation.RestApiQuery;
import kd.bos.nocode.restapi.api.model.RestApiRequest;
import kd.bos.nocode.restapi.common.result.RestApiFile;
import kd.bos.nocode.util.NoCodeTemplateUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class Start {
    public static void main(String[] args) {
        // The request context has to be filled before any row is saved or any view is opened, so
        // that the steps below run as user 1001 in org 2.
        RequestContext.get().setCurrUserId(1001L);
        RequestContext.get().setUserName("demo");
        RequestContext.get().setOrgId(2L);
        // The user row's id matches the current user id set above; the org rows make org 2 a child
        // of org 1 through parent.
        save("bos_user", "id", 1001L, "name", "demo", "phone", "13800000000");
        save("bos_org", "id", 1L, "name", "Demo Group");
        save("bos_org", "id", 2L, "name", "Demo Branch", "parent", 1L);
        // The app's id, demoapp, is what the view and the form template refer to below, and its
        // number, demo_app, is what the attachment upload refers to.
        AppMetadata app = new AppMetadata();
        app.setId("demoapp");
        app.setNumber("demo_app");
        app.setName("Demo app");
        AppFunctionPacketElement packet = new AppFunctionPacketElement();
        packet.setId("demopacket");
        app.getAppFunctionPackets().add(packet);
        AppMetaServiceHelper.save(app);
        // The saved customer is kept so that its pk can be typed into the order's customer field
        // in step 2.
        DynamicObject customer = save("nc_customer", "name", "ACME", "level", "gold");
        // This rule has type 1: it depends on price and qty and writes amount from the formula
        // text in its expression.
        save("bos_nocode_rule", "formid", "nc_order", "ruletype", "1", "depfldkeys", "price,qty", "affectfldkeys", "amount",
                "expression", "{\"valueType\":1,\"value\":\"price * qty@@price*qty\"}");
        // This rule has type 0 and depends on amount; compare type 20 means greater, so its
        // condition holds when amount exceeds 100, and its true action names the remark field.
        save("bos_nocode_rule", "formid", "nc_order", "ruletype", "0", "depfldkeys", "amount",
                "expression", "[{\"fieldName\":\"amount\",\"compareType\":\"20\",\"value\":[{\"fieldValue\":100}]}]",
                "trueaction", "[{\"actionType\":\"5\",\"fieldName\":[\"remark\"]}]");
        // This rule has type 1 and depends on customer; it maps the source field customer.level
        // onto the order's customerlevel field.
        save("bos_nocode_rule", "formid", "nc_order", "ruletype", "1", "depfldkeys", "customer", "affectfldkeys", "customerlevel",
                "expression", "{\"valueType\":3,\"value\":{\"relationFormId\":\"customer\",\"result\":"
                        + "[{\"sourceField\":\"customer.level\",\"targetField\":\"customerlevel\"}]}}");

        // The container is shown with bos_nocode_bill before it becomes the no-code view's parent,
        // so the order view opens inside a view that is already open.
        FormView container = new FormView();
        FormShowParameter containerParameter = new FormShowParameter();
        containerParameter.setFormId("bos_nocode_bill");
        container.show(containerParameter);
        NoCodeBillView view = new NoCodeBillView();
        view.setParentView(container);
        NoCodeBillShowParameter parameter = new NoCodeBillShowParameter();
        parameter.setFormId("nc_order");
        parameter.setAppId("demoapp");
        // ADDNEW opens a new, empty order; the no-code bill status is the value that decides the
        // workflow trigger mode.
        parameter.setNocodeBillStatus(BillOperationStatus.ADDNEW);
        view.show(parameter);
        // This prints the values that the new bill starts with in qty and orderdate, before
        // anything is typed.
        System.out.println("1. opened nc_order, defaults: qty=" + view.getModel().getValue("qty") + " orderdate=" + view.getModel().getValue("orderdate"));

        // With price 60 and qty 3 set, the first rule gives an amount of 60 × 3 = 180, which is
        // above 100, so the second rule's condition holds; the customer pk then feeds the third
        // rule.
        view.getModel().setValue("billno", "SO-001");
        view.getModel().setValue("price", 60);
        view.getModel().setValue("qty", 3);
        view.getModel().setValue("customer", customer.getPkValue());
        System.out.println("2. typed price 60, qty 3, customer ACME: amount=" + view.getModel().getValue("amount")
                + " customerlevel=" + view.getModel().getValue("customerlevel")
                + " required=" + view.getPageCache().get("nocodefieldrequiredmap"));

        // This first save runs with no remark, and the printed success flag and last client action
        // show how the condition on amount over 100 affected it.
        OperationResult refused = view.invokeOperation("save", OperateOption.create());
        System.out.println("3. save without remark: success=" + refused.isSuccess() + " shown=" + lastAction(view));
        view.getModel().setValue("remark", "rush order");
        OperationResult saved = view.invokeOperation("save", OperateOption.create());
        System.out.println("4. save with remark: success=" + saved.isSuccess() + " pk=" + saved.getSuccessPkIds() + " shown=" + lastAction(view));

        // The query string is wrapped in a HashMap because the map that singletonMap returns can't
        // be changed; the select key lists the three fields to return.
        RestApiRequest<Map<String, Object>> query = new RestApiRequest<>();
        query.setFormId("nc_order");
        query.setHttpQueryString(new HashMap<>(Collections.singletonMap("select", "billno,amount,remark")));
        System.out.println("5. query: " + new RestApiQuery(query).invoke().getData());

        // The upload body nests its fields under the key data: 11 UTF-8 bytes named notes.txt, the
        // app number, and the form the file belongs to.
        RestApiRequest<Map<String, Object>> upload = new RestApiRequest<>();
        upload.setFormId("attachment");
        Map<String, Object> data = new HashMap<>();
        data.put("file", new RestApiFile("order notes".getBytes(StandardCharsets.UTF_8), "notes.txt"));
        data.put("appid", "demo_app");
        data.put("fid", "nc_order");
        upload.setData(Collections.singletonMap("data", data));
        System.out.println("6. attachment: " + new RestApiAttachment(upload).invoke().getData());

        // The template content points at the app id and the form id; the name contains angle
        // brackets, and the existence check below looks it up in its HTML-escaped form.
        Map<String, Object> content = new HashMap<>();
        content.put("bizappid", "demoapp");
        content.put("id", "nc_order");
        Map<String, Object> config = new HashMap<>();
        config.put("name", "Order <form>");
        config.put("desc", "An order form");
        content.put("templateConfig", config);
        NoCodeTemplateUtil.saveFormTemplate(content);
        System.out.println("7. form template saved: exists=" + NoCodeTemplateUtil.exist("Order &lt;form&gt;", "0"));
    }

    /** Stores a record of the entity with the given property values. */
    public static DynamicObject save(String entity, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        // The values are read in name and value pairs; each name must be a String, and an odd
        // count fails on values[i + 1].
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        // The object is saved as a one-element array and then returned, so callers such as step 2
        // can read its pk afterwards.
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * Returns the first two elements of the client proxy's most recent action, joined by a space;
     * an empty action list fails at index -1.
     */
    private static Object lastAction(NoCodeBillView view) {
        Object[] action = view.getService(IClientViewProxy.class).getActions().get(view.getService(IClientViewProxy.class).getActions().size() - 1);
        return action[0] + " " + action[1];
    }
}
