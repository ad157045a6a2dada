/*
 * Tests NoCodeTemplateUtil's form and app templates. These are rows in bos_nocode_templateconfig,
 * with share rows in bos_nocode_tpl_user and bos_nocode_tpl_org keyed by templateid. Before each
 * test, hostRows empties the tables the utility writes and seeds users, a two-level org tree and
 * one business app. The tests set the current user, user name or org on RequestContext and call
 * the utility's static methods. They then read the stored rows back by template name or
 * templateid. The cases cover saving, creator-only editing, lookups by creator, user and org, the
 * hidden template app and use counts.
 */
package kd.bos.nocode.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.nocode.NoCodeTestSupport;
import kd.bos.nocode.restapi.api.params.RestApiParam;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

class NoCodeTemplateUtilTest extends NoCodeTestSupport {
    @BeforeEach
    void hostRows() {
        for (String entity : new String[]{"bos_nocode_templateconfig", "bos_nocode_tpl_user", "bos_nocode_tpl_org",
                "bos_devportal_unitrelform", "bos_devportal_bizapp"}) {
            DeleteServiceHelper.delete(entity, null);
        }
        save("bos_user", "id", 1000L, "name", "IERP", "phone", "17299999999");
        save("bos_user", "id", 1001L, "name", "demo");
        save("bos_org", "id", 1L, "name", "Demo Group");
        save("bos_org", "id", 2L, "name", "Demo Branch", "parent", 1L);
        // The first function packet id, demopacket, is what the saved form template is expected to
        // write as bizunit.
        save("bos_devportal_bizapp", "id", "demoapp", "number", "demo_app", "functionpackets", "[{\"id\":\"demopacket\"}]");
    }

    /**
     * Name is stored first and may be null, as share entries need only an id: config(null, "id",
     * "1000") gives {name=null, id=1000}. The remaining values are read as key/value pairs, so an
     * odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> config(String name, Object... values) {
        Map<String, Object> config = new HashMap<>();
        config.put("name", name);
        for (int i = 0; i < values.length; i += 2) {
            config.put((String) values[i], values[i + 1]);
        }
        return config;
    }

    /**
     * Templates are found by name, so each test gives its templates distinct names.
     */
    private static DynamicObject template(String name) {
        return BusinessDataServiceHelper.loadSingle("bos_nocode_templateconfig", null, new QFilter("name", "=", name).toArray());
    }

    /**
     * Collects field values from every share row of one template. The Set means a duplicated share
     * row would not change the result.
     */
    private static Set<Long> rows(String entity, String field, Object templateId) {
        Set<Long> ids = new HashSet<>();
        QueryServiceHelper.query(entity, field, new QFilter("templateid", "=", templateId).toArray()).forEach(row -> ids.add(row.getLong(field)));
        return ids;
    }

    @Test
    void savesFormAndAppTemplatesWithTheirShares() {
        Map<String, Object> content = new HashMap<>();
        content.put("bizappid", "demoapp");
        content.put("id", "nc_order");
        // The name is "<b>Order</b>" repeated six times, 72 characters in all.
        content.put("templateConfig", config(String.join("", Collections.nCopies(6, "<b>Order</b>")), "desc", "d",
                "domains", Arrays.asList("retail", "trade"), "users", Collections.singletonList(config(null, "id", "1000")),
                "orgs", Collections.singletonList(config(null, "id", "1"))));
        NoCodeTemplateUtil.saveFormTemplate(content);
        // The stored name is expected to be HTML-escaped first and then cut to 47 characters plus
        // "...", 50 in all. The cut falls inside the second closing tag, leaving "&gt" without its
        // semicolon.
        DynamicObject form = template("&lt;b&gt;Order&lt;/b&gt;&lt;b&gt;Order&lt;/b&gt...");
        // A form template is expected with type "0", the name of org 1, creator 1001 and both
        // domains as two collection rows.
        assertEquals(Arrays.asList("demoapp", "nc_order", "0", "Demo Group", 1001L, 2), Arrays.asList(form.getString("appid"),
                form.getString("formid"), form.getString("type"), form.getString("org"), form.getLong("creator"),
                form.getDynamicObjectCollection("domains").size()));
        // The share ids arrive as strings ("1000", "1") but are read back as longs.
        assertEquals(Collections.singleton(1000L), rows("bos_nocode_tpl_user", "userid", form.getPkValue()));
        assertEquals(Collections.singleton(1L), rows("bos_nocode_tpl_org", "orgid", form.getPkValue()));
        assertEquals("demopacket", QueryServiceHelper.query("bos_devportal_unitrelform", "bizunit,form", null).get(0).getString("bizunit"));

        // With the user name set to that of user 1000, the app template's org is expected to be a
        // fixed official label rather than an org name.
        RequestContext.get().setUserName("IERP");
        NoCodeTemplateUtil.saveAppTemplate(config("Shop", "appid", "shopapp"));
        assertEquals("示例厂商官方", template("Shop").getString("org"));
        // An app template has type "1", so exist finds Shop with "1" but not with "0".
        assertTrue(NoCodeTemplateUtil.isTemplate("shopapp") && NoCodeTemplateUtil.exist("Shop", "1") && !NoCodeTemplateUtil.exist("Shop", "0"));
        RestApiParam param = new RestApiParam(null);
        param.setAppNumber("shopapp");
        // A request for the template app's number is expected to be refused with a message that
        // template apps cannot be modified.
        assertEquals("模板应用不支持修改", assertThrows(RestApiException.class, () -> NoCodeTemplateUtil.templateCheck(param)).getMessage());
        // Saving the app template added no business-unit row, so only the form template's row
        // remains.
        assertEquals(1, QueryServiceHelper.query("bos_devportal_unitrelform", "id", null).size());
    }

