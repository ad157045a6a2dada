/*
 * Stores and queries no-code template records in bos_nocode_templateconfig, for both form
 * templates and app templates, together with the user and org rows that say who may see each one.
 * The two save entry points tag a config map with its type and owner fields. saveTemplate then
 * turns that map into a new or loaded record, cleans and trims the text, and rebuilds the domain
 * and trade collections. It hands the record and its user and org id sets to one transactional
 * save. The three get methods add ids into one caller-supplied set, and the org lookup relies on
 * that set to skip ids already found.
 */
package kd.bos.nocode.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.DBVersion;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.nocode.restapi.api.params.RestApiParam;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.restapi.common.util.StringUtil;
import kd.bos.nocode.utils.FormMetaUtil;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.util.StringUtils;

/***
 *
 * 无代码表单模板相关工具类
 */
public class NoCodeTemplateUtil {
    /**
     * Type field value: "0" marks a form template and "1" an app template. saveTemplate creates a
     * unit relation only for new "0" records.
     */
    private static final String PROP_TYPE = "type";
    private static final String TYPE_FORM = "0";
    private static final String TYPE_APP = "1";

    private static final String PROP_ID = "id";
    private static final String PROP_APPID = "appid";
    private static final String PROP_FORMID = "formid";
    private static final String PROP_NAME = "name";
    private static final String PROP_DESC = "desc";
    private static final String PROP_NUMBER = "number";
    private static final String PROP_IMAGE = "image";
    private static final String PROP_ICON = "icon";
    private static final String PROP_TAG = "tag";
    private static final String PROP_ORG = "org";
    private static final String PROP_DOMAINS = "domains";
    private static final String PROP_TRADES = "trades";

    private static final Log log = LogFactory.getLog(NoCodeTemplateUtil.class);

    /***
     * 保存表单模板
     */
    public static void saveFormTemplate(Map<String, Object> content) {
        // The nested templateConfig map must be present; it is changed in place and becomes the
        // saved config.
        Map<String, Object> config = (Map<String, Object>) content.get("templateConfig");
        config.put(PROP_APPID, content.get("bizappid"));
        // The content's id is stored as the form id, not as the template id. So this path creates
        // a new template unless templateConfig itself carries an id.
        config.put(PROP_FORMID, content.get("id"));
        config.put(PROP_TYPE, TYPE_FORM);
        NoCodeTemplateUtil.saveTemplate(config);
    }

    /***
     * 保存应用模板
     */
    public static void saveAppTemplate(Map<String, Object> dataMap) {
        // The caller's map is changed in place before it is saved.
        dataMap.put(PROP_TYPE, TYPE_APP);
        NoCodeTemplateUtil.saveTemplate(dataMap);
    }

