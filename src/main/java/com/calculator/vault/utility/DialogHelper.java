/*
 * Builds and shows the app's Material dialogs as static helpers: info, welcome, permission,
 * details, hint, mail, cache, data and delete prompts, plus the in-app review flow. Most dialogs
 * report the user's choice through a Callback with TRUE or FALSE and are passed to
 * LifecycleHelper.showSafely. Several confirm buttons are disabled behind an Rx countdown. The
 * countdown runs on an io scheduler, updates the label on the main thread, re-enables the button
 * on completion and is disposed when the dialog is dismissed. Some choices are also written to
 * Prefs flags.
 */
package com.calculator.vault.utility;

import app.binding.CheckableItemBinding;
import binding.DetailItemBinding;
import app.binding.LinearRecyclerBinding;
import app.binding.LinearTextBinding;

import app.gallery.Pair;

import rx.RxUtils;

import callback.Callback;

import lifecycle.LifecycleHelper;

import res.DrawableIds;
import res.LayoutIds;
import res.StringRes;

import files.FileItem;

import adapter.SimpleListAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public abstract class DialogHelper {
    /**
     * Together these form the mail query. getMailEndpoint yields "mail/sendmail.php?email=", and
     * the encoded address, the password parameter and the encoded password are appended to it.
     */
    private static final String MAIL_ENDPOINT = "/sendmail.php?email=";
    private static final String MAIL_PASSWORD_PARAM = "&password=";

    /**
     * Returns an unshown, non-cancelable dialog whose window background is transparent, so only
     * the inflated layout is visible and the back key does not close it.
     */
    public static AlertDialog createTransparentDialog(Context context) {
        View contentView = CommonUtils.inflateView(context, LayoutIds.transparent_dialog);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context)
                .setView(contentView)
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public static String getMailEndpoint() {
        return "mail" + MAIL_ENDPOINT;
    }

    public static String getSendMailPath() {
        return MAIL_ENDPOINT;
    }

    public static String getPasswordParam() {
        return MAIL_PASSWORD_PARAM;
    }

    /**
     * The title goes into subtitleText and the message into titleText. A null or empty title hides
     * the subtitle. A builder is returned so callers can add buttons before showing.
     */
    public static MaterialAlertDialogBuilder createInfoDialog(Context context, String title, String message) {
        LinearTextBinding vb = LinearTextBinding.inflate(LayoutInflater.from(context));
        vb.subtitleText.setText(title);
        vb.titleText.setText(message);
        vb.subtitleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return new MaterialAlertDialogBuilder(context).setView(vb.getRoot());
    }

    /**
     * The review flow runs in two asynchronous steps: the request here, then launchReview.
     * launchReview goes on only if the request succeeded, so failures end silently.
     */
    static void requestReview(Activity activity) {
        final ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> launchReview(reviewManager, activity, task));
    }

    public static void showWelcomeDialog(AppCompatActivity activity) {
        AlertDialog dialog = new MaterialAlertDialogBuilder(activity)
                .setIcon(DrawableIds.welcome_icon)
                .setTitle("Welcome! Read carefully.")
                .setMessage(activity.getString(StringRes.welcome_message))
                .setCancelable(false)
                .setPositiveButton(String.format("Ok Got it(%s)", 5), null)
                .create();
        // The positive button starts disabled and labelled "Ok Got it(5)". The interval emits 0 to
        // 4 one second apart, so the label reads 4, 3, 2, 1, 0. After about five seconds it
        // becomes "Ok Got it" and is enabled.
        dialog.setOnShowListener(dialog1 -> {
            int value = 5;
            String title = "Ok Got it(%s)";
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setEnabled(false);
            // countdown timer
            Disposable disposable = Observable.interval(1, TimeUnit.SECONDS).take(value)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> {
                        positive.setEnabled(true);
                        positive.setText("Ok Got it");
                    })
                    .subscribe(aLong -> positive.setText(String.format(title, value - (aLong + 1))));
            // Disposing on dismiss stops the timer from touching a button that is no longer shown.
            dialog.setOnDismissListener(dialog2 -> RxUtils.dispose(disposable));
        });
        dialog.show();
        LifecycleHelper.showSafely(activity, dialog);
        // The flag is cleared as soon as the dialog is shown, not when the user confirms it.
        Prefs.putBoolean("showInfoDialog", false);
    }

    private static void launchReview(ReviewManager reviewManager, Activity activity, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            final ReviewInfo reviewInfo = task.getResult();
            // The completion result is ignored, because the review flow gives no outcome to act
            // on.
            reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(DialogHelper::onTaskComplete);
        }
    }

    public static void showRateDialog(AppCompatActivity activity) {
        DialogHelper.requestReview(activity);
    }

    private static void onTaskComplete(Task<Void> task) {
        // nothing to do once the flow has finished
    }

    /**
     * OK reports TRUE and CANCEL reports FALSE, and a null consumer is allowed. The dialog stays
     * cancelable, so dismissing it with back or an outside touch reports nothing.
     */
    public static void showPermissionWarning(AppCompatActivity activity, Callback consumer) {
        LifecycleHelper.showSafely(activity, new MaterialAlertDialogBuilder(activity).setTitle("Permission warning")
                .setMessage("App needs allow permission to able to access files. Otherwise app will not work.")
                .setPositiveButton("OK", (dialog, which) -> {
                    if (consumer != null)
                        consumer.onResult(Boolean.TRUE);
                })
                .setNegativeButton("CANCEL", (dialog, which) -> {
                    if (consumer != null)
                        consumer.onResult(Boolean.FALSE);
                }).show());
    }

    public static void showDetailsDialog(AppCompatActivity activity, FileItem item) {
        // Each detail entry is expected to be a Pair whose first and second values are
        // CharSequences. They are shown as key and value rows in a vertical list.
        SimpleListAdapter adapter = SimpleListAdapter.create(activity, CommonUtils.buildFileDetails(item, activity), LayoutIds.detail_item, (view, entry, position) -> {
            DetailItemBinding binding = DetailItemBinding.bind(view);
            Pair pair = (Pair) entry;
            binding.keyText.setText((CharSequence) pair.first);
            binding.valueText.setText((CharSequence) pair.second);
        });
        LinearRecyclerBinding recyclerViewBinding = LinearRecyclerBinding.inflate(activity.getLayoutInflater());
        recyclerViewBinding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerViewBinding.recyclerView.setAdapter(adapter);
        // The list sits in a Details dialog whose Ok button only closes it.
        LifecycleHelper.showSafely(activity, new MaterialAlertDialogBuilder(activity).setTitle("Details")
                       .setView(recyclerViewBinding.getRoot())
                       .setPositiveButton("Ok", null)
                       .show());
    }

    /**
     * The dialog is not cancelable, so only its button closes it. That button writes showHinttNew
     * as false, dismisses the dialog and reports TRUE. The opt-out checkbox and its label appear
     * only when forgetHint is set.
     */
    public static void showHintDialog(AppCompatActivity activity, boolean forgetHint, Callback consumer) {
        CheckableItemBinding vb = CheckableItemBinding.inflate(activity.getLayoutInflater());
        vb.checkBox.setVisibility(forgetHint ? View.VISIBLE : View.GONE);
        vb.titleText.setVisibility(forgetHint ? View.VISIBLE : View.GONE);
        // Every toggle writes forgetHintNew immediately, so the stored value follows the last
        // check state even if the button is never pressed.
        vb.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // put pref
            Prefs.putBoolean("forgetHintNew", isChecked);
        });
        // Tapping the label toggles the checkbox, which in turn fires the listener above.
        vb.titleText.setOnClickListener(v -> vb.checkBox.setChecked(!vb.checkBox.isChecked()));
        AlertDialog dialog = new MaterialAlertDialogBuilder(activity).setCancelable(false)
                .setView(vb.getRoot())
                .show();
        vb.button.setOnClickListener(v -> {
            Prefs.putBoolean("showHinttNew", false);
            dialog.dismiss();
            if (consumer != null)
                consumer.onResult(Boolean.TRUE);
        });
        LifecycleHelper.showSafely(activity, dialog);
    }

    public static void showSendMailDialog(AppCompatActivity activity, String newEmail, String password, Callback consumer) {
        String mailId = "Password reset code will be sent to your following email id.\n\n" + newEmail;
        String host = "http://www.mailhost.example/";
        String path = getMailEndpoint();
        // query values are encoded so that characters like '&' or '+' survive the request
        String url = host + path + Uri.encode(newEmail) + MAIL_PASSWORD_PARAM + Uri.encode(password);
        LifecycleHelper.showSafely(activity, createInfoDialog(activity, "Send Mail", mailId).setCancelable(false)
                .setPositiveButton("SEND", (dialog, which) -> {
                    // Without a network only a toast is shown and the consumer is not called,
                    // while the SEND button still closes the dialog.
                    if (CommonUtils.isNetworkAvailable())
                        CommonUtils.sendMail(activity, url, consumer);
                    else
                        CommonUtils.showToast(activity, "Please check your internet");
                }).setNegativeButton("CANCEL", (dialog, which) -> {
                    if (consumer != null)
                        consumer.onResult(Boolean.FALSE);
                }).show());
    }

    public static void showClearCacheConfirm(AppCompatActivity activity, Callback consumer) {
        // CLEAR reports TRUE and CANCEL reports FALSE, and the clearing itself is left to the
        // consumer.
        LifecycleHelper.showSafely(activity, new MaterialAlertDialogBuilder(activity).setMessage("Clear application cache?")
                .setPositiveButton("CLEAR", (dialog, which) -> {
                    if (consumer != null)
                        consumer.onResult(Boolean.TRUE);
                })
                .setNegativeButton("CANCEL", (dialog, which) -> {
                    if (consumer != null)
                        consumer.onResult(Boolean.FALSE);
                }).show());
    }

    /**
     * appData chooses between wiping all app data and clearing the cache. Only the data path gets
     * the five-second countdown on its button, while the cache path clears at once when confirmed.
     */
    public static void showClearDataDialog(AppCompatActivity activity, boolean appData) {
        int value = 5;
        String homeText = "Application will quit";
        String title = appData ? "Delete All" : "Clear Cache";
        String message = appData ? activity.getString(StringRes.clear_data_message) : "Are you sure you want to delete application Cache?";
        AlertDialog dialog = createInfoDialog(activity, String.format("Clear Application %s", appData ? "Data" : "Cache"), message)
                .setPositiveButton(title, (dialog1, which) -> {
                    if (appData) {
                        // The three toasts are queued and shown one after another. clearAppData
                        // then runs after 3 * 2000 = 6000 ms, on a timer whose disposable is not
                        // kept or tracked.
                        CommonUtils.showToast(activity, homeText + " in 3 sec");
                        CommonUtils.showToast(activity, homeText + " in 2 sec");
                        CommonUtils.showToast(activity, homeText + " in 1 sec");
                        RxUtils.runAfter(3 * 2000, aLong -> CommonUtils.clearAppData(activity));
                    } else
                        CacheUtils.clearCache(activity);
                })
                .setNegativeButton("Cancel", null).create();
        if (appData) {
            dialog.setOnShowListener(dialog1 -> {
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Works like the welcome countdown: "Delete All(5)" counts down to "Delete
                // All(0)", then the button is enabled as "Delete All".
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
        LifecycleHelper.showSafely(activity, dialog);
    }

    /**
     * The consumer must be non-null, since both button handlers call it directly. With clear set,
     * the DELETE button is held back for a three-second countdown.
     */
    public static void showDeleteDialog(FragmentActivity caller, String title, final boolean clear, Callback consumer) {
        LinearTextBinding vb = LinearTextBinding.inflate(caller.getLayoutInflater());
        vb.subtitleText.setText("DELETE");
        vb.titleText.setText(title);
        final AtomicReference<Disposable> disposableAtomicReference = new AtomicReference<>();
        AlertDialog dialog = new MaterialAlertDialogBuilder(caller).setView(vb.getRoot())
                .setPositiveButton("DELETE" + (clear ? "(3)" : ""),
                        (dialog1, which) -> consumer.onResult(Boolean.TRUE))
                .setNegativeButton("CANCEL",
                        (dialog2, which) -> consumer.onResult(Boolean.FALSE)).create();
        if (clear) {
            dialog.setOnShowListener(dialog22 -> {
                final int value = 4;
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The initial delay of 0 makes the first tick immediate. take(4) emits 0 to 3, so
                // the label shows 3, 2, 1, 0 over three seconds, then DELETE is enabled.
                positive.setEnabled(false);
                // countdown timer
                Disposable disposable = Observable.interval(0L, 1, TimeUnit.SECONDS).take(value)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(() -> {
                            positive.setEnabled(true);
                            positive.setText("DELETE");
                        })
                        .subscribe(aLong -> positive.setText("DELETE" + "(" + (3 - aLong) + ")"));
                // The reference lets the disposable created inside this listener be read from
                // outside it.
                disposableAtomicReference.set(disposable);
                dialog.setOnDismissListener(dialog2 -> RxUtils.dispose(disposable));
            });
        }
        dialog.show();
        LifecycleHelper.showSafelyWithDisposable(caller, dialog, disposableAtomicReference.get());
    }
}
