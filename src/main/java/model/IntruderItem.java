/*
 * An immutable record of one intruder photo: the file path, the time as a string, and the app
 * name.
 */
package model;

/**
 * One intruder selfie: the photo file, when it was taken and the app that was being opened.
 */
public class IntruderItem {
    public final String path;
    public final String time;
    public final String appName;

    public IntruderItem(String path, String time, String appName) {
        this.path = path;
        this.time = time;
        this.appName = appName;
    }
}
