/*
 * Runs in the foreground and checks which app is in front every 50 ms, but only while the screen
 * is on and locking is not frozen. When that app is in the locked set, it opens the lock screen.
 * onCreate reads the cached preferences, posts a minimum-priority notification and subscribes to
 * several sources: the repository's lock list, screen-off broadcasts, the keep-unlock state,
 * preference changes and the accessibility service state. Every package the poll finds is also
 * pushed into packageSubject, and its de-duplicated stream relocks all apps. The service shuts
 * itself down when the accessibility variant comes on, and onDestroy schedules a restart unless
 * shutdown set stopped.
 */
package calculator.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleService;

import broadcast.Broadcasts;

import calculator.activity.CalculatorActivity;
import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;

import common.StringUtils;

import data.AppLockRepository;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import lock.ServiceState;

import manager.AppLockManager;

import lock.LockLauncher;

import rx.RxUtils;

import timber.log.Timber;

public class MyAppLockService extends LifecycleService {

  /**
   * Fed by isLocked on the polling thread. Because of distinctUntilChanged downstream,
   * onPackageChanged runs only when the reported package differs from the previous one.
   */
  private final PublishSubject<String> packageSubject = PublishSubject.create();

  private String launcherPackage;
  private String packageName;
  private Disposable lockSub;
  private Disposable packageSub;
  private Disposable screenOffSub;
  private NotificationManagerCompat notifier;
  private UsageStatsManager usageStats;
  private PowerManager powerManager;
  private ActivityManager activityManager;

  /**
   * Cached copies of state and preferences, refreshed by observers and the preference listener, so
   * each 50 ms tick reads fields instead of storage.
   */
  private boolean keepUnlock;
  private boolean lockImmediate;
  private boolean overlayGranted;
  private boolean fingerprint;
  private boolean frozen;
  /**
   * Set only by shutdown. onDestroy uses it to tell a deliberate stop from one that should be
   * followed by a scheduled restart.
   */
  private boolean stopped;

  /**
   * Replaced as a whole by refreshLockList and read by isLocked on every tick that passes the
   * earlier filters.
   */
  private HashSet<String> lockedPackages = new HashSet<>();

  @Override
  public void onCreate() {
    super.onCreate();

    // ensureRunning and requestStop read this flag to decide whether to start or stop the service;
    // onDestroy clears it.
    ServiceState.lockServiceState().setOn(true);
    PackageManager packageManager = getPackageManager();
    // Below API 22 usageStats stays null, and UiUtils.getCurrentPackage gets both managers to
    // choose from.
    usageStats = UiUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP_MR1)
            ? ContextCompat.getSystemService(this, UsageStatsManager.class) : null;
    powerManager = ContextCompat.getSystemService(this, PowerManager.class);
    activityManager = ContextCompat.getSystemService(this, ActivityManager.class);
    launcherPackage = UiUtils.getLauncherPackage(packageManager);

    notifier = NotificationManagerCompat.from(this);
    lockImmediate = PrefUtils.getBoolean("immediately", false);
    frozen = PrefUtils.getBoolean("isFrozen", false);
    fingerprint = PrefUtils.getBoolean("isFinger", false);
    packageName = getPackageName();
    overlayGranted = LockLauncher.hasOverlayPermission(this);
    // On API 26+ the notification needs the "APPS_CHANNEL" channel, so the channel is created
    // before startForegroundCompat posts it.
    createChannel();
    startForegroundCompat();

    AppLockRepository lockRepo = AppLockRepository.getInstance(this);
    lockRepo.observe(this, this::refreshLockList);

    screenOffSub = Broadcasts.observe(this, new IntentFilter(Intent.ACTION_SCREEN_OFF))
            .subscribe(intent -> onScreenOff(lockRepo, intent));

    packageSub = packageSubject.distinctUntilChanged()
            .filter(MyAppLockService::isNotSystemUi)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(pkg -> onPackageChanged(lockRepo, pkg));

    AppLockManager foregroundState = AppLockManager.getInstance();
    foregroundState.observe(this, this::onKeepUnlockChanged);

