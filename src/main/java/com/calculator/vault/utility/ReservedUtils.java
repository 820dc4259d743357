/*
 * Abstract class with no members; it cannot be instantiated and holds nothing.
 */
package com.calculator.vault.utility;

public abstract class ReservedUtils {
}
