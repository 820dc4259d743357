/*
 * Only this package creates one, through ExpressionParser.build(), via the package-private
 * constructor.
 */
package expression;

import net.objecthunter.exp4j.Expression;

/**
 * A parsed expression: validate() then evaluate().
 */
public class MathExpression extends Expression {
    MathExpression(Expression expression) {
        super(expression);
    }
}
