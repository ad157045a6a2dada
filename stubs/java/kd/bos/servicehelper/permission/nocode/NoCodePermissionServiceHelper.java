/* Stand-in for the host platform's class of this name. */
package kd.bos.servicehelper.permission.nocode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Answers from the rows of perm_nocodefield: a field that a user may not see under a permission item. */
public class NoCodePermissionServiceHelper {
    public static Map<String, Set<String>> getNoPermProperties(long userId, String appId, String formId) {
        QFilter filter = new QFilter("userid", "=", userId).and(new QFilter("appid", "=", appId)).and(new QFilter("formid", "=", formId));
        Map<String, Set<String>> result = new HashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("perm_nocodefield", "permitem,fieldkey", filter.toArray())) {
            result.computeIfAbsent(row.getString("permitem"), k -> new HashSet<>()).add(row.getString("fieldkey"));
        }
        return result;
    }
}
