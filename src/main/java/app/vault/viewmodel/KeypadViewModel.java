package app.vault.viewmodel;

import collect.LabelMap;

import androidx.lifecycle.ViewModel;

import res.ResourceIds;

import data.StringRelay;

/**
 * Holds the keypad's entry state. Each map ties a button's resource id to the text that button
 * adds to the entry.
 */
public class KeypadViewModel extends ViewModel {
    public final StringRelay digitBuffer = new StringRelay();
    public final StringRelay expression = new StringRelay();
    public final LabelMap digitLabels = LabelMap.builder()
            .put(ResourceIds.digit0, "0")
            .put(ResourceIds.digit1, "1")
            .put(ResourceIds.digit2, "2")
            .put(ResourceIds.digit3, "3")
            .put(ResourceIds.digit4, "4")
            .put(ResourceIds.digit5, "5")
            .put(ResourceIds.digit6, "6")
            .put(ResourceIds.digit7, "7")
            .put(ResourceIds.digit8, "8")
            .put(ResourceIds.digit9, "9")
            .build();
    /**
     * Operators map to plain ASCII symbols, so the expression text holds "/" and "*".
     */
    public final LabelMap operatorLabels = LabelMap.builder()
            .put(ResourceIds.divide, "/")
            .put(ResourceIds.multiply, "*")
            .put(ResourceIds.minus, "-")
            .put(ResourceIds.plus, "+")
            .build();
}