    /**
     * If the map has an id key, the existing record is updated, and only by its creator. Without
     * one, a record is created with a generated id, the source, app, form, creation time, creator,
     * type and an org label. Fields whose keys are absent keep their stored values, except name,
     * users and orgs, as noted below.
     */
    public static void saveTemplate(Map<String, Object> config) {
        DynamicObject dao;

        boolean add = false;
        if (config.containsKey(PROP_ID)) {
            Object id = config.get(PROP_ID);
            dao = BusinessDataServiceHelper.loadSingle(id, "bos_nocode_templateconfig");
            if (dao == null) {
                throw new RestApiException("template id: " + id + " not found");
            }
            long uid = RequestContext.get().getCurrUserId();
            DynamicObject creator = dao.getDynamicObject("creator");
            // An edit by any user other than the stored creator is rejected before anything is
            // written.
            if (creator.getLong("id") != uid) {
                throw new RestApiException("非创建人不可编辑模板信息");
            }
        } else {
            add = true;
            dao = BusinessDataServiceHelper.newDynamicObject("bos_nocode_templateconfig");
            dao.set(PROP_ID, DBServiceHelper.genGlobalLongId());
            dao.set("sourceid", config.get("sourceId"));
            dao.set(PROP_APPID, config.get(PROP_APPID));
            dao.set(PROP_FORMID, config.get(PROP_FORMID));
            dao.set("createdate", System.currentTimeMillis());
            dao.set("creator", RequestContext.get().getCurrUserId());
            dao.set(PROP_TYPE, config.get(PROP_TYPE));
            // For the user name "IERP" the org label is a fixed text. For anyone else it is the
            // localized name of the root org.
            if (RequestContext.get().getUserName().equals("IERP")) {
                dao.set(PROP_ORG, "示例厂商官方");
            } else {
                long org = OrgUnitServiceHelper.getRootOrgId();
                DynamicObject bosOrg = BusinessDataServiceHelper.loadSingleFromCache(org,"bos_org");
                dao.set(PROP_ORG, bosOrg.getLocaleString("name").toString());
            }
        }

        // The name is always overwritten, so every call must carry it. A cleaned name longer than
        // 50 characters keeps its first 47 and gains "...": a 60-character name is stored as 50.
        String name = StringUtil.cleanXSSParam((String) config.get(PROP_NAME));
        if (name.length() > 50) {
            name = name.substring(0, 47) + "...";
        }
        String desc = (String) config.get(PROP_DESC);
        // An empty or null description is stored as given, an absent key keeps the stored one. A
        // longer one is capped at 500 characters the same way: 497 plus "...".
        if (StringUtils.isNotEmpty(desc)) {
            desc = StringUtil.cleanXSSParam(desc);
            if ( desc.length() > 500) {
                desc = desc.substring(0, 497) + "...";
            }
        }
        dao.set(PROP_NAME, name);
        if (config.containsKey(PROP_DESC)) {
            dao.set(PROP_DESC, desc);
        }
        // When the key is present, the collection is cleared and rebuilt with one row per id,
        // stored in fbasedataid_id. An empty list therefore removes all domains, and an absent key
        // leaves them alone.
        if (config.containsKey(PROP_DOMAINS)) {
            DynamicObjectCollection domains = dao.getDynamicObjectCollection(PROP_DOMAINS);
            domains.clear();
            for (String domain : (Iterable<String>) config.get(PROP_DOMAINS)) {
                DynamicObject td = new DynamicObject(domains.getDynamicObjectType());
                td.set("fbasedataid_id", domain);
                domains.add(td);
            }
        }

        // Trades follow the same replace-on-presence rule as domains.
        if (config.containsKey(PROP_TRADES)) {
            DynamicObjectCollection trades = dao.getDynamicObjectCollection(PROP_TRADES);
            trades.clear();
            for (String trade : (Iterable<String>) config.get(PROP_TRADES)) {
                DynamicObject td = new DynamicObject(trades.getDynamicObjectType());
                td.set("fbasedataid_id", trade);
                trades.add(td);
            }
        }
        if (config.containsKey(PROP_IMAGE)) {
            dao.set(PROP_IMAGE, config.get(PROP_IMAGE));
        }
        if (config.containsKey(PROP_ICON)) {
            dao.set(PROP_ICON, config.get(PROP_ICON));
        }
        if (config.containsKey(PROP_TAG)) {
            dao.set(PROP_TAG, config.get(PROP_TAG));
        }
        // User and org ids arrive as strings under "id" in each map and are parsed to long.
        // Duplicates collapse in the sets, and a non-numeric id throws NumberFormatException. An
        // absent key leaves the set empty, and saveNoCodeTemplate then deletes the existing rows
        // without adding any.
        Set<Long> oids = new HashSet<>();
        Set<Long> uids =  new HashSet<>();
        if (config.containsKey("users")) {
            List<Map<String, Object>> users = (List<Map<String, Object>>) config.get("users");
            uids = users.stream()
                    .map(u -> (String) u.get("id"))
                    .map(Long::parseLong)
                    .collect(Collectors.toSet());
        }
        if (config.containsKey("orgs")) {
            List<Map<String, Object>> orgs = (List<Map<String, Object>>) config.get("orgs");
            oids = orgs.stream()
                    .map(u -> (String) u.get("id"))
                    .map(Long::parseLong)
                    .collect(Collectors.toSet());
        }
        saveNoCodeTemplate(dao, uids, oids);
        // Only a newly created form template gets a unit relation. It links the form to the first
        // function packet of the app named by appid, so that app must have at least one packet.
        if (add && TYPE_FORM.equals(dao.getString(PROP_TYPE))) {
            DynamicObject unitRelForm = BusinessDataServiceHelper.newDynamicObject("bos_devportal_unitrelform");
            String appid = dao.getString(PROP_APPID);
            AppMetadata appMetadata = AppMetaServiceHelper
                    .loadAppMetadataById(appid ,false);
            AppFunctionPacketElement appFunctionPacketElement = appMetadata
                    .getAppFunctionPackets().get(0);
            String bizUnitId = appFunctionPacketElement.getId();

            unitRelForm.set("bizapp", appid);
            unitRelForm.set("bizunit", bizUnitId);
            unitRelForm.set("form",dao.get(PROP_FORMID));
            SaveServiceHelper.save(new DynamicObject[]{unitRelForm});

        }
    }


