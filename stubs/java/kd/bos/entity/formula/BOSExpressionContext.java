/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.formula;

public class BOSExpressionContext implements ExpressionContext {
    private final RowDataModel rowDataModel;

    public BOSExpressionContext(RowDataModel rowDataModel) {
        this.rowDataModel = rowDataModel;
    }

    public RowDataModel getRowDataModel() {
        return rowDataModel;
    }

    @Override
    public Boolean tryGetValue(String key, OutValue<Object> value) {
        return rowDataModel.tryGetValue(key, value);
    }
}
