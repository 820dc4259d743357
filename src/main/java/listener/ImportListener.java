package listener;

import model.ImportState;
import model.ImportTask;

/**
 * Implemented by the host of an import or delete dialog.
 */
public interface ImportListener {
    void onImportStateChanged(ImportTask task, ImportState state);
}
