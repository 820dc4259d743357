/*
 * Holds two untyped values in public, mutable fields set at construction.
 */
package app.gallery;

public class Pair {
    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
    public Object second;
    public Object first;
}
