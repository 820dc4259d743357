package transfer;

/**
 * Progress of a copy: which file of how many, and the bytes of the current file.
 */
public class RestoreProgress {
    public int count;
    public int index;
    public int percent;
    public long bytesDone;
    public long totalBytes;
    public String doneSize;
    public String totalSize;
}
