/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.function.FunctionManage;

public class ExpressionParameter {
    private final String expression;
    private final RowDataModel rowModel;
    private DynamicObject activeRow;
    private int rowIndex;
    private FunctionManage fcunLib;

    public ExpressionParameter(String expression, RowDataModel rowModel) {
        this.expression = expression;
        this.rowModel = rowModel;
    }

    public String getExpression() {
        return expression;
    }

    public BOSExpression getBOSExpression() {
        return new BOSExpression(expression);
    }

    public RowDataModel getRowModel() {
        return rowModel;
    }

    public DynamicObject getActiveRow() {
        return activeRow;
    }

    public void setActiveRow(DynamicObject activeRow) {
        this.activeRow = activeRow;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public FunctionManage getFcunLib() {
        return fcunLib;
    }

    public void setFcunLib(FunctionManage fcunLib) {
        this.fcunLib = fcunLib;
    }
}
