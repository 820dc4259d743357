/*
 * Turns the dots of a finished pattern into a string by numbering each cell of PatternLockView's
 * grid row by row. The same drawing always gives the same string, which is what is saved and
 * compared.
 */
package calculator.libs.patternLib;

import java.util.List;

/**
 * Turns a drawn pattern into the string that is saved and compared.
 */
public abstract class PatternLockUtils {
    /**
     * Each dot becomes its number counted row by row from 0, e.g. the top row drawn left to right
     * on a 3x3 grid gives "012".
     */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        final StringBuilder result = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            result.append(dot.getRow() * view.getDotCount() + dot.getColumn());
        }
        return result.toString();
    }
}
