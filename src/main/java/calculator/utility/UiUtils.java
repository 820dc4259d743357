package calculator.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

import model.VaultFile;

import timber.log.Timber;

/**
 * Static helpers for screens: toasts, text fields, system UI.
 */
public abstract class UiUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Never returns null, even when the field has no Editable.
     */
    public static String getText(EditText editText) {
        final Editable editable = editText.getText();
        return editable == null ? "" : editable.toString();
    }

    /**
     * The current time in the given SimpleDateFormat pattern.
     */
    public static String formatDate(String format) {
        return new SimpleDateFormat(format, Locale.getDefault())
                .format(Calendar.getInstance().getTime());
    }

    public static void showKeyboard(Context context, View view) {
        final InputMethodManager inputMethodManager = ContextCompat.getSystemService(context, InputMethodManager.class);
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        final InputMethodManager inputMethodManager = ContextCompat.getSystemService(context, InputMethodManager.class);
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isValidFileName(String filename) {
        final Matcher matcher = StorageUtils.illegalFileNamePattern.matcher(filename);
        //noinspection RedundantIfStatement
        if (matcher.find() || ".".equals(filename) || "..".equals(filename)) {
            return false;
        }
        return true;
    }

    public static boolean isSdkAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * Exact match only. Use isSdkAtLeast for "this level or newer".
     */
    public static boolean isSdkVersion(int apiLevel) {
        return Build.VERSION.SDK_INT == apiLevel;
    }

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * 0 when the platform has no such dimension or it cannot be read.
     */
    public static int getStatusBarHeight(Context context) {
        try {
            final int resourceId = context.getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the resource does not exist.
            if (resourceId > 0) {
                return context.getResources().getDimensionPixelSize(resourceId);
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as
     * anything other than "#RRGGBB" or "#AARRGGBB".
     */
    public static void setStatusBarColor(Activity activity, String hexColor) {
        activity.getWindow().setStatusBarColor(Color.parseColor(hexColor));
    }

    public static void setNavigationBarColor(Activity activity, String hexColor) {
        activity.getWindow().setNavigationBarColor(Color.parseColor(hexColor));
    }

    /**
     * The colour of the bar behind the status icons, over the screen's own background.
     */
    public static void setBackgroundColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * minutes and seconds are totals, so the larger units are subtracted out. For example,
     * 3,725,000 ms gives "01:02:05", and 125,000 ms gives "02:05". The negative flag only adds the
     * sign.
     */
    public static String formatDuration(long millis, boolean negative) {
        final long hours = TimeUnit.MILLISECONDS.toHours(millis);
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        final String negativeSign = negative ? "-" : "";

        if (hours > 0) {
            return String.format(
                    Locale.getDefault(),
                    "%s%02d:%02d:%02d",
                    negativeSign,
                    hours,
                    minutes - TimeUnit.HOURS.toMinutes(hours),
                    seconds - TimeUnit.MINUTES.toSeconds(minutes)
            );
        }

        return String.format(
                Locale.getDefault(),
                "%s%02d:%02d",
                negativeSign,
                minutes,
                seconds - TimeUnit.MINUTES.toSeconds(minutes)
        );
    }

    /**
     * The builder's type and title are set here on the calling thread. The Uris are added later in
     * the background task; directories are replaced by the files under them.
     */
    public static void shareFiles(AppCompatActivity activity, List fileList) {
        final AlertDialog progressDialog = new MaterialAlertDialogBuilder(activity)
                .setView(new ProgressBar(activity))
                .setCancelable(false)
                .create();
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        progressDialog.show();

        final AtomicInteger fileCount = new AtomicInteger();
        final ShareCompat.IntentBuilder shareBuilder = new ShareCompat.IntentBuilder(activity)
                .setType(StorageUtils.getMimeTypeForFiles(fileList))
                .setChooserTitle("Share");

        Single.fromCallable(() -> addFilesToShare(fileList, fileCount, shareBuilder, activity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> finishShare(progressDialog, fileCount, activity, result),
                        throwable -> handleShareError(progressDialog, activity, throwable));
    }

    /**
     * count holds the expanded total; that total, not the number of selected items, is what
     * finishShare checks against the 100-file limit.
     */
    private static ShareCompat.IntentBuilder addFilesToShare(List fileList,
                                                             AtomicInteger count,
                                                             ShareCompat.IntentBuilder builder,
                                                             AppCompatActivity activity) {
        List<File> files = Lists.newArrayList();
        for (VaultFile item : (List<VaultFile>) fileList) {
            File file = new File(item.path);
            if (file.isDirectory()) {
                Iterables.addAll(files, Iterables.filter(Files.fileTraverser().depthFirstPreOrder(file), File::isFile));
            } else {
                files.add(file);
            }
        }
        count.set(files.size());
        // Below API 19 a plain file Uri is attached; otherwise StorageUtils.getUriForFile supplies
        // it.
        final boolean sdkAtLeast = isSdkAtLeast(19);
        for (File file : files) {
            builder.addStream(sdkAtLeast ? StorageUtils.getUriForFile(activity, file) : Uri.fromFile(file));
        }
        Timber.d("Sharing total : %s files", files.size());
        return builder;
    }

    /**
     * The dialog is dismissed first on every path. Zero files and more than 100 files each show a
     * toast instead of starting the chooser.
     */
    private static void finishShare(AlertDialog progressDialog,
                                    AtomicInteger count,
                                    AppCompatActivity activity,
                                    ShareCompat.IntentBuilder builder) {
        progressDialog.dismiss();
        if (count.get() <= 0) {
            showToast(activity, "No files to share");
        } else if (count.get() <= 100) {
            final Intent intent = builder.createChooserIntent();
            intent.putExtra("isFromSelf", true);
            activity.startActivity(intent);
        } else {
            showToast(activity, "Sorry you cannot share more than 100 file at once");
        }
    }

    private static void handleShareError(AlertDialog progressDialog,
                                         AppCompatActivity activity,
                                         Throwable throwable) {
        Timber.e(throwable);
        progressDialog.dismiss();
        showToast(activity, "Error please try again later");
    }
}
