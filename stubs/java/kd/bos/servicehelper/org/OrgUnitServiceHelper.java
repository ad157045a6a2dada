/* Stand-in for the host platform's class of this name. */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Answers from the parent links of bos_org. */
public class OrgUnitServiceHelper {
    public static long getRootOrgId() {
        DynamicObject root = BusinessDataServiceHelper.loadSingle("bos_org", "id", new QFilter[]{new QFilter("parent", "is null", null)});
        return root == null ? 0L : root.getLong("id");
    }

    /** For each org, the orgs under it at any depth (and itself, when includeSelf). */
    public static Map<Long, List<Long>> getAllSubordinateOrgMap(long viewId, List<Long> orgIds, boolean includeSelf) {
        Map<Long, List<Long>> children = new HashMap<>();
        for (DynamicObject org : BusinessDataServiceHelper.load("bos_org", "id,parent", null)) {
            children.computeIfAbsent(org.getLong("parent"), k -> new ArrayList<>()).add(org.getLong("id"));
        }
        Map<Long, List<Long>> result = new HashMap<>();
        for (Long orgId : orgIds) {
            List<Long> subordinates = new ArrayList<>();
            if (includeSelf) {
                subordinates.add(orgId);
            }
            List<Long> todo = new ArrayList<>(children.getOrDefault(orgId, new ArrayList<>()));
            while (!todo.isEmpty()) {
                Long next = todo.remove(0);
                subordinates.add(next);
                todo.addAll(children.getOrDefault(next, new ArrayList<>()));
            }
            result.put(orgId, subordinates);
        }
        return result;
    }
}