    /**
     * Finds the user matching a fixed phone filter and adds the ids of all templates that user
     * created to ret.
     */
    public static void getIerpTemplates(Set<Long> ret) {

        QFilter filter1 = new QFilter("phone", "=", "17299999999");
        DynamicObject ierp = BusinessDataServiceHelper
                .loadSingle("bos_user", "id", new QFilter[]{filter1});
        QFilter filter2 = new QFilter("creator", "=", ierp.getLong("id"));
        DynamicObject[] templates = BusinessDataServiceHelper
                .load("bos_nocode_templateconfig", "id", filter2.toArray());

        Set<Long> ids = Arrays.stream(templates).map(e -> e.getLong("id")).collect(Collectors.toSet());
        ret.addAll(ids);
    }

    /**
     * Adds the ids of templates that have a bos_nocode_tpl_user row for the current user.
     */
    public static void getUserTemplates(Set<Long> ret) {
        long userId = RequestContext.get().getCurrUserId();
        QFilter filter = new QFilter("userId", "=", userId);
        DynamicObject[] users = BusinessDataServiceHelper
                .load("bos_nocode_tpl_user", "templateid", filter.toArray());
        Set<Long> ids = Arrays.stream(users).map(e -> e.getLong("templateid")).collect(Collectors.toSet());
        ret.addAll(ids);
    }

    /**
     * Call this after the other get methods: rows whose template is already in ret are filtered
     * out. A template is added when the current org appears in the subordinate list that the org
     * service returns for the row's org. For example, with ret {5}, the rows (100, 7) and (200, 7)
     * are both checked. If the current org is listed under 100, template 7 is added, and the
     * second row is then skipped.
     */
    public static void getOrgTemplates(Set<Long> ret) {
        long orgId = RequestContext.get().getOrgId();
        QFilter filter = new QFilter("templateid", "not in", ret);

        DynamicObject[] orgs = BusinessDataServiceHelper.load("bos_nocode_tpl_org", "orgId,templateid", new QFilter[]{filter});
        Set<Long> orgIds = Arrays.stream(orgs).map(dy -> dy.getLong("orgId")).collect(Collectors.toSet());
        Map<Long, List<Long>> orgmap = OrgUnitServiceHelper.getAllSubordinateOrgMap(1L, new ArrayList<Long>(orgIds), true);
        for (DynamicObject org : orgs) {
            Long oid = org.getLong("orgId");
            Long templateid = org.getLong("templateid");
            // The contains check stops several org rows for one template from being checked again.
            // The map must hold an entry for every loaded org id.
            if (!ret.contains(templateid) && orgmap.get(oid).contains(orgId)) {
                ret.add(templateid);
            }
        }
    }

    /**
     * Within one required transaction, saves the template and then replaces all of its org and
     * user rows. Any exception marks the transaction for rollback and is rethrown, so the template
     * and its visibility rows succeed or fail together. The finally block always closes the
     * handle.
     */
    private static void saveNoCodeTemplate(DynamicObject dao, Set<Long> uids, Set<Long> oids) {
        TXHandle handle = TX.required();
        try {
            SaveServiceHelper.save(new DynamicObject[]{dao});
            List<DynamicObject> orgs = new ArrayList<>(oids.size());
            List<DynamicObject> users = new ArrayList<>(uids.size());
            for (Long oid : oids) {
                DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_nocode_tpl_org");
                org.set("orgid", oid);
                // dao already holds its id here, both for a loaded record and for a new one with a
                // generated id.
                org.set("templateid", dao.getLong("id"));
                orgs.add(org);
            }

            for (Long uid : uids) {
                DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_nocode_tpl_user");
                user.set("userid", uid);
                user.set("templateid", dao.getLong("id"));
                users.add(user);
            }
            // The old rows must be deleted before the new ones are saved, because this filter
            // would also match the freshly saved rows.
            DeleteServiceHelper.delete("bos_nocode_tpl_org", new QFilter[]{new QFilter("templateid", "=", dao.getLong("id"))});
            DeleteServiceHelper.delete("bos_nocode_tpl_user", new QFilter[]{new QFilter("templateid", "=", dao.getLong("id"))});
            SaveServiceHelper.save(orgs.toArray(new DynamicObject[0]));
            SaveServiceHelper.save(users.toArray(new DynamicObject[0]));
        } catch (Exception e) {
            handle.markRollback();
            throw e;
        } finally {
            handle.close();
        }

    }

