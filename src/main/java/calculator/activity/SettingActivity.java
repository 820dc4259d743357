/*
 * Builds the settings screen from stored preferences and writes each toggle or dialog choice back
 * to them, and also handles a one-time in-app purchase that hides ads. onCreate binds the views,
 * seeds each switch from its saved value, starts a background billing check unless the ad-free
 * flag is already set, registers a preference listener and requests an interstitial ad. Row clicks
 * in onClick either flip the matching switch, whose onCheckedChanged then saves the value, or open
 * a dialog or another screen. Billing state is shared through billingClient, isBillingReady and
 * skuDetails, and the ad-free flag comes back through the preference listener into isAdFree and
 * the price row.
 */
package calculator.activity;

import base.BaseActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import ads.AdLoadListener;
import ads.AdManager;

import adapters.RecyclerAdapter;

import animation.SlideAnimation;
import animator.ViewAnimator;

import calculator.other.LeakHelper;
import calculator.other.MyApplication;
import calculator.utility.DialogUtils;
import calculator.utility.PrefUtils;
import calculator.utility.StorageUtils;
import calculator.utility.ThemeUtils;
import calculator.utility.UiUtils;

import callback.BooleanCallback;
import callback.LockCallback;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.calculator.vault.R;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import databinding.ActivitySettingBinding;
import databinding.DialogAppListBinding;
import databinding.RawItemAppListBinding;

import facedown.FaceDownManager;

import fingerprint.FingerprintManager;

import icon.AppIconModel;

import imaging.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rx.RxUtils;

