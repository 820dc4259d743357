/*
 * Wraps a LiveData string with the editing steps of a calculator entry. Each step reads the
 * current text and publishes a whole new value.
 */
package data;

import androidx.lifecycle.MutableLiveData;

/**
 * Observable text of the keypad: the number being typed, or the pending expression. It holds no
 * value until the first key, so observers get nothing at start (reads see ""): the calculator checks
 * each shown text against the passcode, which is still empty on first run.
 */
public class StringRelay extends MutableLiveData<String> {
    public String getText() {
        String text = getValue();
        return text == null ? "" : text;
    }

    public void setText(String text) {
        setValue(text);
    }

    public boolean isEmpty() {
        return getText().isEmpty();
    }

    public void clear() {
        setText("");
    }

    public void resetTo(String text) {
        setText(text);
    }

    /**
     * A pending expression ends with the operator that waits for the next number.
     */
    public boolean hasOperator() {
        return !isEmpty() && "+-*/".indexOf(getText().charAt(getText().length() - 1)) >= 0;
    }

    /**
     * A leading zero is replaced by the digit typed after it.
     */
    public void appendDigit(String digit) {
        // "0" then "5" gives "5"; "12" then "3" gives "123".
        setText("0".equals(getText()) ? digit : getText() + digit);
    }

    /**
     * Only one point per number; on an empty entry it starts "0.".
     */
    public void appendPoint() {
        // Empty gives "0."; "3" gives "3."; "3.1" is left as it is.
        if (isEmpty()) setText("0.");
        else if (!getText().contains(".")) setText(getText() + ".");
    }

    public void deleteLast() {
        // "123" becomes "12"; an empty entry stays empty and publishes nothing.
        if (!isEmpty()) setText(getText().substring(0, getText().length() - 1));
    }

    /**
     * Moves the typed number with the operator into the expression; with nothing typed it does
     * nothing.
     */
    public void applyOperator(StringRelay expression, String operator) {
        if (isEmpty()) return;
        // The expression is replaced, not appended to: entry "12" with "+" makes the expression
        // "12+" and empties the entry.
        expression.setText(getText() + operator);
        clear();
    }
}
