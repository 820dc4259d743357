/*
 * Does what MyAppLockService does, but from accessibility window-state events instead of polling.
 * When an event names a locked package, it opens the lock screen. It hosts a lifecycle through
 * ServiceLifecycleDispatcher so the repository and AppLockManager observers can bind to it. Setup
 * happens in onServiceConnected, which marks the accessibility state on and so makes
 * MyAppLockService shut itself down. onDestroy marks it off and calls ensureRunning so the polling
 * service can take over.
 */
package calculator.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ServiceLifecycleDispatcher;

import broadcast.Broadcasts;

import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import common.StringUtils;

import data.AppLockRepository;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.HashSet;

import lock.ServiceState;

import manager.AppLockManager;

import lock.LockLauncher;

import rx.RxUtils;

import timber.log.Timber;

public class WindowChangeDetectingService
        extends AccessibilityService
        implements LifecycleOwner {

  /**
   * Fed by isLocked with every lockable package. distinctUntilChanged downstream makes
   * onPackageChanged run only when the package changes.
   */
  private final PublishSubject<String> packageSubject = PublishSubject.create();
  private final PublishSubject<String> eventSubject = PublishSubject.create();
  /**
   * Each lifecycle callback has to be forwarded before the matching super call so that observers
   * see events in the right order.
   */
  private final ServiceLifecycleDispatcher lifecycle = new ServiceLifecycleDispatcher(this);

  private String launcherPackage;
  private String packageName;
  private Disposable lockSub, packageSub, screenOffSub;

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
      // Concatenation turns a null package name into the text "null" instead of null. That value
      // passes isLockable and is then checked against the locked set.
      String packageName = "" + event.getPackageName();
      eventSubject.onNext(packageName);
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
    // The state is cleared before ensureRunning so it does not count this service as still on and
    // skip starting the polling service.
    ServiceState.accessibilityState().setOn(false);
    super.onDestroy();
    MyAppLockService.ensureRunning(this);
    Timber.d("Accessibility service disconnected");
  }

  @Override
  protected void onServiceConnected() {
    Timber.d("onServiceConnected");
    // Dispatches the start event, so the observers registered below are active and receive
    // updates.
    lifecycle.onServicePreSuperOnBind();

    super.onServiceConnected();

    ServiceState.accessibilityState().setOn(true);
    AccessibilityServiceInfo serviceInfo = new AccessibilityServiceInfo();
    // Only window-state changes are requested, matching the single event type onAccessibilityEvent
    // handles.
    serviceInfo.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
    serviceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
    serviceInfo.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;

    setServiceInfo(serviceInfo);

    PackageManager packageManager = getPackageManager();
    fingerprint = PrefUtils.getBoolean("isFinger", false);
    lockImmediate = PrefUtils.getBoolean("immediately", false);
    frozen = PrefUtils.getBoolean("isFrozen", false);
    launcherPackage = UiUtils.getLauncherPackage(packageManager);
    overlayGranted = LockLauncher.hasOverlayPermission(this);
    packageName = getPackageName();

    AppLockManager foregroundState = AppLockManager.getInstance();
    foregroundState.observe(this, this::onKeepUnlockChanged);

    AppLockRepository lockRepo = AppLockRepository.getInstance(this);
    lockRepo.observe(this, this::refreshLockList);

    packageSub = packageSubject.distinctUntilChanged()
            .filter(WindowChangeDetectingService::isNotSystemUi)
            .subscribe(pkg -> onPackageChanged(lockRepo, pkg));

    // Each window event is dropped if locking is frozen, the name is empty or it is this app.
    // Otherwise it is published to packageSubject and kept only if the package is locked.
    lockSub = eventSubject
            .filter(this::isLockable)
            .filter(this::isLocked)
            .subscribe(pkg -> onLockDetected(foregroundState, pkg), WindowChangeDetectingService::onError);

    screenOffSub = Broadcasts.observe(this, new IntentFilter(Intent.ACTION_SCREEN_OFF))
            .subscribe(intent -> onScreenOff(lockRepo, intent));

    PrefUtils.registerListener(this, this::onPreferenceChanged);
    Timber.d("Accessibility service connected");
  }

  private void onKeepUnlockChanged(Boolean keep) {
    keepUnlock = keep;
    Timber.d("Keep unlock :%s", keep);
  }

  private void refreshLockList(HashSet<String> newLockedPackages) {
    lockedPackages = newLockedPackages;
    Timber.d("Lock list refreshed: %s", newLockedPackages.size());
  }

  private void onPackageChanged(AppLockRepository lockRepo, String packageName) {
    Timber.d("Package changed : %s", packageName);
    overlayGranted = LockLauncher.hasOverlayPermission(this);
    // Relocks all apps when the user returns to the launcher, or on any package change while
    // immediate lock is on.
    if (lockImmediate || launcherPackage.equals(packageName)) {
      lockRepo.relockAll();
    }
  }

  private boolean isLockable(String pkg) {
    return !frozen && !StringUtils.isNullOrEmpty(pkg) && !packageName.equals(pkg);
  }

  private boolean isLocked(String pkg) {
    packageSubject.onNext(pkg);
    return lockedPackages.contains(pkg);
  }

  private void onLockDetected(AppLockManager state, String pkg) {
    Timber.d("Lock detected : %s", pkg);
    // The package the keep-unlock state currently holds open does not get a new lock screen.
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
   * An error ends lockSub. This handler only logs it and leaves the service running.
   */
  private static void onError(Throwable throwable) {
    Timber.d("Unexpected Error : %s", throwable.getMessage());
  }

  @Override
  public void onInterrupt() {
  }

  private static void onScreenOff(AppLockRepository lockRepo, Intent intent) {
    Timber.d("Screen turned off");
    lockRepo.relockAll();
  }

  /**
   * Keeps the cached flags in step with preference edits; keys other than the three handled here
   * are ignored.
   */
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
}
