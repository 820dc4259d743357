/*
 * Builds and shows the app's Material dialogs: confirmations, a file details list, the reset-mail
 * prompt, the hint and website forms, a welcome notice and the in-app review. Results go back
 * through Consumer callbacks or straight into PrefUtils keys. Dialogs whose positive button must
 * wait use countDown, which is started from the show listener once the button exists and disposed
 * from the dismiss listener. Every shown dialog is handed to LeakHelper right after showing.
 */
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
import java.util.function.IntFunction;
import app.binding.LinearTextBinding;
import calculator.other.LeakHelper;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import rx.RxUtils;
import android.graphics.BitmapFactory;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import adapters.RecyclerAdapter;
import app.gallery.Pair;
import com.google.common.collect.Lists;
import databinding.DetailItemBinding;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import model.MediaType;
import model.VaultFile;
import android.net.Uri;
import androidx.core.util.PatternsCompat;
import databinding.CheckableItemBinding;
import databinding.TextInputFormBinding;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;









/**
 * Static helpers that build and show the app's dialogs. Shown dialogs are dismissed when their
 * activity is destroyed.
 */
public abstract class DialogUtils {

    /**
     * Puts the title into the smaller subtitle view and the message into the main text. The
     * subtitle is hidden for a null or empty title. The builder is returned so that callers can
     * add buttons before showing.
     */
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
                    // The consumer may be null. Closing the dialog with back or an outside touch
                    // presses neither button, so the consumer then gets nothing.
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
                // getButton only returns the button once the dialog is shown, which is why the
                // countdown starts inside the show listener.
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setText(title + "(" + value + ")");
                // With the first tick after 1 s and 5 ticks, the label goes from Delete All(5)
                // through (4) to (0), one second apart. At 5 s the button is enabled and reads
                // Delete All.
                Disposable disposable = countDown(positive, 1, value, left -> title + "(" + left + ")", title);
                // Disposing on dismiss stops later ticks from changing the button of a closed
                // dialog.
                dialog.setOnDismissListener(dialog2 -> RxUtils.dispose(disposable));
            });
        }
        dialog.show();
        LeakHelper.dismissDialogOnDestroy(activity, dialog);
    }

    /**
     * With clear set, DELETE stays disabled for a 3 second countdown. The consumer gets true for
     * DELETE and false for CANCEL.
     */
    public static void showConfirmDialog(FragmentActivity caller, String title, final boolean clear, Consumer<Boolean> consumer) {
        LinearTextBinding vb = LinearTextBinding.inflate(caller.getLayoutInflater());
        vb.subtitleText.setText("DELETE");
        vb.titleText.setText(title);
        // Both buttons call the consumer without a null check, so it must not be null here.
        AlertDialog dialog = new MaterialAlertDialogBuilder(caller).setView(vb.getRoot())
                .setPositiveButton("DELETE" + (clear ? "(3)" : ""),
                        (dialog1, which) -> consumer.accept(Boolean.TRUE))
                .setNegativeButton("CANCEL",
                        (dialog2, which) -> consumer.accept(Boolean.FALSE)).create();
        if (clear) {
            dialog.setOnShowListener(dialog22 -> {
                // Here the countdown starts at 0 s with 4 ticks. The label reads DELETE(3) at
                // once, then (2) and (1) a second apart, and at 3 s it shows (0) and immediately
                // becomes an enabled DELETE.
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The show listener runs after show() returns, so the countdown is released here.
                Disposable disposable = countDown(positive, 0, 4, left -> "DELETE(" + left + ")", "DELETE");
                dialog.setOnDismissListener(dialog2 -> RxUtils.dispose(disposable));
            });
        }
        dialog.show();
        LeakHelper.dismissDialogOnDestroy(caller, dialog);
    }

    public static void showDetails(FragmentActivity activity, VaultFile item) {
        // Each Pair becomes one detail_item row, with its first value as the key and its second as
        // the value.
        RecyclerAdapter<Pair> adapter = RecyclerAdapter.create(activity, buildFileDetails(item, activity), R.layout.detail_item, (view, pair, position) -> {
            DetailItemBinding binding = DetailItemBinding.bind(view);
            binding.keyText.setText((CharSequence) pair.first);
            binding.valueText.setText((CharSequence) pair.second);
        });
        // The dialog body is a RecyclerView built in code, laid out as a vertical list by
        // LinearLayoutManager.
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        LeakHelper.dismissDialogOnDestroy(activity, new MaterialAlertDialogBuilder(activity).setTitle("Details")
                .setView(recyclerView)
                .setPositiveButton("Ok", null)
                .show());
    }

    private static List<Pair> buildFileDetails(VaultFile fileItem, android.content.Context context) {

        // Show paths inside the private locker folder as "Vault"
        final String secureFolderSuffix = "/locker" + 1762;
        final String secureFolderPath = context.getFilesDir().getAbsolutePath() + secureFolderSuffix;
        // Only the part of the path that matches the prefix is replaced, and the rest of the path
        // is kept.
        final String readablePath = fileItem.path.replace(secureFolderPath, "Vault");
        final File file = new File(fileItem.path);

        final List<Pair> detailList = Lists.newArrayList();
        detailList.add(new Pair("Filename", fileItem.name));
        detailList.add(new Pair("File Path", readablePath));

        // Folders show a count of files; files show their size.
        final String[] children = file.list();
        final String sizeText = file.isDirectory()
                ? String.format("Total %s files", children == null ? 0 : children.length)
                : StorageUtils.formatSize(file.length());
        detailList.add(new Pair("Size", sizeText));
        // The time comes from lastModified and is written on a 12-hour clock with an AM/PM marker
        // in the default locale.
        detailList.add(new Pair("Created time", new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", Locale.getDefault())
                .format(new Date(file.lastModified()))));

        // The dimension row is added only for photos whose header can be read.
        final String imageDimensions = getImageDimensions(fileItem.path);
        if (imageDimensions != null) {
            detailList.add(new Pair("Picture Dimension", imageDimensions));
        }
        return detailList;
    }

    /**
     * Returns null for non-photos, unreadable files and any exception.
     */
    private static String getImageDimensions(String filePath) {
        try {
            if (StorageUtils.getFileType(filePath) == MediaType.PHOTO) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the image header into outWidth and outHeight, without allocating
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);

                // A failed decode leaves outWidth and outHeight at -1, so only a readable header
                // gives a result such as 1920x1080.
                if (options.outWidth > 0 && options.outHeight > 0) {
                    return String.format("%sx%s", options.outWidth, options.outHeight);
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    private static final String MAIL_ENDPOINT = "/sendmail.php?email=";
    private static final String MAIL_PASSWORD_PARAM = "&password=";

    public static String getMailEndpoint() {
        // The endpoint is a relative path, so the host it is appended to must end with a slash, as
        // the default host does.
        return "mail" + MAIL_ENDPOINT;
    }

    /**
     * Asks before mailing the reset code to the address. The mail server is the one the "mailHost"
     * preference names (a stand-in on this machine), else the app's own.
     */
    public static void showSendMailDialog(AppCompatActivity activity, String newEmail, String password, Consumer<Boolean> consumer) {
        String mailId = "Password reset code will be sent to your following email id.\n\n" + newEmail;
        String host = PrefUtils.getString("mailHost", "http://www.mailhost.example/");
        String path = getMailEndpoint();
        // query values are encoded so that characters like '&' or '+' survive the request
        String url = host + path + Uri.encode(newEmail) + MAIL_PASSWORD_PARAM + Uri.encode(password);
        // The dialog is not cancelable, so it closes only through SEND or CANCEL.
        LeakHelper.dismissDialogOnDestroy(activity, createConfirmDialog(activity, "Send Mail", mailId).setCancelable(false)
                .setPositiveButton("SEND", (dialog, which) -> {
                    // Without a network only a toast appears and the consumer is not called. With
                    // a network, the consumer is passed on to sendMail.
                    if (UiUtils.isNetworkAvailable())
                        UiUtils.sendMail(activity, url, consumer);
                    else
                        UiUtils.showToast(activity, "Please check your internet");
                }).setNegativeButton("CANCEL", (dialog, which) -> {
                    if (consumer != null)
                        consumer.accept(Boolean.FALSE);
                }).show());
    }

    /**
     * The passcode hint; with forgetHint it offers "don't show again" ("forgetHintNew").
     */
    public static void showHintDialog(AppCompatActivity activity, boolean forgetHint, Consumer<Boolean> consumer) {
        CheckableItemBinding vb = CheckableItemBinding.inflate(activity.getLayoutInflater());
        // The checkbox and its label appear only with forgetHint. Without it the dialog shows just
        // the hint and its button.
        vb.checkBox.setVisibility(forgetHint ? View.VISIBLE : View.GONE);
        vb.titleText.setVisibility(forgetHint ? View.VISIBLE : View.GONE);
        vb.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each toggle is saved immediately, because the button press below never reads the
            // box.
            PrefUtils.putBoolean("forgetHintNew", isChecked);
        });
        // Tapping the label flips the box, which runs the listener above and saves the new state.
        vb.titleText.setOnClickListener(v -> vb.checkBox.setChecked(!vb.checkBox.isChecked()));
        AlertDialog dialog = new MaterialAlertDialogBuilder(activity).setCancelable(false)
                .setView(vb.getRoot())
                .show();
        // The dialog is not cancelable, so this button is its only way out. It stores false under
        // showHinttNew before reporting true.
        vb.button.setOnClickListener(v -> {
            PrefUtils.putBoolean("showHinttNew", false);
            dialog.dismiss();
            if (consumer != null)
                consumer.accept(Boolean.TRUE);
        });
        LeakHelper.dismissDialogOnDestroy(activity, dialog);
    }

    /**
     * Asks for the website the face-down action opens: saved under "URL_Name" with the action
     * under "selectedPos", then the consumer gets true.
     */
    public static void showWebsiteDialog(AppCompatActivity activity, int pos, Consumer<Boolean> consumer) {
        TextInputFormBinding vb = TextInputFormBinding.inflate(activity.getLayoutInflater());
        vb.inputLayout.setHint("Website");
        vb.editText.setInputType(android.text.InputType.TYPE_TEXT_VARIATION_URI);
        vb.editText.setText(PrefUtils.getString("URL_Name", ""));
        AlertDialog dialog = new MaterialAlertDialogBuilder(activity).setTitle("Open website")
                .setView(vb.getRoot())
                .setPositiveButton("Ok", null)
                .setNegativeButton("Cancel", null)
                .show();
        // Setting the positive button's listener after show keeps the dialog open on invalid
        // input, since the builder's own listener would always dismiss it. getButton returns null
        // before show.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String url = UiUtils.getText(vb.editText).trim();
            if (!PatternsCompat.WEB_URL.matcher(url).matches()) {
                vb.inputLayout.setError("Please enter valid url");
                return;
            }
            PrefUtils.putString("URL_Name", url.contains("://") ? url : "http://" + url);
            PrefUtils.putInt("selectedPos", pos);
            dialog.dismiss();
            // The consumer is called without a null check and must not be null.
            consumer.accept(Boolean.TRUE);
        });
        LeakHelper.dismissDialogOnDestroy(activity, dialog);
    }

    /**
     * Ok stays disabled for a 5 second countdown. Once shown, it is not offered again after an
     * import.
     */
    public static void showInfoDialog(AppCompatActivity activity) {
        final int value = 5;
        final String title = "Ok Got it(%s)";
        AlertDialog dialog = new MaterialAlertDialogBuilder(activity)
                .setTitle("Welcome! Read carefully.")
                .setMessage(activity.getString(R.string.vault_welcome_message))
                .setCancelable(false)
                .setPositiveButton(String.format(title, value), null)
                .create();
        // The label counts down from Ok Got it(5) to (0), one second apart, and turns into an
        // enabled Ok Got it at 5 s. Since the dialog is not cancelable, only Ok closes it.
        dialog.setOnShowListener(dialog1 -> {
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Disposable disposable = countDown(positive, 1, value, left -> String.format(title, left), "Ok Got it");
            dialog.setOnDismissListener(dialog2 -> RxUtils.dispose(disposable));
        });
        dialog.show();
        LeakHelper.dismissDialogOnDestroy(activity, dialog);
        // The flag is written as soon as the dialog is shown, whether or not Ok is ever pressed.
        PrefUtils.putBoolean("showInfoDialog", false);
    }

    /**
     * The Play in-app review; nothing shows when it cannot be had.
     */
    public static void showRateDialog(AppCompatActivity activity) {
        final ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
            // A failed request is ignored, so neither the caller nor the user hears of it.
            if (task.isSuccessful()) {
                reviewManager.launchReviewFlow(activity, task.getResult());
            }
        });
    }

    /**
     * Keeps the button disabled for a countdown of one tick a second, the first after
     * firstTickSeconds: each tick shows label(seconds left); at the end it shows doneText and is
     * enabled again.
     */
    private static Disposable countDown(Button button, long firstTickSeconds, int ticks, IntFunction<String> label, String doneText) {
        // The button is disabled before the first tick arrives, including while waiting out
        // firstTickSeconds.
        button.setEnabled(false);
        // Tick n, counting from 0, arrives at firstTickSeconds + n seconds, and the label gets
        // ticks - (n + 1). With 1 and 5, the labels 4 down to 0 appear at 1 to 5 s. take(ticks)
        // then ends the stream, and doOnComplete enables the button with doneText on the main
        // thread.
        return Observable.interval(firstTickSeconds, 1, TimeUnit.SECONDS).take(ticks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    button.setEnabled(true);
                    button.setText(doneText);
                })
                .subscribe(tick -> button.setText(label.apply((int) (ticks - (tick + 1)))));
    }
}
