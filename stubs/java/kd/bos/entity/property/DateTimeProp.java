/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.property;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateTimeProp extends DynamicProperty {
    private String format;

    public String getFormat() {
        return format == null ? defaultFormat() : format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    protected String defaultFormat() {
        return "yyyy-MM-dd HH:mm:ss";
    }

    public SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat(getFormat());
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (value instanceof String && !((String) value).isEmpty()) {
            try {
                return getDateFormat().parse((String) value);
            } catch (ParseException e) {
                throw new IllegalArgumentException(getName() + ": " + e.getMessage(), e);
            }
        }
        return "".equals(value) ? null : value;
    }

    @Override
    public String getColumnType() {
        return "TIMESTAMP";
    }
}
