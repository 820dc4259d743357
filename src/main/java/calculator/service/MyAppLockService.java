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

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleService;

import c0.j_2;
import c0.m_2;

import calculator.activity.CalculatorActivity;
import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;

import f2.LockDatabase;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import k3.ForegroundState;
import k3.LockRepository;
import k3.ServiceState;

import lc.a_2;

import o3.LockLauncher;

import q3.RxUtils;

import rb.l_2;

import sb.c_2;

import t9.StringUtils;

import y2.Broadcasts;

/**
 * Starts the lock screen when a package in the lock list comes to the foreground. It stops itself
 * once the accessibility detector reports it is on, so only one detector launches locks at a time.
 */
public class MyAppLockService extends LifecycleService {

  private final a_2<String> packageSubject = a_2.L();

  private String launcherPackage;
  private String packageName;
  private c_2 lockSub;
  private c_2 packageSub;
  private c_2 screenOffSub;
  private m_2 notifier;
  private UsageStatsManager usageStats;
  private PowerManager powerManager;
  private ActivityManager activityManager;

  private boolean keepUnlock;
  private boolean lockImmediate;
  private boolean overlayGranted;
  private boolean fingerprint;
  private boolean frozen;
  private boolean stopped;

  private HashSet<String> lockedPackages = new HashSet<>();

  @Override
  public void onCreate() {
    super.onCreate();

    // Marked on first, so ensureRunning will not start a second instance while this one lives.
    // onDestroy clears it.
    ServiceState.lockServiceState().setOn(true);
    PackageManager packageManager = ContextCompat.getSystemService(this, PackageManager.class);
    // UsageStatsManager exists only from API 22. Below that, usageStats stays null for the
    // current-package lookup.
    usageStats = UiUtils.isAtLeastSdk(Build.VERSION_CODES.LOLLIPOP_MR1)
            ? ContextCompat.getSystemService(this, UsageStatsManager.class) : null;
    powerManager = ContextCompat.getSystemService(this, PowerManager.class);
    activityManager = ContextCompat.getSystemService(this, ActivityManager.class);
    launcherPackage = UiUtils.getLauncherPackage(packageManager);

    notifier = m_2.c(this);
    lockImmediate = PrefUtils.getBoolean("immediately", false);
    frozen = PrefUtils.getBoolean("isFrozen", false);
    fingerprint = PrefUtils.getBoolean("isFinger", false);
    packageName = getPackageName();
    overlayGranted = LockLauncher.hasOverlayPermission(this);
    // The channel must exist before startForegroundCompat posts a notification on "APPS_CHANNEL"
    // on API 26+.
    createChannel();
    startForegroundCompat();

    LockRepository lockRepo = LockRepository.getInstance();
    lockRepo.observe(this, this::refreshLockList);

    screenOffSub = Broadcasts.receive(this, new IntentFilter(Intent.ACTION_SCREEN_OFF))
            .B(intent -> onScreenOff(lockRepo, intent));

    packageSub = packageSubject.l()
            .t(MyAppLockService::isNotSystemUi)
            .F(kc.a_2.a())
            .B(s -> onPackageChanged(lockRepo, s));

    ForegroundState foregroundState = ForegroundState.getInstance();
    foregroundState.observe(this, this::onKeepUnlockChanged);

    lockSub = l_2.w(50L, TimeUnit.MILLISECONDS)
            .t(this::canLock)
            .y(this::currentApp)
            .t(this::isExternalApp)
            .t(this::isLocked)
            .F(kc.a_2.a())
            .C(pkg -> onLockDetected(foregroundState, pkg), this::onError);

    PrefUtils.registerListener(this, this::onPreferenceChanged);

    sc.a_2.a("Lock service connected");

    ServiceState.accessibilityState().observe(this, this::onAccessibilityChanged);
  }

  /**
   * Accessibility turning on hands locking over to WindowChangeDetectingService. shutdown() sets
   * stopped, so no restart is scheduled.
   */
  private void onAccessibilityChanged(Boolean enabled) {
    if (enabled) {
      sc.a_2.a("MyAppLock service turning off due to Accessibility service");
      shutdown();
    }
  }

  /**
   * Any error stops the service for good, because shutdown() sets stopped and onDestroy then skips
   * the restart.
   */
  private void onError(Throwable throwable) {
    sc.a_2.a("Unexpected Error : %s", throwable.getMessage());
    shutdown();
  }

  private static void onScreenOff(LockRepository lockRepo, Intent intent) {
    sc.a_2.a("Screen turned off");
    lockRepo.relockAll();
  }

  /**
   * Ignores packages reported by the system UI.
   */
  private static boolean isNotSystemUi(String pkg) {
    return !"com.android.systemui".equalsIgnoreCase(pkg);
  }

  private void onLockDetected(ForegroundState state, String pkg) {
    sc.a_2.a("Lock detected : %s", pkg);
    // While keep-unlock is set and the user is still in the package already unlocked, no second
    // lock screen is shown.
    if (keepUnlock && pkg.equals(state.currentPackage())) {
      // Already unlocked, just leave it
      return;
    }

    LockLauncher.launchLock(this, pkg, false, false, overlayGranted, fingerprint);
  }

  private void onKeepUnlockChanged(Boolean keep) {
    keepUnlock = keep;
    sc.a_2.a("Keep unlock :%s", keep);
  }

