package calculator.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;

import com.calculator.vault.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.concurrent.TimeUnit;

import app.binding.LinearTextBinding;

import calculator.other.LeakHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import rx.RxUtils;

/**
 * Static helpers that build and show the app's dialogs. Shown dialogs are dismissed when their
 * activity is destroyed.
 */
public abstract class DialogUtils {

    public static MaterialAlertDialogBuilder createConfirmDialog(Context context, String title, String message) {
        LinearTextBinding vb = LinearTextBinding.inflate(LayoutInflater.from(context));
        vb.subtitleText.setText(title);
        vb.titleText.setText(message);
        vb.subtitleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return new MaterialAlertDialogBuilder(context).setView(vb.getRoot());
    }

    public static void showClearCacheDialog(AppCompatActivity activity, Consumer<Boolean> consumer) {
        LeakHelper.dismissDialogOnDestroy(activity, new MaterialAlertDialogBuilder(activity).setMessage("Clear application cache?")
                .setPositiveButton("CLEAR", (dialog, which) -> {
                    if (consumer != null)
                        consumer.accept(Boolean.TRUE);
                })
                .setNegativeButton("CANCEL", (dialog, which) -> {
                    if (consumer != null)
                        consumer.accept(Boolean.FALSE);
                }).show());
    }

    /**
     * For app data the delete button stays disabled for a 5 second countdown, and the data is
     * cleared 6 seconds after it is pressed, while three toasts count down.
     */
    public static void showClearDataDialog(AppCompatActivity activity, boolean appData) {
        int value = 5;
        String homeText = "Application will quit";
        String title = appData ? "Delete All" : "Clear Cache";
        String message = appData ? activity.getString(R.string.clear_data_message) : "Are you sure you want to delete application Cache?";
        AlertDialog dialog = createConfirmDialog(activity, String.format("Clear Application %s", appData ? "Data" : "Cache"), message)
                .setPositiveButton(title, (dialog1, which) -> {
                    if (appData) {
                        UiUtils.showToast(activity, homeText + " in 3 sec");
                        UiUtils.showToast(activity, homeText + " in 2 sec");
                        UiUtils.showToast(activity, homeText + " in 1 sec");
                        RxUtils.delay(3 * 2000, done -> UiUtils.clearAppData(activity));
                    } else
                        StorageUtils.clearCache(activity);
                })
                .setNegativeButton("Cancel", null).create();
        if (appData) {
            dialog.setOnShowListener(dialog1 -> {
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setText(title + "(" + value + ")");
                positive.setEnabled(false);
                // countdown timer
                Disposable disposable = Observable.interval(1, TimeUnit.SECONDS).take(value)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(() -> {
                            positive.setEnabled(true);
                            positive.setText(title);
                        })
                        .subscribe(aLong -> positive.setText(title + "(" + (value - (aLong + 1)) + ")"));
                dialog.setOnDismissListener(dialog2 -> RxUtils.dispose(disposable));
            });
        }
        dialog.show();
        LeakHelper.dismissDialogOnDestroy(activity, dialog);
    }
}
