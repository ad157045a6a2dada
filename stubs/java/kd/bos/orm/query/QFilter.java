/* Stand-in for the host platform's class of this name. */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** A condition on a property, rendered as SQL with its values as parameters. */
public class QFilter {
    private static final List<String> COMPARES = Arrays.asList("=", "!=", "<>", ">", ">=", "<", "<=");
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public static QFilter like(String property, String value) {
        return new QFilter(property, "like", value);
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String toSql(DynamicObjectType type, List<Object> params) {
        DynamicProperty prop = type.getProperty(property);
        if (prop == null) {
            throw new IllegalArgumentException(type.getName() + " has no property " + property);
        }
        String column = prop.getColumnName();
        StringBuilder sql = new StringBuilder("(");
        if ("like".equals(cp)) {
            sql.append(column).append(" LIKE ?");
            params.add("%" + value + "%");
        } else if ("in".equals(cp) || "not in".equals(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            if (values.isEmpty()) {
                sql.append("in".equals(cp) ? "1=0" : "1=1");
            } else {
                sql.append(column).append(' ').append(cp).append(" (");
                for (Object item : values) {
                    sql.append(sql.charAt(sql.length() - 1) == '?' ? ",?" : "?");
                    params.add(prop.toColumn(prop.convert(item)));
                }
                sql.append(')');
            }
        } else if ("is null".equals(cp) || "is not null".equals(cp)) {
            sql.append(column).append(' ').append(cp);
        } else if (COMPARES.contains(cp)) {
            sql.append(column).append(' ').append(cp).append(" ?");
            params.add(prop.toColumn(prop.convert(value)));
        } else {
            throw new IllegalArgumentException("unknown compare type " + cp);
        }
        for (QFilter filter : ands) {
            sql.append(" AND ").append(filter.toSql(type, params));
        }
        return sql.append(')').toString();
    }
}
