package calculator.utility;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Dialogs of the program's screens.
 */
public abstract class DialogUtils {

    /**
     * A Material dialog with the title and message; the caller adds the buttons and shows it.
     */
    public static AlertDialog.Builder buildDialog(Context context, String title, String message) {
        return new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message);
    }
}
