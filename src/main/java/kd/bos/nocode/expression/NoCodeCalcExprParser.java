/*
 * Evaluates a calculated expression against one row of a form and returns its result. The
 * parameter-based entry point binds the row model to the active row, wraps it in the NoCode
 * expression context and picks a function library. The second entry point resolves the
 * expression's variables through that context, builds its user-defined functions and runs the
 * formula engine. The outcome is recorded in a trace span: a span is written on success only when
 * realtime tracing is on, and a span is always written on failure.
 */
package kd.bos.nocode.expression;

import java.util.Map;

import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.formula.VarValueParser;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.function.ExprFuncCreator;
import kd.bos.entity.function.FunctionManage;
import kd.bos.formula.FormulaEngine;

public class NoCodeCalcExprParser {
    private static final String SPAN_TYPE_FORMULA = "formula";
    private static final String SPAN_NAME_GETEXPRESSIONVALUE = "CalcExprParser.getExpressionValue";
    private static final String SPAN_PARAM_EXPRESSION = "expression";
    private static final String SPAN_PARAM_CTX = "ctx";
    private static final String SPAN_PARAM_RESULT = "result";

    public static Object getExpressionValue(ExpressionParameter calcParameter) {
        // A blank expression yields Boolean.TRUE, so an empty condition counts as met.
        if (StringUtils.isBlank(calcParameter.getExpression())) {
            return Boolean.TRUE;
        } else {
            RowDataModel rowModel = calcParameter.getRowModel();
            // The row context must be set before the expression context is built, because variable
            // lookups read whichever row the model currently points at.
            rowModel.setRowContext(calcParameter.getActiveRow(), calcParameter.getRowIndex());
            NoCodeBOSExpressionContext expContext = new NoCodeBOSExpressionContext(rowModel);
            // The library carried by the parameter takes precedence; the shared FunctionManage
            // instance is used only when none was supplied.
            FunctionManage funcLib = calcParameter.getFcunLib() == null ? FunctionManage.get() : calcParameter.getFcunLib();
            return getExpressionValue(calcParameter.getBOSExpression(), expContext, funcLib);
        }
    }

    public static Object getExpressionValue(BOSExpression expression, ExpressionContext expContext, FunctionManage funcLib) {
        // Returns null, not TRUE, when there is no parsed expression; only the parameter-based
        // overload maps a blank text to TRUE.
        if (null != expression && null != expression.getExpr()) {
            // All variable values are collected up front through the context, so any data loading
            // it triggers happens before the formula runs.
            Map<String, Object> ctx = VarValueParser.getVarValues(expression, expContext);
            BOSUDFunction[] functions = ExprFuncCreator.createUDFunctions(expression.getFuncs(), funcLib, expContext);
            try {
                Object result = FormulaEngine.execExcelFormula(expression.getExpr(), ctx, functions);
                if (EntityTracer.isRealtime()) {
                    try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_FORMULA, SPAN_NAME_GETEXPRESSIONVALUE)) {
                        span.addTag(SPAN_PARAM_EXPRESSION, expression.getExpression());
                        span.addLocaleTag(SPAN_PARAM_CTX, ctx);
                        span.addLocaleTag(SPAN_PARAM_RESULT, result);
                    }
                }
                return result;
            } catch (RuntimeException ex) {
                try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_FORMULA, SPAN_NAME_GETEXPRESSIONVALUE)) {
                    span.addLocaleTag(SPAN_PARAM_EXPRESSION, expression);
                    span.addLocaleTag(SPAN_PARAM_CTX, ctx);
                    span.throwException(ex);
                }
                throw ex;
            }
        } else {
            return null;
        }
    }
}
