package kd.bos.nocode.restapi.common.util;

public class StringUtil {
    /** Escapes the characters that would let a text run as markup or script in a page. */
    public static String cleanXSSParam(String value) {
        if (value == null) {
            return null;
        }
        // & is replaced first; done later, it would turn the &lt; just written into &amp;lt;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
