/*
 * A plain mutable holder; nothing here keeps index, percent or bytesDone within their totals.
 */
package model;

/**
 * Progress of an export: the file being copied (index of total) and its bytes.
 */
public class RestoreProgress {
    public int total;
    public int index;
    public int percent;
    public long bytesDone;
    public long totalBytes;
    public String doneText;
    public String totalText;
}
