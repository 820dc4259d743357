package calculator.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ServiceLifecycleDispatcher;

import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import java.util.HashSet;

import k3.ForegroundState;
import k3.LockRepository;
import k3.ServiceState;

import lc.a_2;

import o3.LockLauncher;

import q3.RxUtils;

import sb.c_2;

import t9.StringUtils;

import y2.Broadcasts;

/**
 * Accessibility-based lock detector. While connected it marks accessibility on, which makes
 * MyAppLockService shut itself down.
 */
public class WindowChangeDetectingService
        extends AccessibilityService
        implements LifecycleOwner {

  private final a_2<String> packageSubject = a_2.L();
  private final a_2<String> eventSubject = a_2.L();
  /**
   * AccessibilityService is not a LifecycleService, so this dispatcher supplies the lifecycle that
   * observe() needs. Each pre-super call must come before its super call.
   */
  private final ServiceLifecycleDispatcher lifecycle = new ServiceLifecycleDispatcher(this);

  private String launcherPackage;
  private String packageName;
  private c_2 lockSub, packageSub, screenOffSub;

  private boolean keepUnlock;
  private boolean lockImmediate;
  private boolean frozen;
  private boolean overlayGranted;
  private boolean fingerprint;

  private HashSet<String> lockedPackages = new HashSet<>();

  @Override
  public Lifecycle getLifecycle() {
    return lifecycle.getLifecycle();
  }

  @Override
  public void onAccessibilityEvent(AccessibilityEvent event) {
    if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
      // A null package name becomes the text "null" rather than an empty string.
      String packageName = "" + event.getPackageName();
      eventSubject.e(packageName);
    }
  }

  @Override
  public void onCreate() {
    lifecycle.onServicePreSuperOnCreate();
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    lifecycle.onServicePreSuperOnDestroy();
    RxUtils.disposeAll(lockSub, screenOffSub, packageSub);
    // Marked off before ensureRunning, so the fallback MyAppLockService sees accessibility as off
    // and can start.
    ServiceState.accessibilityState().setOn(false);
    super.onDestroy();
    // When this service goes away, MyAppLockService takes over, provided locking is enabled and
    // not frozen.
    MyAppLockService.ensureRunning(this);
    sc.a_2.a("Accessibility service disconnected");
  }

  @Override
  protected void onServiceConnected() {
    sc.a_2.a("onServiceConnected");
    // Must come before the lifecycle-bound observers registered below, so they receive updates.
    lifecycle.onServicePreSuperOnBind();

    super.onServiceConnected();

    ServiceState.accessibilityState().setOn(true);
    AccessibilityServiceInfo serviceInfo = new AccessibilityServiceInfo();
    // Only window state changes are delivered, matching the check in onAccessibilityEvent.
    serviceInfo.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
    serviceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
    serviceInfo.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;

    setServiceInfo(serviceInfo);

    PackageManager packageManager = ContextCompat.getSystemService(this, PackageManager.class);
    fingerprint = PrefUtils.getBoolean("isFinger", false);
    lockImmediate = PrefUtils.getBoolean("immediately", false);
    frozen = PrefUtils.getBoolean("isFrozen", false);
    launcherPackage = UiUtils.getLauncherPackage(packageManager);
    overlayGranted = LockLauncher.hasOverlayPermission(this);
    packageName = getPackageName();

    ForegroundState foregroundState = ForegroundState.getInstance();
    foregroundState.observe(this, this::onKeepUnlockChanged);

    LockRepository lockRepo = LockRepository.getInstance();
    lockRepo.observe(this, this::refreshLockList);

    packageSub = packageSubject.l()
            .t(WindowChangeDetectingService::isNotSystemUi)
            .B(pkg -> onPackageChanged(lockRepo, pkg));

    // Unlike MyAppLockService, checks are driven by window events, and the screen state is not
    // checked.
    lockSub = eventSubject
            .t(this::isLockable)
            .t(this::isLocked)
            .C(pkg -> onLockDetected(foregroundState, pkg), WindowChangeDetectingService::onError);

    screenOffSub = Broadcasts.receive(this, new IntentFilter(Intent.ACTION_SCREEN_OFF))
            .B(intent -> onScreenOff(lockRepo, intent));

    PrefUtils.registerListener(this, this::onPreferenceChanged);
    sc.a_2.a("Accessibility service connected");
  }

  private void onKeepUnlockChanged(Boolean keep) {
    keepUnlock = keep;
    sc.a_2.a("Keep unlock :%s", keep);
  }

  private void refreshLockList(HashSet<String> newLockedPackages) {
    lockedPackages = newLockedPackages;
    sc.a_2.a("Lock list refreshed: %s", newLockedPackages.size());
  }

  private void onPackageChanged(LockRepository lockRepo, String packageName) {
    sc.a_2.a("Package changed : %s", packageName);
    overlayGranted = LockLauncher.hasOverlayPermission(this);
    if (lockImmediate || launcherPackage.equals(packageName)) {
      lockRepo.relockAll();
    }
  }

  private boolean isLockable(String pkg) {
    // Frozen, empty, or this app's own package means no lock.
    return !frozen && !StringUtils.isEmpty(pkg) && !packageName.equals(pkg);
  }

  private boolean isLocked(String pkg) {
    // Every candidate package is published here, locked or not, so onPackageChanged sees each
    // foreground switch. It must stay before the return.
    packageSubject.e(pkg);
    return lockedPackages.contains(pkg);
  }

  private void onLockDetected(ForegroundState state, String pkg) {
    sc.a_2.a("Lock detected : %s", pkg);
    // While keep-unlock is set and the package is the one already unlocked, no new lock screen is
    // launched.
    if (keepUnlock && pkg.equals(state.currentPackage())) {
      return; // Keep unlocked, just leave it
    }

    LockLauncher.launchLock(this, pkg, false, false, overlayGranted, fingerprint);
  }

  /**
   * Ignores packages reported by the system UI.
   */
  private static boolean isNotSystemUi(String pkg) {
    return !"com.android.systemui".equalsIgnoreCase(pkg);
  }

  /**
   * Errors are only logged here. Unlike MyAppLockService, this does not stop the service.
   */
  private static void onError(Throwable throwable) {
    sc.a_2.a("Unexpected Error : %s", throwable.getMessage());
  }

  @Override
  public void onInterrupt() {
  }

  private static void onScreenOff(LockRepository lockRepo, Intent intent) {
    sc.a_2.a("Screen turned off");
    lockRepo.relockAll();
  }

  private void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if ("immediately".equals(key)) {
      lockImmediate = PrefUtils.getBoolean("immediately", false);
      sc.a_2.a("Lock Immediate : %s", lockImmediate);
    } else if ("isFrozen".equals(key)) {
      frozen = PrefUtils.getBoolean("isFrozen", false);
      sc.a_2.a("Frozen : %s", frozen);
    } else if ("isFinger".equals(key)) {
      fingerprint = PrefUtils.getBoolean("isFinger", false);
      sc.a_2.a("Fingerprint changed : %s", fingerprint);
    }
  }
}