    /***
     * 模板存在判断
     */
    public static boolean exist(Object name, Object type) {
        // Matches on the exact name and type values passed in.
        QFilter filter1 = new QFilter(PROP_NAME, "=", name);
        QFilter filter2 = new QFilter(PROP_TYPE, "=", type);
        return QueryServiceHelper.exists("bos_nocode_templateconfig", new QFilter[]{filter1, filter2});
    }


    public static Set<String>  queryTemplateAppIds() {
        return NcEntityTypeUtil.queryTemplateAppIds();
    }

    /****
     * 是否为模板应用
     */
    public static boolean isTemplate(String appid) {
        return queryTemplateAppIds().contains(appid);
    }

    /**
     * Rejects the request when the parameter's app number is among the template app ids.
     */
    public static void templateCheck(RestApiParam param) {
        String appid = param.getAppNumber();
        Set<String> templates = queryTemplateAppIds();
        if (templates.contains(appid)) {
            throw new RestApiException("模板应用不支持修改");
        }
    }

    /**
     * First looks up the hidden app by its fixed number through the cache. On a miss, a
     * class-level lock makes concurrent callers in this JVM check the database again without the
     * cache. They load the app if another request created it, or create it otherwise.
     */
    public static String queryFormTemplateAppId() {
        QFilter filter = new QFilter("number", "=", "nocode_fromtemplate_app");
        DynamicObject app = BusinessDataServiceHelper
                .loadSingleFromCache("bos_devportal_bizapp","id", new QFilter[]{filter});
        if (app == null) {
            synchronized (NoCodeTemplateUtil.class) {
                QFilter f = new QFilter("number", "=", "nocode_fromtemplate_app");
                boolean exists = QueryServiceHelper.exists("bos_devportal_bizapp", new QFilter[]{f});
                if (exists) {
                    // 已由其他请求创建，直接从库中读取
                    app = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id", new QFilter[]{f});
                } else {
                    return createFormTemplateApp();
                }
            }
        }

        // app is non-null here: it came from the cache or from the exists branch, and the create
        // branch has already returned.
        assert app != null;
        return app.getString("id");
    }

    /***
     * 创建一个专门用来关联表单模板的应用
     */
    private static String createFormTemplateApp() {
        // Builds the hidden app under the nocode cloud with a URL-friendly id. The fixed number
        // set below is what queryFormTemplateAppId searches for. The app's metadata is then
        // created and saved, and the generated id is returned.
        QFilter filter = new QFilter("number", "=", "nocode");
        DynamicObject noCodeCloud = BusinessDataServiceHelper.loadSingle("bos_devportal_bizcloud", "id", new QFilter[]{filter});
        DynamicObject app = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizapp");
        app.set("version", DBVersion.getVer());
        app.set("dbroute", "secd");
        app.set("bizcloud", noCodeCloud);
        app.set("usertype", 1);
        app.set("deploystatus", 2);
        app.set("mainformtype", 0);
        app.set("isv", ISVService.getISVInfo().getId());
        app.set("number", "nocode_fromtemplate_app");
        String id = FormMetaUtil.genIdUrlFriendly();
        app.set("id", id);
        app.set("name", "无代码表单模板隐藏应用");
        app.set("description", "无代码表单模板隐藏应用");
        //创建应用元数据
        AppMetadata appMetadata = FormMetaUtil.createNewAppMeta(app);
        //保存应用元数据
        Map<String, Object> resultMap = AppMetaServiceHelper.save(appMetadata);
        // An empty result map counts as success. A non-empty one without a true success value
        // throws with the returned message.
        if (resultMap.size() > 0 && !Boolean.parseBoolean(resultMap.get("success").toString())) {
            throw new RestApiException(resultMap.get("message").toString());
        }
        return id;
    }

    /**
     * Adds one to the use count in a single SQL update on the sys route, so the increment happens
     * in the database. templateid must parse as a long. A parse or database failure is only
     * logged, so the caller is never told that a count was missed.
     */
    public static void addUseTimes(String templateid) {
        try {
            String sql = "update t_nocode_template_config set ffrequency = ffrequency + 1 where fid = ?";
            DB.execute(DBRoute.of("sys"), sql, new Object[]{Long.parseLong(templateid)});
        } catch (Exception e) {
            log.error("模板使用次数增加失败:" + e.getMessage());
        }

    }

}