    @Test
    void onlyTheCreatorEditsATemplate() {
        NoCodeTemplateUtil.saveAppTemplate(config("Shop", "desc", "kept", "users", Collections.singletonList(config(null, "id", "1000"))));
        Object id = template("Shop").getPkValue();
        // User 1000 did not create Shop, so the edit is refused with a message that only the
        // creator may edit template info. The later successful edit as 1001 shows that 1001 is the
        // creator.
        RequestContext.get().setCurrUserId(1000L);
        assertEquals("非创建人不可编辑模板信息", assertThrows(RestApiException.class,
                () -> NoCodeTemplateUtil.saveAppTemplate(config("Mine", "id", id))).getMessage());
        RequestContext.get().setCurrUserId(1001L);
        // Passing an existing id edits that row in place. Desc is absent from this config yet
        // stays kept, and the users share list is replaced rather than merged, leaving only 1001.
        NoCodeTemplateUtil.saveAppTemplate(config("Shop 2", "id", id, "users", Collections.singletonList(config(null, "id", "1001"))));
        DynamicObject edited = template("Shop 2");
        assertEquals(id, edited.getPkValue());
        assertEquals("kept", edited.getString("desc"));
        assertEquals(Collections.singleton(1001L), rows("bos_nocode_tpl_user", "userid", id));
        // An id with no row fails with the message giving that id.
        assertEquals("template id: 42 not found", assertThrows(RestApiException.class,
                () -> NoCodeTemplateUtil.saveAppTemplate(config("X", "id", 42L))).getMessage());
    }

    @Test
    void looksUpTemplatesByCreatorUserAndOrg() {
        // All four templates are created with user 1000 as the current user.
        RequestContext.get().setCurrUserId(1000L);
        NoCodeTemplateUtil.saveAppTemplate(config("Official"));
        NoCodeTemplateUtil.saveAppTemplate(config("Shared", "users", Collections.singletonList(config(null, "id", "1001"))));
        NoCodeTemplateUtil.saveAppTemplate(config("Group", "orgs", Collections.singletonList(config(null, "id", "1"))));
        NoCodeTemplateUtil.saveAppTemplate(config("Branch", "orgs", Collections.singletonList(config(null, "id", "2"))));
        RequestContext.get().setCurrUserId(1001L);
        Set<Long> ierp = new HashSet<>();
        // The lookup methods add to the set passed in rather than returning one. All four
        // templates from user 1000 are found even after the current user changes to 1001.
        NoCodeTemplateUtil.getIerpTemplates(ierp);
        assertEquals(4, ierp.size());
        Set<Long> found = new HashSet<>();
        NoCodeTemplateUtil.getUserTemplates(found);
        assertEquals(Collections.singleton(template("Shared").getLong("id")), found);
        // The same set now also gains the two org-shared templates, 3 in all. Before any org is
        // set, both Group and Branch match.
        NoCodeTemplateUtil.getOrgTemplates(found);
        assertEquals(3, found.size());
        RequestContext.get().setOrgId(1L);
        Set<Long> group = new HashSet<>();
        // With org 1 current, only Group is found. Branch, shared to child org 2, is not, so the
        // asserts expect an exact org match.
        NoCodeTemplateUtil.getOrgTemplates(group);
        assertEquals(Collections.singleton(template("Group").getLong("id")), group);
    }

    @Test
    void createsTheHiddenAppOnceAndCountsUses() {
        // The first call creates the hidden app, and the second must return the same id without
        // making another app, as the count of one app with that number checks.
        String appId = NoCodeTemplateUtil.queryFormTemplateAppId();
        assertEquals(appId, NoCodeTemplateUtil.queryFormTemplateAppId());
        assertEquals(1, QueryServiceHelper.query("bos_devportal_bizapp", "id", new QFilter("number", "=", "nocode_fromtemplate_app").toArray()).size());

        NoCodeTemplateUtil.saveAppTemplate(config("Shop"));
        String id = template("Shop").getString("id");
        // The use count starts at "0", and each addUseTimes with the template's id adds one.
        assertEquals("0", template("Shop").getString("frequency"));
        NoCodeTemplateUtil.addUseTimes(id);
        assertEquals("1", template("Shop").getString("frequency"));
        NoCodeTemplateUtil.addUseTimes(id);
        // An id that is not a number is expected to be ignored without an exception, leaving the
        // count at 2.
        NoCodeTemplateUtil.addUseTimes("not a number");
        assertEquals("2", template("Shop").getString("frequency"));
        assertFalse(NoCodeTemplateUtil.isTemplate("demoapp"));
    }
}
