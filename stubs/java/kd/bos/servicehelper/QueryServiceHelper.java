/* Stand-in for the host platform's class of this name. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entityName));
        rows.addAll(ORM.query(entityName, fields, filters, null, 0, -1));
        return rows;
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return ORM.count(entityName, filters) > 0;
    }
}
