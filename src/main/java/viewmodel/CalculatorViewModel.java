/*
 * Keeps the calculator keypad's entry state as two relays, one for the number being typed and one
 * for the expression built so far. It also holds fixed lookup tables from button ids to the text a
 * press adds.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;

import com.calculator.vault.R;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import data.StringRelay;

/**
 * Holds the keypad's entry state. Each map ties a button's resource id to the text that button
 * adds to the entry.
 */
public class CalculatorViewModel extends ViewModel {
    public final StringRelay currentInput = new StringRelay();
    public final StringRelay expression = new StringRelay();
    /**
     * Immutable, so the id-to-text pairs cannot change at runtime; get with an id that is not a
     * digit button gives null.
     */
    public final Map<Integer, String> digitKeys = ImmutableMap.<Integer, String>builder()
            .put(R.id.digit0, "0")
            .put(R.id.digit1, "1")
            .put(R.id.digit2, "2")
            .put(R.id.digit3, "3")
            .put(R.id.digit4, "4")
            .put(R.id.digit5, "5")
            .put(R.id.digit6, "6")
            .put(R.id.digit7, "7")
            .put(R.id.digit8, "8")
            .put(R.id.digit9, "9")
            .build();
    /**
     * Operators map to plain ASCII symbols, so the expression text holds "/" and "*".
     */
    public final Map<Integer, String> operatorKeys = ImmutableMap.<Integer, String>builder()
            .put(R.id.divide, "/")
            .put(R.id.multiply, "*")
            .put(R.id.minus, "-")
            .put(R.id.plus, "+")
            .build();
}