  private void onPackageChanged(LockRepository lockRepo, String s) {
    sc.a_2.a("Package changed : %s", s);
    overlayGranted = LockLauncher.hasOverlayPermission(this);
    // Going back to the launcher relocks every app. With "immediately" set, any change of
    // foreground package does.
    if (lockImmediate || launcherPackage.equals(s)) {
      lockRepo.relockAll();
    }
  }

  private void refreshLockList(HashSet<String> lockList) {
    // The set is replaced, not merged, so isLocked always checks the latest list delivered by the
    // repository.
    lockedPackages = lockList;
    sc.a_2.a("Lock list refreshed: %s", lockList.size());
  }

  private void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if ("immediately".equals(key)) {
      lockImmediate = PrefUtils.getBoolean("immediately", false);
      sc.a_2.a("Lock Immediate : %s", lockImmediate);
    } else if ("isFrozen".equals(key)) {
      frozen = PrefUtils.getBoolean("isFrozen", false);
      sc.a_2.a("Frozen : %s", frozen);
    } else if ("isFinger".equals(key)) {
      sc.a_2.a("Fingerprint changed : %s", fingerprint);
      fingerprint = PrefUtils.getBoolean("isFinger", false);
    }
  }

  /**
   * Frozen or screen off means no lookup and no lock.
   */
  private boolean canLock(Long tick) {
    return !frozen && UiUtils.isScreenOn(powerManager);
  }

  private boolean isLocked(String pkg) {
    // Every candidate package is published here, locked or not, so onPackageChanged sees each
    // foreground switch. It must run before the early return.
    packageSubject.e(pkg);
    return lockedPackages.contains(pkg);
  }

  private boolean isExternalApp(String pkg) {
    // "" marks a failed lookup from currentApp. This app's own package is excluded, so its own
    // screens never trigger a lock.
    return !StringUtils.isEmpty(pkg) && !packageName.equals(pkg);
  }

  private String currentApp(Long tick) {
    try {
      String currentPackage = UiUtils.getCurrentPackage(usageStats, activityManager);
      return StringUtils.normalize(currentPackage);
    } catch (Exception e) {
      return "";
    }
  }

  @Override
  public void onDestroy() {
    // Subscriptions are disposed before teardown, so no lock is launched from a destroyed service.
    RxUtils.disposeAll(lockSub, packageSub, screenOffSub);
    super.onDestroy();
    // Only an unexpected stop schedules a restart, after 5000 ms. shutdown() sets stopped to
    // prevent it.
    if (!stopped) {
      UiUtils.scheduleRestart(MyAppLockService.class, 5000L);
    }
    ServiceState.lockServiceState().setOn(false);
    sc.a_2.a("Lock service disconnected");
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    // The "stopSelf" extra is set by requestStop. A null intent never stops the service.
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
        sc.a_2.a("Lock Service started by alarm manager");
        // An alarm start unfreezes locking, so canLock passes again.
        PrefUtils.putBoolean("isFrozen", false);
      }
    }

    // START_STICKY lets the system recreate the service with a null intent, which the check above
    // allows for.
    return START_STICKY;
  }

  public void shutdown() {
    // stopped must be set before stopSelf(), or onDestroy would schedule a restart.
    stopped = true;
    stopSelf();
    stopForeground(true);
  }

  /**
   * Starts the service only when locking is enabled, not frozen, and neither detector is on.
   * Otherwise it asks a running instance to stop.
   */
  public static void ensureRunning(Context context) {
    boolean lockEnabled = LockDatabase.getInstance(context).isEnabled();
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

  /**
   * The stop request is sent as a start intent carrying "stopSelf". It does nothing when the
   * service is not on.
   */
  public static void requestStop(Context context) {
    boolean running = ServiceState.lockServiceState().isOn();
    if (running) {
      Intent intent = new Intent(context, MyAppLockService.class);
      intent.putExtra("stopSelf", true);
      UiUtils.startServiceSafely(context, intent);
    }
  }

  private void startForegroundNotification() {
    final String DEFULT_CHANNEL = "APPS_CHANNEL";

    j_2.c_2 builder = new j_2.c_2(this, DEFULT_CHANNEL);
    builder.k(-2);
    builder.m(R.drawable.ic_transparent);
    builder.g("App Lock");
    builder.f("Your apps are protected");
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        builder.l(false);
      }
      builder.j(true);
      startForeground(11259186, builder.a());
    } catch (Exception e) {
      final Intent intent = new Intent(this, CalculatorActivity.class);
      final PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
      builder.g("App Lock");
      builder.f("Your apps are protected");
      builder.n(System.currentTimeMillis());
      builder.e(pi);
      builder.j(true);
      startForeground(11259186, builder.a());
    }
  }

  public void createChannel() {
    String CHANNEL_ID = "APPS_CHANNEL";
    String channelName = "APPS CHANNEL";
    int importance = NotificationManager.IMPORTANCE_MIN;
    // Notification channels exist only on API 26+. Earlier versions return before building one.
    if (!UiUtils.isAtLeastSdk(Build.VERSION_CODES.O)) {
      return;
    }

    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
    channel.enableLights(false);
    channel.enableVibration(false);
    channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

    notifier.b(channel);
  }

  private void startForegroundCompat() {
    startForegroundNotification();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
      HelperService.start(this);
    }
  }
}