/**
 * The activity is the click, switch, toolbar-menu and ad-load listener for its own views, so each
 * single callback tells rows apart by view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
    Toolbar.OnMenuItemClickListener, AdLoadListener<InterstitialAd> {

  /**
   * Cached details of the one in-app product. The startup billing check fills it; while it is
   * still null, purchaseProduct queries the details again before it can launch a flow.
   */
  private SkuDetails skuDetails;
  private ActivitySettingBinding binding;
  private InterstitialAd interstitialAd;
  /**
   * Launcher for sub-screens whose return may show an interstitial ad. It is registered in
   * onCreate, because the activity result API must be registered before the activity starts.
   */
  private ActivityResultLauncher<Intent> launcher;
  /**
   * Every queryBilling call builds a new client and assigns it here, so later calls such as
   * purchaseProduct use the most recent one.
   */
  private BillingClient billingClient;
  /**
   * Read from resources in onCreate. The billing setup and the details queries read it, so it must
   * be set before queryBilling runs.
   */
  private String productId;

  /**
   * Copy of the hideAd preference, updated by onPrefChanged. While it is true, queryBilling
   * returns at once and the purchase row stays hidden.
   */
  private boolean isAdFree;
  /**
   * Set only when the billing setup reports OK, and cleared when the service disconnects.
   * purchaseProduct reconnects whenever it is false.
   */
  private boolean isBillingReady;

  /**
   * Saves the tapped app's package and label together with the action position, so
   * refreshSelectedAction can show "another app" with that name. It then closes the picker and
   * reports true to the caller.
   */
  private void onAppItemClicked(ApplicationInfo app, int pos, AlertDialog dialog, BooleanCallback<Boolean> callback, View v) {
    PrefUtils.putString("Package_Name", app.packageName);
    PrefUtils.putString("app_name", "" + app.loadLabel(getPackageManager()));
    PrefUtils.putInt("selectedPos", pos);
    dialog.dismiss();
    callback.onResult(true);
  }

  /**
   * Binds one recycled row: it loads the icon by package name, shows the label from the package
   * manager and routes taps to onAppItemClicked with the same dialog and callback.
   */
  private void bindAppItem(
      PackageManager manager, int pos, AlertDialog dialog, BooleanCallback<Boolean> callback, View view, ApplicationInfo app, int i
  ) {
    RawItemAppListBinding appBinding = RawItemAppListBinding.bind(view);
    ImageLoader.with(this).load(new AppIconModel(app.packageName)).into(appBinding.ivIcon);
    appBinding.tvName.setText(app.loadLabel(manager));
    appBinding.getRoot().setOnClickListener(view1 -> onAppItemClicked(app, pos, dialog, callback, view1));
  }

  /**
   * Success path of the background app scan in showAppPicker. It hides any earlier error text and
   * attaches an adapter that binds each ApplicationInfo through bindAppItem.
   */
  private void showAppList(
      PackageManager manager, int pos, AlertDialog dialog, BooleanCallback<Boolean> callback, DialogAppListBinding binding,
      ImmutableList<ApplicationInfo> items
  ) {
    RecyclerAdapter<ApplicationInfo> adapter = RecyclerAdapter.create(
        this, items, R.layout.raw_item_app_list,
        (view, app, i) -> bindAppItem(manager, pos, dialog, callback, view, app, i)
    );
    binding.tvError.setVisibility(View.GONE);
    binding.rvApps.setAdapter(adapter);
  }

  /**
   * Failure path of the same scan. The throwable is ignored, and the list area only shows a fixed
   * error string.
   */
  private static void showAppListError(DialogAppListBinding binding, Throwable e) {
    binding.tvError.setVisibility(View.VISIBLE);
    binding.tvError.setText(R.string.error_while_loading_list);
  }

  /**
   * The result arrives in onAdLoaded, which stores the ad in interstitialAd for later display.
   */
  private void loadInterstitialAd() {
    String id = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    AdManager.loadInterstitial(this, id, this);
  }

  private void showIntervalDialog() {
    CharSequence[] items = {"1 sec", "2 sec", "4 sec", "8 sec", "20 sec", "40 sec", "1 min"};
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this).setTitle("Select Slideshow Interval");
    // values runs parallel to items, so saveInterval reads both with the tapped index. For
    // example, index 6 stores 60 and shows "1 min".
    int[] values = {1, 2, 4, 8, 20, 40, 60};
    AlertDialog d = builder.setItems(items, (d1, index) -> saveInterval(values, items, d1, index)).show();
    LeakHelper.dismissDialogOnDestroy(this, d);
  }

  /**
   * A purchase takes up to three passes. With no ready connection it reconnects, and
   * onBillingSetupFinished calls this method again. With no cached details it queries them, and
   * onSkuDetailsResult launches the flow. Otherwise it launches the flow here directly.
   */
  private void purchaseProduct() {
    if (!isBillingReady) {
      queryBilling(true);
      return;
    }

    List<String> ids = new ArrayList<>();
    ids.add(productId);

    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
    builder.setSkusList(ids).setType(BillingClient.SkuType.INAPP);

    if (skuDetails == null) {
      billingClient.querySkuDetailsAsync(builder.build(), this::onSkuDetailsResult);
      return;
    }

    BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

    // The response only tells whether the flow could start. The outcome of the purchase itself
    // arrives later in onPurchaseResult.
    BillingResult result = billingClient.launchBillingFlow(this, params);
    int code = result.getResponseCode();

    // An already-owned product counts as bought and sets the ad-free flag. OK shows nothing here,
    // because onPurchaseResult reports it.
    if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
      markAdFree();
    else if (code != BillingClient.BillingResponseCode.OK)
      UiUtils.showMessage(this, "Error code:" + code);
  }

  private void showFaceDownActionDialog() {
    String[] items = {getString(R.string.close_this_app), getString(R.string.open_another_app), getString(R.string.open_website)};

    int currentPos = PrefUtils.getInt("selectedPos", 0);
    // A mutable holder lets the single-choice lambda record the highlighted item, which the Ok
    // lambda reads later. Nothing is saved until Ok is pressed, and Cancel leaves the preferences
    // untouched.
    AtomicInteger selectedPosition = new AtomicInteger(currentPos);

    AlertDialog d = new MaterialAlertDialogBuilder(this).setTitle("Choose Option")
        .setSingleChoiceItems(items, currentPos, (d1, i) -> saveSelectedOption(selectedPosition, d1, i))
        .setPositiveButton("Ok", (d12, i) -> onOptionConfirmed(selectedPosition, d12, i))
        .setNegativeButton("Cancel", null)
        .show();

    LeakHelper.dismissDialogOnDestroy(this, d);
  }

  /**
   * Only the preference is written. isAdFree and the purchase row follow through onPrefChanged,
   * which reacts to this key.
   */
  private void markAdFree() {
    PrefUtils.putBoolean("hideAd", true);
  }

  /**
   * Shows the saved recovery email. When it is null or empty, it shows a prompt instead and makes
   * the hint visible.
   */
  private void refreshRecoveryEmail() {
    String email = PrefUtils.getString("regEmail", null);
    boolean isSet = !Strings.isNullOrEmpty(email);
    String text = !isSet ? "Set your e-mailId to recover password" : email;
    binding.tvRecoveryEmail.setText(text);
    binding.tvRecoveryHint.setVisibility(isSet ? View.GONE : View.VISIBLE);
  }

  /**
   * Maps the stored position to a label: 0 means close this app, 1 adds the saved app name, and
   * any other value adds the saved website. For example, position 1 with app_name set shows the
   * "another app" text followed by that name.
   */
  private void refreshSelectedAction() {
    int pos = PrefUtils.getInt("selectedPos", 0);
    String text = pos == 0 ? getString(R.string.close_this_app)
        : pos == 1 ? getString(R.string.action_another_app) + PrefUtils.getString("app_name", "")
        : getString(R.string.action_website) + PrefUtils.getString("URL_Name", "");
    binding.tvFaceDownAction.setText(text);
  }

  /**
   * Connects a fresh billing client. On a successful setup, andPurchase true goes straight into
   * purchaseProduct. With false, it checks the purchases already made and caches the product
   * details and price.
   */
  private void queryBilling(boolean andPurchase) {
    if (isAdFree) return;

    billingClient = BillingClient.newBuilder(this).setListener(this::onPurchaseResult).enablePendingPurchases().build();

    billingClient.startConnection(new BillingClientStateListener() {

      private void showThanks() {
        UiUtils.showMessage(SettingActivity.this, "Thanks for Purchasing");
      }

      private void onPurchasesQueried(BillingResult bResult, List<Purchase> purchases) {
        // Only the first returned purchase is checked. If it is in the purchased state, the
        // ad-free flag is set and the thank-you message is posted to the main looper after 100 ms.
        if (!purchases.isEmpty() && purchases.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
          markAdFree();
          Handler h = new Handler(Looper.getMainLooper());
          h.postDelayed(this::showThanks, 100);
        }
      }

      private void onSkuDetailsQueried(BillingResult result, List<SkuDetails> items) {
        if (items != null && !items.isEmpty()) {
          skuDetails = items.get(0);
          // The stored price is what refreshPriceText shows. The write also triggers
          // onPrefChanged, which redraws the purchase row.
          PrefUtils.putString("price", skuDetails.getPrice());
        } else {
          UiUtils.showMessage(SettingActivity.this, "Billing error");
        }
      }

      @Override
      public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          isBillingReady = true;
          if (andPurchase) {
            purchaseProduct();
          } else {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this::onPurchasesQueried);
            ArrayList<String> ids = Lists.newArrayList(productId);
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(ids).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(builder.build(), this::onSkuDetailsQueried);
          }
        } else if (andPurchase) {
          UiUtils.showMessage(SettingActivity.this, "Billing error");
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        // After a disconnect, the next purchase attempt goes back through queryBilling and
        // reconnects.
        isBillingReady = false;
      }
    });
  }

  /**
   * Purchase listener set on the client. Any purchased item in the list sets the ad-free flag, and
   * the message depends only on the response code: OK shows Success, a user cancel shows
   * Cancelled, and any other code shows Error occurred.
   */
  private void onPurchaseResult(BillingResult result, List<Purchase> purchases) {
    String message;

    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
      for (Purchase purchase : purchases) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
          markAdFree();
          break;
        }
      }
      message = "Success";
    } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
      message = "Cancelled";
    } else {
      message = "Error occurred";
    }

    UiUtils.showMessage(this, message);
  }

  /**
   * Callback from the clear-cache dialog. false changes nothing; true clears the cache, confirms
   * with a toast and measures the size again for display.
   */
  private void onCacheCleared(Boolean clear) {
    if (!clear) return;

    StorageUtils.clearCache(this);
    UiUtils.showToast(this, "Application cache cleared successfully");
    binding.tvCacheSize.setText(StorageUtils.formatSize(StorageUtils.getCacheSize(this)));
  }

  private void onNavigateUp(View v) {
    onBackPressed();
  }

  private static void onSoundToggled(CompoundButton b, boolean isChecked) {
    PrefUtils.putBoolean("sound_flag_app", isChecked);
  }

  private static void onVibrateToggled(CompoundButton b, boolean isChecked) {
    PrefUtils.putBoolean("vib_flag_app", isChecked);
  }

  /**
   * Hides the purchase row once the app is ad-free. The price text stays empty until a details
   * query has stored one.
   */
  private void refreshPriceText() {
    binding.llAdFree.setVisibility(isAdFree ? View.GONE : View.VISIBLE);
    binding.llAdFree.setOnClickListener(this);
    String price = "Lifetime purchase at only " + PrefUtils.getString("price", "");
    binding.tvPrice.setText(price);
  }

  /**
   * A hideAd write reloads isAdFree, and both hideAd and price redraw the purchase row through
   * initHide. A regEmail write only refreshes the email row, and every other key is ignored.
   */
  private void onPrefChanged(LockCallback initHide, SharedPreferences preferences1, String key) {
    if ("hideAd".equals(key)) {
      isAdFree = PrefUtils.getBoolean("hideAd", false);
    } else if (!"price".equals(key)) {
      if ("regEmail".equals(key)) {
        refreshRecoveryEmail();
      }
      return;
    }
    initHide.run();
  }

  /**
   * Runs when a screen opened through launcher returns. When showInterstitial returns true, a new
   * ad is requested for the next time.
   */
  private void onLauncherResult(ActivityResult activityResult) {
    if (AdManager.showInterstitial(this, interstitialAd)) loadInterstitialAd();
  }

  private void saveInterval(int[] values, CharSequence[] items, DialogInterface d, int index) {
    PrefUtils.putInt("interval", values[index]);
    binding.tvInterval.setText(items[index]);
  }

  /**
   * Second step of purchaseProduct when no details were cached. It launches the flow with the
   * first returned item but does not store it in skuDetails, so the next purchase queries the
   * details again.
   */
  private void onSkuDetailsResult(BillingResult result, List<SkuDetails> items) {
    String message;

    if (items != null && !items.isEmpty()) {
      BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(items.get(0)).build();
      result = billingClient.launchBillingFlow(this, flowParams);
      int code = result.getResponseCode();

      // OK returns without a message, because onPurchaseResult reports the outcome.
      if (code == BillingClient.BillingResponseCode.OK) return;
      else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
        markAdFree();
        return;
      } else {
        message = "Error code : " + code;
      }
      UiUtils.showMessage(this, message);
    } else {
      UiUtils.showMessage(this, "Error occurred");
    }
  }

  private void onOtherAppPicked(Boolean chosen) {
    refreshSelectedAction();

    if (AdManager.showInterstitial(this, interstitialAd)) loadInterstitialAd();
  }

  private void onWebsitePicked(Boolean chosen) {
    refreshSelectedAction();

    if (AdManager.showInterstitial(this, interstitialAd)) loadInterstitialAd();
  }

  /**
   * Applies the confirmed choice. 0 is saved directly. 1 opens the app picker, whose
   * onAppItemClicked saves position 1. 2 passes position 2 to the website dialog. Both pickers
   * call back to refresh the label.
   */
  private void onOptionConfirmed(AtomicInteger selectedPosition, DialogInterface d1, int i2) {
    switch (selectedPosition.get()) {
      case 0: {
        PrefUtils.putString("CloseAppIns", "CLS_APP");
        PrefUtils.putInt("selectedPos", 0);
        refreshSelectedAction();

        if (AdManager.showInterstitial(this, interstitialAd)) loadInterstitialAd();
      }
      break;

      case 1:
        showAppPicker(1, this::onOtherAppPicked);
        break;

      case 2:
        DialogUtils.showWebsiteDialog(this, 2, this::onWebsitePicked);
        break;
    }
  }

  private static void saveSelectedOption(AtomicInteger selectedPosition, DialogInterface d, int i) {
    selectedPosition.set(i);
  }

  /**
   * Keeps apps other than this one that have a launch intent, and drops null entries.
   */
  private static boolean isLaunchableApp(String ownPack, PackageManager pm, ApplicationInfo info) {
    return info != null && !Objects.equal(ownPack, info.packageName) && pm.getLaunchIntentForPackage(info.packageName) != null;
  }

  /**
   * Lists every installed app and filters it. showAppPicker calls it through RxUtils.runAsync, not
   * directly on the click.
   */
  private ImmutableList<ApplicationInfo> getLaunchableApps(PackageManager pm) {
    String ownPack = getPackageName();

    return FluentIterable.from(pm.getInstalledApplications(PackageManager.GET_META_DATA))
        .filter(info -> isLaunchableApp(ownPack, pm, info))
        .toList();
  }

  /**
   * interstitialAd stays null until this fires.
   */
  @Override
  public void onAdLoaded(InterstitialAd ad) {
    interstitialAd = ad;
  }

  /**
   * Shows the dialog at once with an empty list, then fills it when the app scan finishes, or
   * shows the error text if it fails. pos is the value stored as selectedPos when an app is
   * tapped.
   */
  public void showAppPicker(int pos, BooleanCallback<Boolean> callback) {
    DialogAppListBinding binding = DialogAppListBinding.inflate(getLayoutInflater());
    PackageManager manager = getPackageManager();
    binding.rvApps.setLayoutManager(new LinearLayoutManager(this));

    AlertDialog dialog = new MaterialAlertDialogBuilder(this).setTitle("Select application")
        .setView(binding.getRoot())
        .show();

    LeakHelper.closeDialogAndRelease(this, dialog, RxUtils.runAsync(() -> getLaunchableApps(manager), items ->
            showAppList(manager, pos, dialog, callback, binding, items), e -> showAppListError(binding, e)));
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    String message;
    int id = button.getId();

    // Enabling fingerprint is refused when no fingerprint is enrolled. Disabling always succeeds.
    if (id == R.id.swFingerprint) {
      if (isChecked) {
        if (FingerprintManager.hasEnrolled(this)) {
          PrefUtils.putBoolean("isFinger", true);
          message = "Fingerprint enabled for calculator and App lock";
        } else {
          // setChecked(false) calls this method again with isChecked false, which saves false and
          // shows its own toast before this branch's message.
          button.setChecked(false);
          PrefUtils.putBoolean("isFinger", false);
          message = "Please set at least one fingerprint on your phone";
        }
      } else {
        PrefUtils.putBoolean("isFinger", false);
        message = "Fingerprint Disabled";
      }

      UiUtils.showToast(this, message);
    } else if (id == R.id.swNightBtn) {
      PrefUtils.putBoolean("isNightMode", isChecked);
      // Applies the theme change at once as well as saving it.
      MyApplication.getInstance().applyNightMode(isChecked);
    } else if (id == R.id.swEqualBtn) {
      PrefUtils.putBoolean("needEqual", isChecked);

      if (isChecked) {
        UiUtils.showMessage(this, "Remember to press = button after enter correct password into calculator");
      }
    } else if (id == R.id.swFaceDown) {
      PrefUtils.putBoolean("faceDown", isChecked);
      FaceDownManager manager = FaceDownManager.getInstance();

      // Face-down detection starts or stops to match the switch.
      if (isChecked)
        manager.start(this);
      else
        manager.stop();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivitySettingBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    ViewAnimator.of(binding.mainLayout).with(new SlideAnimation()).start();

    binding.toolbar.setNavigationOnClickListener(this::onNavigateUp);
    binding.toolbar.setOnMenuItemClickListener(this);
    binding.llFingerprint.setOnClickListener(this);
    binding.llChangePassword.setOnClickListener(this);
    binding.llFaceDown.setOnClickListener(this);
    binding.llFaceDownAction.setOnClickListener(this);
    binding.llUninstallProtection.setOnClickListener(this);
    binding.llRecovery.setOnClickListener(this);
    binding.llNightMode.setOnClickListener(this);
    binding.llInterval.setOnClickListener(this);
    binding.llEqual.setOnClickListener(this);
    binding.llRateApp.setOnClickListener(this);
    binding.llClear.setOnClickListener(this);
    binding.llPolicy.setOnClickListener(this);
    binding.llThemes.setOnClickListener(this);
    binding.btLockSettings.setOnClickListener(this);
    binding.llSound.setOnClickListener(this);
    binding.llVibrate.setOnClickListener(this);

    // Each switch is set from its saved value before its listener is attached. This keeps the
    // initial setChecked from saving values, showing messages or starting face-down detection.
    binding.swNightBtn.setChecked(PrefUtils.getBoolean("isNightMode", false));
    binding.swNightBtn.setOnCheckedChangeListener(this);

    binding.swFaceDown.setChecked(PrefUtils.getBoolean("faceDown", false));
    binding.swFaceDown.setOnCheckedChangeListener(this);

    binding.swEqualBtn.setChecked(PrefUtils.getBoolean("needEqual", false));
    binding.swEqualBtn.setOnCheckedChangeListener(this);

    // Sound and vibrate default to on when they were never saved.
    binding.swSound.setChecked(PrefUtils.getBoolean("sound_flag_app", true));
    binding.swSound.setOnCheckedChangeListener(SettingActivity::onSoundToggled);

    binding.swVibrate.setChecked(PrefUtils.getBoolean("vib_flag_app", true));
    binding.swVibrate.setOnCheckedChangeListener(SettingActivity::onVibrateToggled);

    String question = PrefUtils.getString("seq_question", "Doesn't save any question yet.");
    binding.tvQuestion.setText(question);

    binding.tvAnswer.setText(PrefUtils.getString("seq_answer", "Doesn't save any answer yet."));

    // The fingerprint switch shows on only when it is enabled in the preferences and usable now.
    // On unsupported devices the row is hidden and the switch gets no listener.
    if (FingerprintManager.isSupported(this)) {
      boolean isFingerAvailable = FingerprintManager.isUsable(this);
      boolean isFingerEnabled = PrefUtils.getBoolean("isFinger", false);
      binding.swFingerprint.setChecked(isFingerEnabled && isFingerAvailable);
      binding.swFingerprint.setOnCheckedChangeListener(this);
    } else {
      binding.llFingerprint.setVisibility(View.GONE);
    }

    // Shows the stored seconds with a "sec" suffix, default 2. For example, a stored 60 shows as
    // "60 sec", not as the dialog's "1 min" label.
    String interval = String.format("%s sec", PrefUtils.getInt("interval", 2));
    binding.tvInterval.setText(interval);

    refreshSelectedAction();
    refreshRecoveryEmail();

    binding.tvCacheSize.setText(StorageUtils.formatSize(StorageUtils.getCacheSize(this)));

    // productId must be set before queryBilling, whose setup callback reads it.
    productId = getString(R.string.prod_id);
    isAdFree = PrefUtils.getBoolean("hideAd", false);
    if (!isAdFree) queryBilling(false);

    // Kept in a local variable so the same refresh runs now and again from the preference
    // listener.
    LockCallback initHide = this::refreshPriceText;
    initHide.run();

    PrefUtils.registerListener(SettingActivity.this, (p, k) -> onPrefChanged(initHide, p, k));

    // Registered in onCreate so the launcher is ready before any row click can use it.
    launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLauncherResult);

    loadInterstitialAd();
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    if (item.getItemId() == R.id.action_hint) {
      DialogUtils.showHintDialog(this, false, null);
      return true;
    }
    return true;
  }

  /**
   * Rows that have a switch only toggle it, so onCheckedChanged does the saving. Screens opened
   * through launcher may show an interstitial on return, while those opened with startActivity do
   * not.
   */
  @Override
  public void onClick(View v) {
    Intent intent;
    int id = v.getId();

    if (id == R.id.btLockSettings) {
      intent = new Intent(this, ApplockSettingActivity.class);
      startActivity(intent);
    } else if (id == R.id.llInterval) {
      showIntervalDialog();
    } else if (id == R.id.llEqual) {
      binding.swEqualBtn.setChecked(!binding.swEqualBtn.isChecked());
    } else if (id == R.id.llRecovery) {
      intent = new Intent(this, SetEmailActivity.class);
      launcher.launch(intent);
    } else if (id == R.id.llNightMode) {
      binding.swNightBtn.setChecked(!binding.swNightBtn.isChecked());
    } else if (id == R.id.llAdFree) {
      // Checks isAdFree before starting billing, because queryBilling itself returns silently when
      // the app is ad-free.
      if (isAdFree) UiUtils.showToast(this, "Already purchased");
      else queryBilling(true);
    } else if (id == R.id.llChangePassword) {
      intent = new Intent(this, ChangePasscodeActivity.class);
      launcher.launch(intent);
    } else if (id == R.id.llRateApp) {
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
      startActivity(intent);
    } else if (id == R.id.llPolicy) {
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy-site.example/privacy-policy/"));
      startActivity(intent);
    } else if (id == R.id.llUninstallProtection) {
      intent = new Intent(this, UninstallProtectionActivity.class);
      launcher.launch(intent);
    } else if (id == R.id.llFaceDown) {
      binding.swFaceDown.setChecked(!binding.swFaceDown.isChecked());
    } else if (id == R.id.llFaceDownAction) {
      showFaceDownActionDialog();
    } else if (id == R.id.llFingerprint) {
      binding.swFingerprint.setChecked(!binding.swFingerprint.isChecked());
    } else if (id == R.id.llSound) {
      binding.swSound.setChecked(!binding.swSound.isChecked());
    } else if (id == R.id.llVibrate) {
      binding.swVibrate.setChecked(!binding.swVibrate.isChecked());
    } else if (id == R.id.llThemes) {
      ThemeUtils.showThemeDialog(this);
    } else if (id == R.id.llClear) {
      DialogUtils.showClearCacheDialog(this, this::onCacheCleared);
    }
  }
}
