/*
 * Static helpers that the vault screens call directly: toasts, keyboard, window and status-bar
 * colors, SDK checks, opening and sharing files, file details, permissions and formatting. Two
 * flows run off the main thread through TaskRunner and RxUtils.createTask, each pairing a worker
 * lambda with a result handler and an error handler. sendMail fetches a URL and reports through
 * Callback. shareFiles expands the selection into a ShareCompat chooser behind a progress dialog.
 * The only shared state is the Vibrator captured when the class loads, and many helpers catch
 * exceptions and fall back to a toast, a log entry, null, zero, an empty list or a default.
 */
package com.calculator.vault.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import model.FileItem;

import rx.RxUtils;

import task.TaskRunner;

import app.gallery.Pair;

import callback.Callback;

import media.MediaType;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;

import com.calculator.vault.other.MyApplication;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public abstract class CommonUtils {

    /**
     * Captured once when the class is first loaded, using the context from
     * MyApplication.getContext, so that context must exist by then; it may be null, which vibrate
     * checks before use.
     */
    private static final Vibrator vibrator = ContextCompat.getSystemService(MyApplication.getContext(), Vibrator.class);

    /**
     * Reads the whole response body of the URL into a String; it runs on the worker thread for
     * sendMail, so any IOException reaches notifyConnectionFailure.
     */
    private static String fetchUrlContent(String url) throws IOException {
        return IOUtils.toString(new URL(url));
    }

    /**
     * Success path of sendMail: the server's response text itself is shown as the short toast,
     * then a non-null callback receives true.
     */
    private static void notifySuccess(AppCompatActivity activity,
                                      Callback callback,
                                      String response) {
        CommonUtils.showToast(activity, response);
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Failure path of sendMail: the throwable is neither logged nor shown; the user sees a fixed
     * message and a non-null callback receives false.
     */
    private static void notifyConnectionFailure(AppCompatActivity activity,
                                                Callback callback,
                                                Throwable throwable) {
        CommonUtils.showLongToast(activity, "Unable to reach Server! Check Internet Connection.");
        if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * Runs on the worker thread. Each directory is replaced by the files FileUtils.listFiles returns for it,
     * so count holds the expanded total. That total, not the number of selected items, is what
     * finishShare checks against the 100-file limit.
     */
    private static ShareCompat.IntentBuilder addFilesToShare(List fileList,
                                                             AtomicInteger count,
                                                             ShareCompat.IntentBuilder builder,
                                                             AppCompatActivity activity) {
        List files = Lists.newArrayList();
        for (FileItem item : (List<FileItem>) fileList) {
            File file = new File(item.path);
            if (file.isDirectory()) {
                // Null extensions with recursive true collect every file in every subfolder, so a
                // folder holding 3 files in a nested subfolder adds 3 entries and no entry for the
                // folder itself.
                files.addAll(org.apache.commons.io.FileUtils.listFiles(file, null, true));
            } else {
                files.add(file);
            }
        }
        // Stored for finishShare, which runs later in the result callback and reads this value
        // rather than counting the builder's streams.
        count.set(files.size());
        // From KITKAT on, each file goes through StorageUtils.getFileUri; below that, a plain file
        // Uri from Uri.fromFile is attached.
        final boolean sdkAtLeast = CommonUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT);
        for (File file : (List<File>) files) {
            builder.addStream(sdkAtLeast ? StorageUtils.getFileUri(activity, file) : Uri.fromFile(file));
        }
        Timber.d("Sharing total : %s files", files.size());
        return builder;
    }

    /**
     * Result handler of shareFiles, which dismisses the dialog before any branch. Example: two
     * selected folders of 60 files each give count 120, which exceeds 100 and shows the limit
     * toast instead of the chooser; a single empty folder gives 0 and the no-files toast.
     */
    private static void finishShare(AlertDialog progressDialog,
                                    AtomicInteger count,
                                    AppCompatActivity activity,
                                    ShareCompat.IntentBuilder builder,
                                    ShareCompat.IntentBuilder result) {
        progressDialog.dismiss();
        if (count.get() <= 0) {
            CommonUtils.showToast(activity, "No files to share");
        } else if (count.get() <= 100) {
            final Intent intent = builder.createChooserIntent();
            intent.putExtra("isFromSelf", true);
            activity.startActivity(intent);
        } else {
            CommonUtils.showToast(activity, "Sorry you cannot share more than 100 file at once");
        }
    }

    /**
     * Error handler of shareFiles: logs the throwable and dismisses the progress dialog so it does
     * not stay on screen.
     */
    private static void handleShareError(AlertDialog progressDialog,
                                        AppCompatActivity activity,
                                        Throwable throwable) {
        Timber.e(throwable);
        progressDialog.dismiss();
        CommonUtils.showToast(activity, "Error please try again later");
    }

    public static void openFile(FragmentActivity activity, String filePath) {
        try {
            // An unknown or empty extension yields a null MIME type, which is still passed to
            // setDataAndType.
            final String fileExtension = FilenameUtils.getExtension(filePath);
            final String mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(fileExtension);
            final Uri fileUri = StorageUtils.getFileUri(activity, new File(filePath));

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, mimeType);
            // The read grant lets the receiving viewer open the Uri returned by
            // StorageUtils.getFileUri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Any failure, including no installed app that can view this type, lands in the catch
            // and shows the unsupported-type toast.
            activity.startActivity(intent);
        } catch (Exception e) {
            CommonUtils.showToast(activity, "Unsupported file type");
        }
    }

    /**
     * Each removal is attempted on its own, so a view that throws, for example one not attached to
     * this WindowManager, is skipped and the rest are still removed; a null manager or array does
     * nothing.
     */
    public static void removeViews(WindowManager windowManager, View... views) {
        if (windowManager != null && views != null) {
            for (View view : views) {
                try {
                    windowManager.removeView(view);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Shows a toast at once, then loads mailApiUrl on a worker via TaskRunner; the request is only
     * a fetch of that URL, and its response or error goes to notifySuccess or
     * notifyConnectionFailure. callback may be null.
     */
    public static void sendMail(AppCompatActivity activity,
                                String mailApiUrl,
                                Callback callback) {
        CommonUtils.showLongToast(activity, "Sending mail...");
        TaskRunner.run(activity, RxUtils.createTask(() -> fetchUrlContent(mailApiUrl),
                result -> notifySuccess(activity, callback, (String) result),
                throwable -> notifyConnectionFailure(activity, callback, (Throwable) throwable)));
    }

    public static void setNavigationBarColorFromHex(AppCompatActivity activity,
                                                    String color) {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException otherwise; nothing here catches it.
        activity.getWindow().setNavigationBarColor(Color.parseColor(color));
    }

    public static void setStatusBarColor(AppCompatActivity activity,
                                         int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setStatusBarColorFromHex(AppCompatActivity activity,
                                               String hexColor) {
        activity.getWindow().setStatusBarColor(Color.parseColor(hexColor));
    }

    /**
     * Shows a progress dialog, then builds the share on a worker. The MIME type and chooser title
     * are set here from the selected items, while addFilesToShare later adds the streams from the
     * expanded file list; fileCount carries that expanded total from the worker to finishShare.
     */
    public static void shareFiles(AppCompatActivity activity,
                                  List fileList) {
        final AlertDialog progressDialog = DialogHelper.createTransparentDialog(activity);
        progressDialog.show();

        final AtomicInteger fileCount = new AtomicInteger();
        final ShareCompat.IntentBuilder shareBuilder = new ShareCompat.IntentBuilder(activity)
                .setType(StorageUtils.getMimeTypeForFiles(fileList))
                .setChooserTitle("Share");

        TaskRunner.runWithProgress(
                activity,
                progressDialog,
                RxUtils.createTask(() -> addFilesToShare(fileList, fileCount, shareBuilder, activity),
                        result -> finishShare(progressDialog, fileCount, activity, shareBuilder, (ShareCompat.IntentBuilder) result),
                        throwable -> handleShareError(progressDialog, activity, (Throwable) throwable))
        );
    }

    public static void showKeyboard(Context context,
                                    AppCompatEditText appCompatEditText) {
        final InputMethodManager inputMethodManager = ContextCompat.getSystemService(context, InputMethodManager.class);
        if (inputMethodManager == null) {
            return;
        }
        // SHOW_IMPLICIT marks the request as not made directly by the user; the method does
        // nothing when no input method manager is available.
        inputMethodManager.showSoftInput(appCompatEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void goToHomeScreen(Context context) {
        try {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity; a failure to
            // start is only logged.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Timber.e(e, "Home intent not started :");
        }
    }

    public static void openAppSettings(AppCompatActivity activity) {
        try {
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package Uri points the settings screen at this app's own details page; if no
            // activity handles it, the toast is shown instead.
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        } catch (Exception e) {
            CommonUtils.showToast(activity, "Error while opening permission setting");
        }
    }

    /**
     * Parses each string with Uri.parse; if any element fails, for example a null entry, the
     * partial list is dropped and an empty list is returned.
     */
    public static List parseUris(List uriStrings) {
        try {
            final List uriList = Lists.newArrayList();
            for (String uriString : (List<String>) uriStrings) {
                uriList.add(Uri.parse(uriString));
            }
            return uriList;
        } catch (Exception e) {
            return Lists.newArrayList();
        }
    }

    /**
     * Returns quietly when there is no vibrator. From Android O it uses a one-shot VibrationEffect
     * at default amplitude, and older versions take the millis directly; any exception is logged,
     * not thrown.
     */
    public static void vibrate(int millis) {
        try {
            Timber.d("Vibrate : %s millis", millis);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }

            if (CommonUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
                final VibrationEffect effect = VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE);
                vibrator.vibrate(effect);
            } else {
                vibrator.vibrate(millis);
            }
        } catch (Exception e) {
            Timber.e(e, "Vibrator error :");
        }
    }

    /**
     * Tries the shell command pm clear first. The ActivityManager fallback runs only if exec
     * itself throws, not when the started command fails later, and the toast appears only when
     * both paths throw.
     */
    public static void clearAppData(Activity activity) {
        try {
            final String packageName = activity.getPackageName();
            Runtime.getRuntime().exec("pm clear " + packageName);
        } catch (Exception e1) {
            // Fall back to the system API when the shell command cannot run
            try {
                final ActivityManager activityManager =
                        (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.clearApplicationUserData();
            } catch (Exception e) {
                CommonUtils.showLongToast(activity, "Operation Fail");
            }
        }
    }

    public static Spanned fromHtml(String html) {
        // Legacy mode separates block-level elements such as paragraphs with blank lines.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static String randomSixDigitCode() {
        // nextInt(1000000) gives 0 to 999999, and the 000000 pattern pads to six digits, so 4207
        // becomes 004207.
        return new DecimalFormat("000000").format(new SecureRandom().nextInt(1000000));
    }

    /**
     * Formats the current time with the caller's SimpleDateFormat pattern in the device locale; an
     * invalid pattern throws IllegalArgumentException to the caller.
     */
    public static String formatCurrentDate(String format) {
        return new SimpleDateFormat(format, Locale.getDefault())
                .format(Calendar.getInstance().getTime());
    }

    /**
     * Looks up the framework dimen status_bar_height by name; an id of 0 means it was not found,
     * and 0 is returned.
     */
    private static int getStatusBarHeight(Context context) {
        final int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Each unit is the total for the whole duration, so finer fields subtract the larger unit.
     * Example: 3,723,000 ms gives hours 1, minutes 62 and seconds 3723, printed as 01:02:03. Under
     * one hour, 125,000 ms gives minutes 2 and seconds 125, printed as 02:05. negative only adds a
     * leading minus sign, and the digits come from millis as given.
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
     * Builds label and value pairs in display order: name, path, size, time, then a picture
     * dimension only for photos whose bounds decode. Folders show their file count in place of a
     * size.
     */
    public static List buildFileDetails(FileItem fileItem,
                                        Context context) {

        // Show paths inside the private locker folder as "Vault"
        final String secureFolderSuffix = "/locker" + 1762;
        // The locker folder sits directly under the app's private files directory, and
        // String.replace swaps every occurrence of that prefix in the path.
        final String secureFolderPath = context.getFilesDir().getAbsolutePath() + secureFolderSuffix;
        final String readablePath = fileItem.path.replace(secureFolderPath, "Vault");

        final List detailList = Lists.newArrayList();
        detailList.add(new Pair("Filename", fileItem.name));
        detailList.add(new Pair("File Path", readablePath));

        final String sizeText = fileItem.isFolder
                ? String.format("Total %s files", fileItem.fileCount)
                : fileItem.size;
        detailList.add(new Pair("Size", sizeText));
        // The Created time value is read from File.lastModified and shown as day-month-year in
        // 12-hour form; a missing file returns 0, which formats as the start of the epoch.
        detailList.add(new Pair("Created time", new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", Locale.getDefault())
                .format(new File(fileItem.path).lastModified())));

        final String imageDimensions = getImageDimensions(fileItem.path);
        if (imageDimensions != null) {
            detailList.add(new Pair("Picture Dimension", imageDimensions));
        }
        return detailList;
    }

    public static Intent createAccountPickerIntent() {
        // Returns null if building the intent throws.
        try {
            return Z3.a_2.a(new Z3.a_2.a_3.a_4()
                    .b(Lists.newArrayList(new String[]{"com.google"}))
                    .a());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * inJustDecodeBounds makes decodeFile read only the image header and fill outWidth and
     * outHeight without allocating pixels. An undecodable file leaves them non-positive, so null
     * is returned, as it is for non-photos and for any exception.
     */
    public static String getImageDimensions(String filePath) {
        try {
            if (StorageUtils.getFileType(filePath) == MediaType.PHOTO) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);

                if (options.outWidth > 0 && options.outHeight > 0) {
                    return String.format("%sx%s", options.outWidth, options.outHeight);
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wraps getStatusBarHeight so that any resource error also yields 0.
     */
    public static int getStatusBarHeightSafe(Context context) {
        try {
            return getStatusBarHeight(context);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * getText can return null, and that case becomes an empty string.
     */
    public static String getTextOrEmpty(AppCompatEditText editText) {
        final Editable editable = editText.getText();
        return editable == null ? "" : editable.toString();
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void hideKeyboard(Context context, View view) {
        final InputMethodManager inputMethodManager = ContextCompat.getSystemService(context, InputMethodManager.class);
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static View inflateView(Context context, int layoutId) {
        // With a null root, the layout params declared on the layout's root element are not
        // applied.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static View inflateViewInGroup(Context context, int layoutId, ViewGroup viewGroup) {
        // Passing the group with attach false applies its layout params but leaves adding the view
        // to the caller.
        return LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
    }

    public static boolean isAtLeastAndroid13() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Exact match, unlike isSdkAtLeast, which is also true for every later version.
     */
    public static boolean isSdkVersion(int apiLevel) {
        return Build.VERSION.SDK_INT == apiLevel;
    }

    public static boolean isSdkAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static boolean isNetworkAvailable() {
        try {
            final ConnectivityManager connectivityManager = Objects
                    .requireNonNull(ContextCompat.getSystemService(MyApplication.getContext(), ConnectivityManager.class));

            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // True when the active network is connected or connecting, and false when there is no
            // active network.
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            // Assume a connection when the state cannot be read
            return true;
        }
    }

    public static boolean isValidFileName(String filename) {
        // find succeeds if the illegal pattern occurs anywhere in the name, not only when it
        // matches the whole name; the bare names . and .. are rejected as well.
        final Matcher matcher = StorageUtils.illegalFileNamePattern.matcher(filename);
        //noinspection RedundantIfStatement
        if (matcher.find() || ".".equals(filename) || "..".equals(filename)) {
            return false;
        }
        return true;
    }
}
