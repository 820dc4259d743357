/*
 * visible is true when selection mode starts and false when it ends.
 */
package listener;

/**
 * Host of adapters.FileAdapter: selection mode started or ended.
 */
public interface SelectionModeListener {
    void onSelectionModeChanged(boolean visible);
}
