/* Stand-in for the host platform's class of this name. */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/** Loads records from the database; the "FromCache" forms read it too, as nothing is cached. */
public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject[] load(String entityName, String fields, QFilter[] filters) {
        return ORM.query(entityName, fields, filters, null, 0, -1).toArray(new DynamicObject[0]);
    }

    /** One page of the records in order: pageSize records from pageIndex * pageSize, all when pageSize is -1. */
    public static DynamicObject[] load(String entityName, String fields, QFilter[] filters, String orderBy, int pageIndex, int pageSize) {
        return ORM.query(entityName, fields, filters, orderBy, Math.max(pageIndex * pageSize, 0), pageSize).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entityName, String fields, QFilter[] filters) {
        List<DynamicObject> objs = ORM.query(entityName, fields, filters, null, 0, 1);
        return objs.isEmpty() ? null : objs.get(0);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String fields) {
        return loadSingle(entityName, fields, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(pk, entityName, null);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String fields, QFilter[] filters) {
        return loadSingle(entityName, fields, filters);
    }
}
