/*
 * Checks how rules saved in bos_nocode_rule for nc_order act on an opened NoCodeBillView. Type 0
 * rules carry a condition and an action, and their effect appears as JSON in the page cache under
 * nocodefieldstatemap or nocodefieldrequiredmap. Type 1 rules carry a value expression, and the
 * tests see its result in the model's fields. Each test saves its rules before calling open() and
 * then drives the view through model setValue, new entry rows, open parameters or a workflow
 * container. It then asserts on the cache maps, the model values or the last client action.
 */
package kd.bos.nocode.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.nocode.NoCodeTestSupport;
import kd.bos.nocode.mvc.NoCodeBillView;

class NoCodeFormRuleContainerTest extends NoCodeTestSupport {
    /**
     * Shared by three tests. Whenever its rule fires, the asserts expect remark to map to "4" in
     * nocodefieldstatemap.
     */
    static final String HIDE_REMARK = "[{\"actionType\":\"4\",\"fieldName\":\"remark\"}]";

    /**
     * Every rule is saved for form nc_order. depFldKeys are the fields whose change re-runs the
     * rule, and affectFldKeys are the fields it acts on.
     */
    private static void rule(String ruleType, String depFldKeys, String affectFldKeys, String expression, String trueAction) {
        save("bos_nocode_rule", "formid", "nc_order", "ruletype", ruleType, "depfldkeys", depFldKeys,
                "affectfldkeys", affectFldKeys, "expression", expression, "trueaction", trueAction);
    }

    /**
     * Builds a filter array with one condition. The value goes through JSON.toJSONString, so
     * strings are quoted and numbers and null are written bare: condition("qty", "10", 1) gives
     * [{"fieldName":"qty","compareType":"10","value":[{"fieldValue":1}]}].
     */
    private static String condition(String field, String compareType, Object value) {
        return "[{\"fieldName\":\"" + field + "\",\"compareType\":\"" + compareType + "\",\"value\":[{\"fieldValue\":"
                + JSON.toJSONString(value) + "}]}]";
    }

    @Test
    void formRulesRunOnShowAndOnTheirFieldsChange() {
        // Only the first rule's effect is expected on open. The second rule shows up after billno
        // is set to SO-VIP-1. Its action names remark and orderdate, but the assert expects only
        // remark, the rule's affected field, in the required map.
        rule("0", "billno", "remark", condition("qty", "10", 1), HIDE_REMARK);
        rule("0", "billno", "remark", condition("billno", "30", "VIP"),
                "[{\"actionType\":\"5\",\"fieldName\":[\"remark\",\"orderdate\"]}]");
        NoCodeBillView view = open();
        assertEquals("{\"remark\":\"4\"}", view.getPageCache().get("nocodefieldstatemap"));
        // lastAction's text is compared exactly, including the order of v and k inside the pushed
        // control state.
        assertEquals("setControlState [{v=4, k=remark}]", lastAction(view));
        view.getModel().setValue("billno", "SO-VIP-1");
        assertEquals("{\"remark\":\"5\"}", view.getPageCache().get("nocodefieldrequiredmap"));
        assertEquals("setControlState [{v=5, k=remark}]", lastAction(view));
    }

    @Test
    void placeholdersTakeTheModelValueAndDatesTheirDayText() {
        // Going by the test name, the placeholder is replaced with orderdate's model value, a date
        // given as its day text. The state map stays null until remark is set to that same text
        // and the condition matches.
        rule("0", "remark", "price", condition("remark", "10", "${model.orderdate}"), "[{\"actionType\":\"4\",\"fieldName\":\"price\"}]");
        NoCodeBillView view = open();
        assertNull(view.getPageCache().get("nocodefieldstatemap"));
        view.getModel().setValue("remark", "2026-01-01");
        assertEquals("{\"price\":\"4\"}", view.getPageCache().get("nocodefieldstatemap"));
    }

    @Test
    void buttonRulesRunWhenNestedAndPermissionsHideUnlessSkipped() {
        // A field permission for user 1001 on price is what the nested view is expected to reflect
        // as price state "4"; no rule in this test sets price's state.
        save("perm_nocodefield", "userid", 1001L, "appid", "demoapp", "formid", "nc_order", "permitem", "input", "fieldkey", "price");
        rule("1", "price", "amount", "{\"valueType\":1,\"value\":\"price * 2\"}", null);
        // Button rules are passed as open parameters rather than saved. The second rule's
        // expression is JSON held inside a JSON string, so its quotes are escaped twice.
        String buttonRules = "[{\"formid\":\"nc_order\",\"ruletype\":\"0\",\"expression\":\"force:true\",\"trueaction\":"
                + JSON.toJSONString(HIDE_REMARK) + "},{\"formid\":\"nc_order\",\"ruletype\":\"1\",\"affectfldkeys\":\"price\","
                + "\"expression\":\"{\\\"valueType\\\":1,\\\"value\\\":\\\"qty + 1\\\"}\"}]";
        // An amount of 4 shows the rules chaining: the button rule sets price to qty + 1, and the
        // saved rule then sets amount to price * 2. With qty 1, price becomes 2 and amount becomes
        // 4.
        NoCodeBillView view = open("nested", true, "buttonRules", JSON.parseArray(buttonRules));
        assertEquals("4", view.getModel().getValue("amount").toString());
        assertEquals("4", JSON.parseObject(view.getPageCache().get("nocodefieldstatemap")).get("remark"));
        assertEquals("4", JSON.parseObject(view.getPageCache().get("nocodefieldstatemap")).get("price"));
        // With skip set and no button rules, the state map stays null, so skipping also drops the
        // permission-based state that the nested open produced.
        assertNull(open("skip", true).getPageCache().get("nocodefieldstatemap"));
    }

