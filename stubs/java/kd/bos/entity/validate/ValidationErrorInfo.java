/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidationErrorInfo extends OperateErrorInfo {
    private final Object pkValue;

    public ValidationErrorInfo(String billNo, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode,
                               String title, String message, ErrorLevel level) {
        super(errorCode, title, message, level);
        this.pkValue = pkValue;
    }

    public Object getPkValue() {
        return pkValue;
    }
}
