/*
 * Evaluates formulas on the current row of an opened nc_order bill through
 * NoCodeCalcExprParser.getExpressionValue; eval builds the ExpressionParameter over a
 * RowDataModel. The tests cover BigDecimal arithmetic, boolean conditions with null checks, a
 * blank formula reading as true, and dates compared and returned as formatted text. They also
 * cover multi-reference fields read from the first referenced record and an unknown field making
 * the call throw.
 */
package kd.bos.nocode.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.nocode.NoCodeTestSupport;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

class NoCodeCalcExprParserTest extends NoCodeTestSupport {
    private static Object eval(IDataModel model, String expression) {
        ExpressionParameter parameter = new ExpressionParameter(expression, new RowDataModel("nc_order", model));
        // The active row is the bill's own data entity, so names resolve against its top-level
        // fields.
        parameter.setActiveRow(model.getDataEntity());
        return NoCodeCalcExprParser.getExpressionValue(parameter);
    }

    @Test
    void computesOverTheRow() {
        IDataModel model = open("skip", true).getModel();
        model.setValue("price", 12.5);
        model.setValue("qty", 4);
        // 12.5 times 4 is 50. compareTo ignores scale, so both 50.0 and 50 pass.
        assertEquals(0, new BigDecimal("50").compareTo((BigDecimal) eval(model, "price * qty")));
        // amount has not been set by the test yet, so the condition is false.
        assertEquals(false, eval(model, "amount > 100 && billno != null"));
        model.setValue("amount", 101);
        model.setValue("billno", "SO-1");
        assertEquals(true, eval(model, "amount > 100 && billno != null"));
        assertEquals(true, eval(model, " "));
    }

    @Test
    void datesAreComparedAsTheirFormattedText() {
        IDataModel model = open("skip", true).getModel();
        // The default order date is compared as its yyyy-MM-dd text.
        assertEquals(true, eval(model, "orderdate == '2026-01-01'"));
        // Set directly on the data entity as text, the value comes back unchanged.
        model.getDataEntity().set("createdate", "2026-02-03 04:05:06");
        assertEquals("2026-02-03 04:05:06", eval(model, "createdate"));
    }

    @Test
    void readsAFieldOfTheFirstMultiReferencedRecord() {
        Object red = save("nc_tag", "name", "red").getPkValue();
        IDataModel model = open("skip", true).getModel();
        assertNull(eval(model, "tags.name"));
        // A multi-reference is set as comma-separated ids, and tags.name reads the first one, red.
        model.setValue("tags", red + "," + save("nc_tag", "name", "blue").getPkValue());
        assertEquals("red", eval(model, "tags.name"));
        // Once the tags are deleted, the stored ids no longer resolve and the value is null again.
        DeleteServiceHelper.delete("nc_tag", null);
        assertNull(eval(model, "tags.name"));
    }

    @Test
    void aFailingFormulaIsRethrown() {
        IDataModel model = open("skip", true).getModel();
        assertThrows(RuntimeException.class, () -> eval(model, "nosuchfield + 1"));
    }
}