    @Test
    void aWorkflowUserInputNodeSetsEachFieldState() {
        FormView container = container();
        // The node content maps fields to mustinput, readonly or disabled, and targetFormId ties
        // that content to nc_order.
        container.getPageCache().put("NoCodeWfNodeUserInputContent", "{\"billno\":\"mustinput\",\"remark\":\"readonly\",\"price\":\"disabled\"}");
        container.getPageCache().put("targetFormId", "nc_order");
        NoCodeBillView view = open(container, OperationStatus.EDIT, save("nc_order", "billno", "SO-1").getPkValue());
        Map<String, Object> required = JSON.parseObject(view.getPageCache().get("nocodefieldrequiredmap"));
        Map<String, Object> states = JSON.parseObject(view.getPageCache().get("nocodefieldstatemap"));
        // Going by these asserts, billno gets 5 in the required map. Remark and price get 6, and
        // so does qty, which the content never names. Orderdate gets no entry. In the state map,
        // billno, remark, price and qty are expected as 1 through 4.
        assertEquals(Arrays.asList("5", "6", "6", "6", null), Arrays.asList(required.get("billno"), required.get("remark"),
                required.get("price"), required.get("qty"), required.get("orderdate")));
        assertEquals(Arrays.asList("1", "2", "3", "4"), Arrays.asList(states.get("billno"), states.get("remark"),
                states.get("price"), states.get("qty")));
    }

    @Test
    void valueRulesSetFieldsAndStopWhenTheyMeetAgain() {
        DynamicObject acme = save("nc_customer", "name", "ACME", "level", "gold", "tag", save("nc_tag", "name", "VIP").getPkValue());
        Object customer = acme.getPkValue();
        // The two value rules depend on each other. Setting price to 10 makes qty 11 and then
        // price 22, and the asserts show it stops there instead of recomputing qty as 23.
        rule("1", "price", "qty", "{\"valueType\":1,\"value\":\"price + 1@@\"}", null);
        rule("1", "qty", "price", "{\"valueType\":1,\"value\":\"qty * 2\"}", null);
        // A type 3 rule copies fields from the referenced customer, and the next rule follows a
        // path through the customer's tag. That rule's affected field is remark, but its result
        // targets billno, and the VIP asserted later is read from billno.
        rule("1", "customer", "customerlevel", "{\"valueType\":3,\"value\":{\"relationFormId\":\"customer\",\"result\":"
                + "[{\"sourceField\":\"customer.level\",\"targetField\":\"customerlevel\"}]}}", null);
        rule("1", "customer", "remark", "{\"valueType\":3,\"value\":{\"relationFormId\":\"customer.tag\",\"result\":"
                + "[{\"sourceField\":\"customer.tag.name\",\"targetField\":\"billno\"}]}}", null);
        // A type 2 rule looks up nc_customer by a name equal to the remark value and writes the
        // matching id into customer. Setting remark to ACME therefore links the saved ACME row.
        rule("1", "remark", "customer", "{\"valueType\":2,\"value\":{\"formId\":\"nc_customer\",\"filter\":"
                + condition("name", "10", "${model.remark}") + ",\"result\":[{\"sourceField\":\"id\",\"targetField\":\"customer\"}]}}", null);
        NoCodeBillView view = open();
        view.getModel().setValue("price", 10);
        assertEquals("11", view.getModel().getValue("qty").toString());
        assertEquals("22", view.getModel().getValue("price").toString());
        view.getModel().setValue("remark", "ACME");
        assertEquals(customer, view.getModel().getDataEntity().getDynamicObject("customer").getPkValue());
        // Setting customer directly runs both relation rules, filling customerlevel with gold and
        // billno with the tag's name.
        view.getModel().setValue("customer", acme);
        assertEquals("gold", view.getModel().getValue("customerlevel"));
        assertEquals("VIP", view.getModel().getValue("billno"));
    }

    @Test
    void entryRowsRunTheRulesAndFailingRulesAreOnlyLogged() {
        // The rule depends on the lines entry. The state map is null on open and gets remark set
        // to "4" only after a new row is created.
        rule("0", "lines", "remark", condition("product", "501", null), HIDE_REMARK);
        // The expression names a field nc_order lacks. Per the test name such a failure is only
        // logged: setValue must not throw, and remark stays unset.
        rule("1", "billno", "remark", "{\"valueType\":1,\"value\":\"nosuchfield + 1\"}", null);
        NoCodeBillView view = open();
        assertNull(view.getPageCache().get("nocodefieldstatemap"));
        view.getModel().createNewEntryRow("lines");
        assertEquals("{\"remark\":\"4\"}", view.getPageCache().get("nocodefieldstatemap"));
        view.getModel().setValue("billno", "SO-2");
        assertTrue(view.getModel().getValue("remark") == null);
    }
}