    // Per tick: canLock drops ticks while frozen or with the screen off, and currentApp turns the
    // foreground package into a string ("" on failure). isExternalApp then drops "" and this app's
    // own package, and isLocked publishes the package and keeps it only if locked. For example,
    // with locked app X in front, every tick emits X and onLockDetected runs on the main thread
    // each time.
    lockSub = Observable.interval(50L, TimeUnit.MILLISECONDS)
            .filter(this::canLock)
            .map(this::currentApp)
            .filter(this::isExternalApp)
            .filter(this::isLocked)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(pkg -> onLockDetected(foregroundState, pkg), this::onError);

    PrefUtils.registerListener(this, this::onPreferenceChanged);

    Timber.d("Lock service connected");

    // When the accessibility service reports it is on, this polling service shuts down, because
    // that service does the same detection from window events.
    ServiceState.accessibilityState().observe(this, this::onAccessibilityChanged);
  }

  private void onAccessibilityChanged(Boolean enabled) {
    if (enabled) {
      Timber.d("MyAppLock service turning off due to Accessibility service");
      shutdown();
    }
  }

  /**
   * An error ends lockSub, so the service shuts down instead of staying alive without polling.
   * shutdown sets stopped, so no restart is scheduled.
   */
  private void onError(Throwable throwable) {
    Timber.d("Unexpected Error : %s", throwable.getMessage());
    shutdown();
  }

  private static void onScreenOff(AppLockRepository lockRepo, Intent intent) {
    Timber.d("Screen turned off");
    lockRepo.relockAll();
  }

  /**
   * Ignores packages reported by the system UI.
   */
  private static boolean isNotSystemUi(String pkg) {
    return !"com.android.systemui".equalsIgnoreCase(pkg);
  }

  private void onLockDetected(AppLockManager state, String pkg) {
    Timber.d("Lock detected : %s", pkg);
    // A package the keep-unlock state currently holds open does not get the lock screen again on
    // each tick.
    if (keepUnlock && pkg.equals(state.currentPackage())) {
      // Already unlocked, just leave it
      return;
    }

    LockLauncher.launchLock(this, pkg, false, false, overlayGranted, fingerprint);
  }

  private void onKeepUnlockChanged(Boolean keep) {
    keepUnlock = keep;
    Timber.d("Keep unlock :%s", keep);
  }

  private void onPackageChanged(AppLockRepository lockRepo, String pkg) {
    Timber.d("Package changed : %s", pkg);
    // Overlay permission is re-read on each package change so later lock launches use the current
    // value. Returning to the launcher, or any change while immediate lock is on, relocks every
    // app.
    overlayGranted = LockLauncher.hasOverlayPermission(this);
    if (lockImmediate || launcherPackage.equals(pkg)) {
      lockRepo.relockAll();
    }
  }

  private void refreshLockList(HashSet<String> lockList) {
    lockedPackages = lockList;
    Timber.d("Lock list refreshed: %s", lockList.size());
  }

  private void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if ("immediately".equals(key)) {
      lockImmediate = PrefUtils.getBoolean("immediately", false);
      Timber.d("Lock Immediate : %s", lockImmediate);
    } else if ("isFrozen".equals(key)) {
      frozen = PrefUtils.getBoolean("isFrozen", false);
      Timber.d("Frozen : %s", frozen);
    } else if ("isFinger".equals(key)) {
      fingerprint = PrefUtils.getBoolean("isFinger", false);
      Timber.d("Fingerprint changed : %s", fingerprint);
    }
  }

  /**
   * The tick value is unused; only the frozen flag and the screen state decide.
   */
  private boolean canLock(Long tick) {
    return !frozen && UiUtils.isScreenOn(powerManager);
  }

  private boolean isLocked(String pkg) {
    // Publishing here means packageSubject sees every external package the poll finds, locked or
    // not, before the locked-set check.
    packageSubject.onNext(pkg);
    return lockedPackages.contains(pkg);
  }

  private boolean isExternalApp(String pkg) {
    return !StringUtils.isNullOrEmpty(pkg) && !packageName.equals(pkg);
  }

  /**
   * Any exception becomes "", which isExternalApp then filters out, so a failed lookup skips that
   * tick instead of ending the stream.
   */
  private String currentApp(Long tick) {
    try {
      String currentPackage = UiUtils.getCurrentPackage(usageStats, activityManager);
      return StringUtils.nullToEmpty(currentPackage);
    } catch (Exception e) {
      return "";
    }
  }

  @Override
  public void onDestroy() {
    // The subscriptions are disposed first so no tick reaches onLockDetected during teardown.
    RxUtils.disposeAll(lockSub, packageSub, screenOffSub);
    super.onDestroy();
    // A stop that did not go through shutdown is followed by a restart attempt 5000 ms later.
    if (!stopped) {
      UiUtils.scheduleRestart(MyAppLockService.class, 5000L);
    }
    ServiceState.lockServiceState().setOn(false);
    Timber.d("Lock service disconnected");
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    // requestStop delivers its stop request as a start intent with the "stopSelf" extra. The
    // default onStartCommand forwards that intent to this onStart.
    boolean stopSelf = intent != null && intent.getBooleanExtra("stopSelf", false);
    if (stopSelf) {
      shutdown();
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);

    if (intent != null) {
      boolean isFromAlarm = intent.getBooleanExtra("isFromAlarm", false);
      if (isFromAlarm) {
        Timber.d("Lock Service started by alarm manager");
        // A start from the alarm clears the frozen flag. The preference listener then resets the
        // frozen field, so polling resumes.
        PrefUtils.putBoolean("isFrozen", false);
      }
    }

    return START_STICKY;
  }

  /**
   * stopped is set before stopSelf so that onDestroy sees it and skips the restart.
   */
  public void shutdown() {
    stopped = true;
    stopSelf();
    stopForeground(true);
  }

  public static void ensureRunning(Context context) {
    // With the lock disabled or frozen, the service is asked to stop. Otherwise it is started only
    // when neither this service nor the accessibility service reports being on.
    boolean lockEnabled = AppLockRepository.getInstance(context).isEnabled();
    boolean frozen = PrefUtils.getBoolean("isFrozen", false);

    if (!lockEnabled || frozen) {
      requestStop(context);
    } else {
      boolean isOn = ServiceState.accessibilityState().isOn()
              || ServiceState.lockServiceState().isOn();
      if (!isOn) {
        Intent intent = new Intent(context, MyAppLockService.class);
        UiUtils.startServiceSafely(context, intent);
      }
    }
  }

  public static void requestStop(Context context) {
    // The stop intent is sent only while the service reports on; otherwise the start call would
    // create it just to stop it.
    boolean running = ServiceState.lockServiceState().isOn();
    if (running) {
      Intent intent = new Intent(context, MyAppLockService.class);
      intent.putExtra("stopSelf", true);
      UiUtils.startServiceSafely(context, intent);
    }
  }

  private void startForegroundNotification() {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "APPS_CHANNEL");
    builder.setPriority(NotificationCompat.PRIORITY_MIN);
    builder.setSmallIcon(R.drawable.ic_transparent);
    builder.setContentTitle("App Lock");
    builder.setContentText("Your apps are protected");
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        builder.setShowWhen(false);
      }
      builder.setOngoing(true);
      // The first attempt posts a notification without a timestamp. If startForeground throws, the
      // catch retries with a timestamp and a tap intent that opens CalculatorActivity.
      startForeground(11259186, builder.build());
    } catch (Exception e) {
      final Intent intent = new Intent(this, CalculatorActivity.class);
      final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
      builder.setContentTitle("App Lock");
      builder.setContentText("Your apps are protected");
      builder.setWhen(System.currentTimeMillis());
      builder.setContentIntent(pendingIntent);
      builder.setOngoing(true);
      startForeground(11259186, builder.build());
    }
  }

  /**
   * Returns early below API 26, where notification channels do not exist.
   */
  public void createChannel() {
    String CHANNEL_ID = "APPS_CHANNEL";
    String channelName = "APPS CHANNEL";
    int importance = NotificationManager.IMPORTANCE_MIN;
    if (!UiUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
      return;
    }

    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
    channel.enableLights(false);
    channel.enableVibration(false);
    channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

    notifier.createNotificationChannel(channel);
  }

  private void startForegroundCompat() {
    startForegroundNotification();
    // Below API 25, HelperService is also started after the foreground notification.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
      HelperService.start(this);
    }
  }
}
