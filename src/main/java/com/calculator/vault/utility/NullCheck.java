package com.calculator.vault.utility;

public abstract class NullCheck {

    /**
     * getClass() throws NullPointerException for null. Otherwise the same reference is returned
     * unchanged.
     */
    public static Object requireNonNull(Object obj) {
        obj.getClass();
        return obj;
    }
}
