/*
 * Holds one public, mutable static int identifier; nothing here reads or assigns it.
 */
package resources;

public abstract class ResourceIds {
    public static int resId = 2131951645;
}
