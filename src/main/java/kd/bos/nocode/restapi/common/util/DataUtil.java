package kd.bos.nocode.restapi.common.util;

public class DataUtil {
    /** The value as an int; a text that is no integer throws NumberFormatException. */
    public static int i(Object value) {
        // Text is trimmed first. A Number is cut by intValue, so 2.9 gives 2.
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
    }
}
