/* Stand-in for the host platform's data access: keeps entity records in tables made from their metadata. */
package kd.bos.orm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;

/** Table = the entity's alias, column = f + property name, a collection property a child table keyed by fid. */
public class ORM {
    private static final Set<String> TABLES = new HashSet<>();

    private static List<DynamicProperty> columns(DynamicObjectType type) {
        List<DynamicProperty> columns = new ArrayList<>();
        for (DynamicProperty prop : type.getProperties()) {
            if (!(prop instanceof EntryProp) && !"id".equalsIgnoreCase(prop.getName())) {
                columns.add(prop);
            }
        }
        return columns;
    }

    private static String create(String table, String key, DynamicObjectType type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (").append(key);
        for (DynamicProperty prop : columns(type)) {
            sql.append(", ").append(prop.getColumnName()).append(' ').append(prop.getColumnType());
        }
        return sql.append(')').toString();
    }

    private static synchronized MainEntityType table(String entityName) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        if (TABLES.add(type.getAlias().toLowerCase(Locale.ROOT))) {
            String pkType = type.getProperty("id").getColumnType();
            DB.execute(null, create(type.getAlias(), "fid " + pkType + " PRIMARY KEY", type), null);
            for (DynamicProperty prop : type.getProperties()) {
                if (prop instanceof EntryProp) {
                    DB.execute(null, create(type.getAlias() + "_" + prop.getName(), "fid " + pkType + ", fseq INT",
                            ((EntryProp) prop).getItemType()), null);
                }
            }
        }
        return type;
    }

