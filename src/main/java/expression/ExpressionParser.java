/*
 * Wraps exp4j's ExpressionBuilder so that build() hands back the app's own MathExpression type.
 */
package expression;

import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Parses the calculator's text ("12+3*4") with exp4j.
 */
public class ExpressionParser extends ExpressionBuilder {
    public ExpressionParser(String expression) {
        super(expression);
    }

    @Override
    public MathExpression build() {
        return new MathExpression(super.build());
    }
}
