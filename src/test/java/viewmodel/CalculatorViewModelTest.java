/*
 * Tests CalculatorViewModel's pending expression and current input through two helpers that repeat
 * the activity's key and equals handling. Digit keys append to the input. An operator key first
 * works out any pending operator, then moves the input and operator into the expression. equal()
 * joins both, parses, validates, evaluates and formats the result back into the input.
 */
package viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calculator.vault.R;

import expression.ExpressionParser;
import expression.MathExpression;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calculator's engine, driven the way CalculatorActivity drives it. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorViewModelTest {
    private final CalculatorViewModel viewModel = new CalculatorViewModel();

    /** CalculatorActivity.onClick for a digit or operator key. */
    private void press(int id) {
        if (viewModel.digitKeys.containsKey(id)) {
            viewModel.currentInput.appendDigit(viewModel.digitKeys.get(id));
        } else {
            // A pending operation is worked out first: "15-" with input "5" becomes "10", and
            // divide then makes "10/".
            if (viewModel.expression.hasOperator()) equal();
            viewModel.currentInput.applyOperator(viewModel.expression, viewModel.operatorKeys.get(id));
        }
    }

    /** CalculatorActivity.evaluateExpression: the result, or the exception it turns into a toast. */
    private String equal() {
        String full = viewModel.expression.getText() + viewModel.currentInput.getText();
        MathExpression res = new ExpressionParser(full).build();
        // An invalid text such as "5+" with empty input throws here. The refusal test relies on
        // this.
        if (!res.validate().isValid()) throw new IllegalStateException(full);
        // stripTrailingZeros turns 15.0 into "15", and toPlainString keeps 10.0 as "10" rather
        // than "1E+1".
        String out = BigDecimal.valueOf(res.evaluate()).stripTrailingZeros().toPlainString();
        // The result becomes the input and the expression is cleared, so the next operator chains
        // from it.
        viewModel.currentInput.setText(out);
        viewModel.expression.clear();
        return out;
    }

    @Test
    public void keysAddUpAndChainOperators() {
        press(R.id.digit1);
        press(R.id.digit2);
        press(R.id.plus);
        assertEquals("12+", viewModel.expression.getText());
        assertTrue(viewModel.currentInput.isEmpty());
        press(R.id.digit3);
        assertEquals("15", equal());

        press(R.id.minus);
        assertEquals("15-", viewModel.expression.getText());
        press(R.id.digit5);
        press(R.id.divide); // the pending 15-5 is worked out first
        assertEquals("10/", viewModel.expression.getText());
    }

    @Test
    public void parserKeepsPrecedenceAndDecimals() {
        assertEquals(14.0, new ExpressionParser("2+3*4").build().evaluate(), 0);
        assertEquals(2.5, new ExpressionParser("10-15/2").build().evaluate(), 0);

        // A point on empty input gives "0." and a second point in the same number is ignored.
        viewModel.currentInput.appendPoint();
        viewModel.currentInput.appendDigit("5");
        viewModel.currentInput.appendPoint(); // one point per number
        assertEquals("0.5", viewModel.currentInput.getText());
        viewModel.currentInput.applyOperator(viewModel.expression, "*");
        viewModel.currentInput.appendDigit("3");
        assertEquals("1.5", equal());
        // Removes one character: "1.5" becomes "1.".
        viewModel.currentInput.deleteLast();
        assertEquals("1.", viewModel.currentInput.getText());
    }

    @Test
    public void divisionByZeroAndBadInputAreRefused() {
        assertThrows(ArithmeticException.class, () -> new ExpressionParser("7/0").build().evaluate());
        assertThrows(IllegalStateException.class, () -> {
            viewModel.expression.setText("5+");
            press(R.id.multiply); // two operators in a row leave nothing to work out
        });
        // Applying "+" to "5+" with empty input leaves it as "5+", with no second operator added.
        viewModel.currentInput.applyOperator(viewModel.expression, "+");
        assertEquals("5+", viewModel.expression.getText());
    }
}
