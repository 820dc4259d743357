/*
 * Static helpers that screens and services call directly: toasts, keyboard, system bars, text and
 * time formatting, intents for settings, home and files, alarms that start services, black overlay
 * bars above other apps, and detection of the foreground app. shareFiles has the longest path. It
 * shows a progress dialog, addFilesToShare expands folders and attaches Uris on the IO thread, and
 * finishShare or handleShareError then runs on the main thread to dismiss the dialog. All service
 * alarms share serviceStartIntent, so cancelServiceAlarm matches an alarm set by
 * scheduleServiceStart or scheduleRestart for the same class.
 */
package calculator.utility;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import app.BaseApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import java.io.File;
import timber.log.Timber;
import android.text.Spanned;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.text.HtmlCompat;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import model.VaultFile;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.core.util.Consumer;
import calculator.other.LeakHelper;
import calculator.service.TemporaryHintService;
import io.reactivex.rxjava3.disposables.Disposable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.apache.commons.io.IOUtils;
import rx.RxUtils;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.WindowManager;
import androidx.appcompat.widget.Toolbar;
import android.webkit.MimeTypeMap;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;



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
        // getText can return null, for example before any text has been set on some fields.
        final Editable editable = editText.getText();
        return editable == null ? "" : editable.toString();
    }

    /**
     * Same as showToast, but shown for the long duration.
     */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The system's account chooser, limited to Google accounts; its result carries
     * AccountManager.KEY_ACCOUNT_NAME.
     */
    public static Intent getDeviceAccount() {
        try {
            // With alwaysPromptForAccount false, the chooser screen is only shown when there is
            // more than one matching account to pick from.
            return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                    false, null, null, null, null);
        } catch (Exception e) {
            // Callers must handle a null intent, which means the chooser intent could not be
            // built.
            return null;
        }
    }

    public static void clearAppData(Activity activity) {
        try {
            final String packageName = activity.getPackageName();
            // Only a failure to start the process falls through to the fallback; the command's
            // exit status is not checked.
            Runtime.getRuntime().exec("pm clear " + packageName);
        } catch (Exception e1) {
            // Fall back to the system API when the shell command cannot run
            try {
                final ActivityManager activityManager =
                        (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                // The system API clears the app's data, the same as clearing it from the settings
                // screen.
                activityManager.clearApplicationUserData();
            } catch (Exception e) {
                showMessage(activity, "Operation Fail");
            }
        }
    }

    /**
     * Does nothing when the device has no vibrator. Errors are logged, never thrown; for example,
     * createOneShot rejects millis of zero or less.
     */
    public static void vibrate(int millis) {
        try {
            Timber.d("Vibrate : %s millis", millis);
            // The application context is used, so this can be called from places that have no
            // activity.
            final Vibrator vibrator = ContextCompat.getSystemService(BaseApplication.getContext(), Vibrator.class);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }

            // VibrationEffect only exists from API 26, so older devices use the deprecated
            // duration overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(millis);
            }
        } catch (Exception e) {
            Timber.e(e, "Vibrator error :");
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Pads the top of the bar by the status bar height, so its content is not drawn under it.
     */
    public static void applyInsets(Activity activity, View bar) {
        // The padding is set rather than added, so repeated inset passes do not pile up. The
        // insets are returned unconsumed, so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(bar, (v, insets) -> {
            final Insets statusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            v.setPadding(v.getPaddingLeft(), statusBar.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    public static View inflateView(Context context, int layoutId) {
        // With a null root, the layout's own root layout params are not applied.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static void moveToHome(Context context) {
        try {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // Needed because context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Timber.e(e, "Home intent not started :");
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        // Only reports the current grant state; it never asks the user.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openAppDetails(Context context, String packageName) {
        try {
            // NEW_TASK lets this start from a non-activity context too.
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Builds the "package:<name>" Uri that the details screen expects.
            intent.setData(Uri.fromParts("package", packageName, null));
            context.startActivity(intent);
        } catch (Exception e) {
            showToast(context, "Error while opening permission setting");
        }
    }

    /**
     * The current time in the given SimpleDateFormat pattern.
     */
    public static String formatDate(String format) {
        // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException to the caller.
        // For example, "HH:mm" gives something like "14:05".
        return new SimpleDateFormat(format, Locale.getDefault())
                .format(Calendar.getInstance().getTime());
    }

    public static void showKeyboard(Context context, View view) {
        final InputMethodManager inputMethodManager = ContextCompat.getSystemService(context, InputMethodManager.class);
        // Without an input method service there is nothing to show, so the call just returns.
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
        // Hiding needs the window token of the view that owns the keyboard.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * For example, "a/b" and ".." are rejected, while "photo.jpg" passes.
     */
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
        // Legacy mode separates block elements such as paragraphs with blank lines.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * 0 when the platform has no such dimension or it cannot be read.
     */
    public static int getStatusBarHeight(Context context) {
        try {
            // Looks up the platform's own dimension by name, since the app has no resource id for
            // it.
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
        // The same parsing rules as setStatusBarColor apply here, so a bad string throws.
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
        // The three values are totals for the whole span. For example, 3,725,000 ms gives 1 hour,
        // 62 minutes and 3725 seconds.
        final long hours = TimeUnit.MILLISECONDS.toHours(millis);
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        final String negativeSign = negative ? "-" : "";

        // Only spans of an hour or more get the hour field. For example, 3,600,000 ms gives
        // "01:00:00".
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
    public static void shareFiles(AppCompatActivity activity, List<VaultFile> fileList) {
        // The dialog cannot be cancelled, so the user waits until the background step reports
        // back.
        final AlertDialog progressDialog = new MaterialAlertDialogBuilder(activity)
                .setView(new ProgressBar(activity))
                .setCancelable(false)
                .create();
        // A transparent background leaves only the spinner visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        // The AtomicInteger carries the expanded file count from the IO thread to finishShare on
        // the main thread.
        final AtomicInteger fileCount = new AtomicInteger();
        // The MIME type comes from the selected items' own types, not from the files found inside
        // folders.
        final ShareCompat.IntentBuilder shareBuilder = new ShareCompat.IntentBuilder(activity)
                .setType(StorageUtils.getMimeTypeForFiles(fileList))
                .setChooserTitle("Share");

        // Any exception in addFilesToShare, such as a file that FileProvider cannot map, ends in
        // handleShareError instead of finishShare.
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
    private static ShareCompat.IntentBuilder addFilesToShare(List<VaultFile> fileList,
                                                             AtomicInteger count,
                                                             ShareCompat.IntentBuilder builder,
                                                             AppCompatActivity activity) {
        List<File> files = Lists.newArrayList();
        for (VaultFile item : fileList) {
            File file = new File(item.path);
            if (file.isDirectory()) {
                // The traversal includes the folder itself and everything nested in it; only
                // regular files are kept. An empty folder contributes nothing.
                Iterables.addAll(files, Iterables.filter(Files.fileTraverser().depthFirstPreOrder(file), File::isFile));
            } else {
                files.add(file);
            }
        }
        count.set(files.size());
        // Below API 19 a plain file Uri is attached; otherwise StorageUtils.getUriForFile supplies
        // it.
        final boolean sdkAtLeast = isSdkAtLeast(Build.VERSION_CODES.KITKAT);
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
            // ShareCompat uses a multiple-send intent when more than one stream was added, and a
            // single-send intent otherwise.
            final Intent intent = builder.createChooserIntent();
            // The extra is put on the chooser intent itself.
            intent.putExtra("isFromSelf", true);
            activity.startActivity(intent);
        } else {
            showToast(activity, "Sorry you cannot share more than 100 file at once");
        }
    }

    private static void handleShareError(AlertDialog progressDialog,
                                         AppCompatActivity activity,
                                         Throwable throwable) {
        // The error is logged before the dialog goes away and the toast is shown.
        Timber.e(throwable);
        progressDialog.dismiss();
        showToast(activity, "Error please try again later");
    }

    /**
     * A state that cannot be read counts as connected.
     */
    public static boolean isNetworkAvailable() {
        try {
            // A missing manager throws, which the catch turns into true.
            final ConnectivityManager connectivityManager = ContextCompat.getSystemService(BaseApplication.getContext(), ConnectivityManager.class);
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network means there is no default network, which counts as offline.
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Requests the mail server's URL off the main thread. The server's reply is shown as a toast;
     * the callback, when given, gets true on success and false on any failure.
     */
    public static void sendMail(AppCompatActivity activity, String mailApiUrl, Consumer<Boolean> callback) {
        showMessage(activity, "Sending mail...");
        // The whole response body is read as UTF-8 text. A failed request throws, which leads to
        // notifyMailFailure.
        Disposable task = RxUtils.runAsync(() -> IOUtils.toString(new URL(mailApiUrl), StandardCharsets.UTF_8),
                result -> notifyMailSent(activity, callback, result),
                throwable -> notifyMailFailure(activity, callback, throwable));
        // The task is handed to LeakHelper.releaseOnDestroy together with the activity.
        LeakHelper.releaseOnDestroy(activity, task);
    }

    private static void notifyMailSent(AppCompatActivity activity, Consumer<Boolean> callback, String response) {
        showToast(activity, response);
        // The callback is optional; null is skipped.
        if (callback != null) callback.accept(true);
    }

    private static void notifyMailFailure(AppCompatActivity activity, Consumer<Boolean> callback, Throwable throwable) {
        Timber.e(throwable, "Mail request failed");
        showMessage(activity, "Unable to reach Server! Check Internet Connection.");
        if (callback != null) callback.accept(false);
    }

    /**
     * The given time in the given SimpleDateFormat pattern.
     */
    public static String formatTime(String format, long millis) {
        // DateFormat.format accepts a Number, which it reads as epoch milliseconds.
        return new SimpleDateFormat(format, Locale.getDefault()).format(millis);
    }

    private static PendingIntent serviceStartIntent(Class<?> service) {
        final Context context = BaseApplication.getContext();
        final Intent intent = new Intent(context, service);
        // UPDATE_CURRENT reuses an existing matching PendingIntent. Request code 0 and the same
        // service class make every call for that class produce a matching intent.
        final int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // From API 26 the alarm starts the service as a foreground service, which must then call
        // startForeground.
        return isSdkAtLeast(Build.VERSION_CODES.O)
                ? PendingIntent.getForegroundService(context, 0, intent, flags)
                : PendingIntent.getService(context, 0, intent, flags);
    }

    /**
     * Starts the service once the delay has passed, by an alarm.
     */
    public static void scheduleServiceStart(Class<?> service, long delayMillis) {
        final AlarmManager alarmManager = ContextCompat.getSystemService(BaseApplication.getContext(), AlarmManager.class);
        // RTC_WAKEUP counts in wall-clock time, so changing the device clock shifts the alarm. On
        // API 19 and above, set() treats the trigger time as inexact.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, serviceStartIntent(service));
    }

    public static void cancelServiceAlarm(Class<?> service) {
        final AlarmManager alarmManager = ContextCompat.getSystemService(BaseApplication.getContext(), AlarmManager.class);
        // Cancelling matches by intent equality, so this removes an alarm set by
        // scheduleServiceStart or scheduleRestart for the same class.
        alarmManager.cancel(serviceStartIntent(service));
    }

    /**
     * A hint bar over the system settings (TemporaryHintService) telling the user where to find
     * this app's switch; it needs the overlay permission.
     */
    public static void showAccessibilityGuide(Context context, boolean showIcon) {
        // Below API 23 overlay permission is granted at install, so no check is needed there.
        // Without the permission the call returns silently.
        if (isSdkAtLeast(Build.VERSION_CODES.M) && !Settings.canDrawOverlays(context)) return;
        // The showIcon flag is passed to the service as an intent extra.
        context.startService(new Intent(context, TemporaryHintService.class).putExtra("showIcon", showIcon));
    }

    /**
     * Shows the lock-screen background (files/lock_bg.jpg, written by BackGroundsActivity); dark grey
     * while none is set.
     */
    public static void loadBackground(Context context, ImageView imageView) {
        final File background = new File(context.getFilesDir(), "lock_bg.jpg");
        // Keying the cache on the file's modified time makes a replaced background load fresh
        // instead of being served from cache. A missing file fails to load and shows the grey
        // drawable.
        Glide.with(context)
                .load(background)
                .signature(new ObjectKey(background.lastModified()))
                .error(new ColorDrawable(Color.DKGRAY))
                .into(imageView);
    }

    /**
     * The home screen app's package; "" when none answers the HOME intent.
     */
    public static String getLauncherPackage(PackageManager packageManager) {
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolveInfo = packageManager.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        // A null resolve result or activity gives "" instead of null.
        return resolveInfo == null || resolveInfo.activityInfo == null ? "" : resolveInfo.activityInfo.packageName;
    }

    public static boolean isScreenOn(PowerManager powerManager) {
        // True while the device is awake and interactive, not merely when the display is lit.
        return powerManager.isInteractive();
    }

    /**
     * The package of the app last brought to the front in the past 10 s, from usage stats (usage
     * access needed); null when none was. Without usage stats (before API 22) the foreground
     * process.
     */
    public static String getCurrentPackage(UsageStatsManager usageStats, ActivityManager activityManager) {
        if (usageStats == null) {
            for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // Takes the first package of the first process marked as foreground.
                    return process.pkgList[0];
                }
            }
            return null;
        }
        final long now = System.currentTimeMillis();
        // Events come in time order, so the last MOVE_TO_FOREGROUND in the 10-second window wins.
        // For example, A then B gives B, and an empty window gives null.
        final UsageEvents events = usageStats.queryEvents(now - 10_000L, now);
        final UsageEvents.Event event = new UsageEvents.Event();
        String current = null;
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                current = event.getPackageName();
            }
        }
        return current;
    }

    /**
     * Starts the (foreground) service again after the delay, through an alarm.
     */
    public static void scheduleRestart(Class<?> serviceClass, long delayMillis) {
        final AlarmManager alarmManager = ContextCompat.getSystemService(BaseApplication.getContext(), AlarmManager.class);
        // Elapsed realtime ignores wall-clock changes, unlike scheduleServiceStart. Both use the
        // same PendingIntent, so a new alarm replaces any earlier one for that class.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, serviceStartIntent(serviceClass));
    }

    /**
     * Where the app may not start a service from the background (API 26+), starts it as a
     * foreground service, which must then call startForeground.
     */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            // From API 26, startService throws IllegalStateException while the app is in the
            // background.
            context.startService(intent);
        } catch (IllegalStateException e) {
            ContextCompat.startForegroundService(context, intent);
        }
    }

    /**
     * The package's icon; the default app icon when it is not installed.
     */
    public static Drawable loadAppIcon(String packageName) {
        final PackageManager packageManager = BaseApplication.getContext().getPackageManager();
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return packageManager.getDefaultActivityIcon();
        }
    }

    /**
     * A black bar over the status bar, above other apps.
     */
    public static View addTopOverlay(WindowManager windowManager, Context context) {
        // The bar takes the status bar's height; when that cannot be read it is 0 and the bar has
        // no height.
        return addBar(windowManager, context, Gravity.TOP, getStatusBarHeight(context));
    }

    /**
     * A black bar over the navigation bar, above other apps.
     */
    public static View addBottomOverlay(WindowManager windowManager, Context context) {
        // The navigation bar height is looked up the same way as the status bar's, with 0 when the
        // dimension is missing.
        final int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return addBar(windowManager, context, Gravity.BOTTOM, id > 0 ? context.getResources().getDimensionPixelSize(id) : 0);
    }

    private static View addBar(WindowManager windowManager, Context context, int gravity, int height) {
        final View bar = new View(context);
        bar.setBackgroundColor(Color.BLACK);
        // TYPE_APPLICATION_OVERLAY is required from API 26, and TYPE_PHONE is used below that.
        // NOT_FOCUSABLE leaves key input to the windows beneath, and LAYOUT_IN_SCREEN positions
        // the bar against the whole screen.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, height,
                isSdkAtLeast(Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        windowManager.addView(bar, params);
        // The caller keeps this view and passes it to removeOverlays later.
        return bar;
    }

    public static void removeOverlays(WindowManager windowManager, View... views) {
        for (View view : views) {
            // Each view is checked separately, so removing an already removed bar does nothing.
            removeViewSafely(windowManager, view);
        }
    }

    /**
     * Nothing when the view is null or not (or no longer) shown.
     */
    public static void removeViewSafely(WindowManager windowManager, View view) {
        // removeView throws IllegalArgumentException for a view that is not attached, so detached
        // views are skipped.
        if (windowManager == null || view == null || !view.isAttachedToWindow()) {
            return;
        }
        windowManager.removeView(view);
    }

    public static void launchHomeScreen(Activity activity) {
        // Unlike moveToHome there is no catch here, so a failure to start propagates to the
        // caller.
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void setupToolbar(AppCompatActivity activity, Toolbar toolbar) {
        activity.setSupportActionBar(toolbar);
    }

    /**
     * Any failure shows "Unsupported file type", including an unknown extension or no app able to
     * handle the intent.
     */
    public static void openFile(Context context, String filePath) {
        try {
            // The extension is passed without its dot, for example "pdf". An unknown extension
            // gives a null type.
            final String mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(Files.getFileExtension(filePath));
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // A FileProvider Uri is used, so the receiving app never gets a raw file path.
            intent.setDataAndType(StorageUtils.getUriForFile(context, new File(filePath)), mimeType);
            // Lets the receiving app read the Uri it is handed.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            showToast(context, "Unsupported file type");
        }
    }

    /**
     * Starts an immediate Play update when one is available.
     */
    public static void showStartupTip(Activity activity) {
        final AppUpdateManager updateManager = AppUpdateManagerFactory.create(activity);
        // The update info arrives asynchronously, and the listener runs only when the query
        // succeeds.
        updateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    // Request code 1 is the code delivered back to the activity's result callback.
                    updateManager.startUpdateFlowForResult(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), 1);
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        });
    }
}