    private static String where(MainEntityType type, QFilter[] filters, List<Object> params) {
        StringBuilder sql = new StringBuilder();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            sql.append(sql.length() == 0 ? " WHERE " : " AND ").append(filter.toSql(type, params));
        }
        return sql.toString();
    }

    private static Object read(ResultSet rs, String column) throws SQLException {
        Object value = rs.getObject(column);
        return value instanceof Timestamp ? new Date(((Timestamp) value).getTime()) : value;
    }

    /** The records that pass the filters, with the selected fields (all when blank), ordered, from start, at most limit (-1 for all). */
    public static synchronized List<DynamicObject> query(String entityName, String fields, QFilter[] filters, String orderBy, int start, int limit) {
        MainEntityType type = table(entityName);
        List<DynamicProperty> selected = new ArrayList<>();
        List<String> names = fields == null || fields.trim().isEmpty() ? null : Arrays.asList(fields.toLowerCase(Locale.ROOT).replace(" ", "").split(","));
        for (DynamicProperty prop : type.getProperties()) {
            if (names == null || names.contains(prop.getName().toLowerCase(Locale.ROOT)) || "id".equals(prop.getName())) {
                selected.add(prop);
            }
        }
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(type.getAlias()).append(where(type, filters, params));
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            StringBuilder order = new StringBuilder();
            for (String item : orderBy.split(",")) {
                String[] parts = item.trim().split("\\s+");
                DynamicProperty prop = type.getProperty(parts[0]);
                if (prop == null) {
                    throw new IllegalArgumentException(entityName + " has no property " + parts[0]);
                }
                order.append(order.length() == 0 ? " ORDER BY " : ", ").append(prop.getColumnName())
                        .append(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? " DESC" : " ASC");
            }
            sql.append(order);
        }
        sql.append(" LIMIT ").append(limit < 0 ? Integer.MAX_VALUE : limit).append(" OFFSET ").append(start);
        List<DynamicObject> result = new ArrayList<>();
        try (PreparedStatement ps = DB.getConnection().prepareStatement(sql.toString())) {
            DB.bind(ps, params.toArray());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    DynamicObject obj = new DynamicObject(type);
                    for (DynamicProperty prop : selected) {
                        if (!(prop instanceof EntryProp)) {
                            obj.set(prop.getName(), read(rs, "id".equals(prop.getName()) ? "fid" : prop.getColumnName()));
                        }
                    }
                    result.add(obj);
                }
            }
            for (DynamicObject obj : result) {
                for (DynamicProperty prop : selected) {
                    if (prop instanceof EntryProp) {
                        loadRows(type, (EntryProp) prop, obj);
                    }
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return result;
    }

    private static void loadRows(MainEntityType type, EntryProp entry, DynamicObject obj) throws SQLException {
        String sql = "SELECT * FROM " + type.getAlias() + "_" + entry.getName() + " WHERE fid = ? ORDER BY fseq";
        try (PreparedStatement ps = DB.getConnection().prepareStatement(sql)) {
            DB.bind(ps, new Object[]{obj.getPkValue()});
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    DynamicObject row = obj.getDynamicObjectCollection(entry.getName()).addNew();
                    for (DynamicProperty prop : columns(entry.getItemType())) {
                        row.set(prop.getName(), read(rs, prop.getColumnName()));
                    }
                }
            }
        }
    }

    public static synchronized int count(String entityName, QFilter[] filters) {
        MainEntityType type = table(entityName);
        List<Object> params = new ArrayList<>();
        try (PreparedStatement ps = DB.getConnection().prepareStatement("SELECT COUNT(*) FROM " + type.getAlias() + where(type, filters, params))) {
            DB.bind(ps, params.toArray());
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Inserts or replaces each record with its rows; a record without id gets a new one. */
    public static synchronized void save(DynamicObject[] objs) {
        Connection connection = DB.getConnection();
        for (DynamicObject obj : objs) {
            MainEntityType type = table(obj.getDataEntityType().getName());
            Object pk = obj.getPkValue();
            if (pk == null || "".equals(pk) || Long.valueOf(0L).equals(pk)) {
                obj.set("id", type.getProperty("id") instanceof LongProp ? DBServiceHelper.genGlobalLongId() : UUID.randomUUID().toString());
            }
            List<Object> values = new ArrayList<>();
            values.add(obj.getPkValue());
            StringBuilder sql = new StringBuilder("MERGE INTO ").append(type.getAlias()).append(" (fid");
            for (DynamicProperty prop : columns(type)) {
                if (prop instanceof ModifyDateProp || prop instanceof CreateDateProp && obj.get(prop) == null) {
                    obj.set(prop.getName(), new Date());
                }
                sql.append(", ").append(prop.getColumnName());
                values.add(prop.toColumn(obj.get(prop)));
            }
            sql.append(") KEY (fid) VALUES (?").append(new String(new char[values.size() - 1]).replace("\0", ", ?")).append(')');
            DB.execute(null, sql.toString(), values.toArray());
            for (DynamicProperty prop : type.getProperties()) {
                if (prop instanceof EntryProp) {
                    String table = type.getAlias() + "_" + prop.getName();
                    DB.execute(null, "DELETE FROM " + table + " WHERE fid = ?", new Object[]{obj.getPkValue()});
                    int seq = 0;
                    for (DynamicObject row : obj.getDynamicObjectCollection(prop.getName())) {
                        List<Object> rowValues = new ArrayList<>(Arrays.asList(obj.getPkValue(), seq++));
                        StringBuilder rowSql = new StringBuilder("INSERT INTO ").append(table).append(" (fid, fseq");
                        for (DynamicProperty rowProp : columns(row.getDataEntityType())) {
                            rowSql.append(", ").append(rowProp.getColumnName());
                            rowValues.add(rowProp.toColumn(row.get(rowProp)));
                        }
                        rowSql.append(") VALUES (?, ?").append(new String(new char[rowValues.size() - 2]).replace("\0", ", ?")).append(')');
                        DB.execute(null, rowSql.toString(), rowValues.toArray());
                    }
                }
            }
        }
    }

    public static synchronized int delete(String entityName, QFilter[] filters) {
        MainEntityType type = table(entityName);
        List<DynamicObject> objs = query(entityName, "id", filters, null, 0, -1);
        for (DynamicObject obj : objs) {
            for (DynamicProperty prop : type.getProperties()) {
                if (prop instanceof EntryProp) {
                    DB.execute(null, "DELETE FROM " + type.getAlias() + "_" + prop.getName() + " WHERE fid = ?", new Object[]{obj.getPkValue()});
                }
            }
            DB.execute(null, "DELETE FROM " + type.getAlias() + " WHERE fid = ?", new Object[]{obj.getPkValue()});
        }
        return objs.size();
    }
}
