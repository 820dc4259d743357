/*
 * Settings screen that binds switches and rows to stored preferences and, unless the hideAd flag
 * is already set, connects to billing to load the one-time product and past purchases. A tap on a
 * row either opens another screen, shows a dialog, or flips a switch whose change listener then
 * writes the preference. The hideAd and price preferences are shared state: purchase callbacks
 * write them, and the registered preference listener refreshes adHidden and the purchase row. A
 * purchase runs through startBillingConnection, startPurchaseFlow and launchBillingFlow, and the
 * purchase callbacks finish in handlePurchase and onPurchaseAcknowledged.
 */
package com.calculator.vault.activity;

import fingerprint.FingerprintUtils;

import O0.a_2;
import O0.d_2;
import O0.g_2;
import O0.h_2;

import helpers.DialogHelper;
import helpers.FaceDownDetector;

import a5.F_2;

import ads.AdManager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.calculator.vault.other.MyApplication;
import com.calculator.vault.utility.CommonUtils;
import com.calculator.vault.utility.DialogUtils;
import com.calculator.vault.utility.PreferenceUtils;
import com.calculator.vault.utility.StorageUtils;
import com.calculator.vault.utility.ThemeUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.common.base.Strings;

import java.util.List;

import resources.ResourceIds;
import resources.StringRes;

import core.BaseActivity;

import listeners.LockCallback;

import app.binding.SettingsBinding2;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Toolbar.OnMenuItemClickListener {

    private SettingsBinding2 binding;
    /**
     * Rebuilt on every startBillingConnection call, so later queries, acknowledgments and launches
     * always use the newest client.
     */
    private BillingClient billingClient;
    /**
     * Cached from the query made on open; while it is null, startPurchaseFlow queries the product
     * again instead of launching directly.
     */
    private ProductDetails productDetails;
    private String productId;
    /**
     * Set true only in the connection callback when its result code is 0, and false on disconnect;
     * startPurchaseFlow reconnects while it is false.
     */
    private boolean billingReady;

    /**
     * In-memory copy of the hideAd preference, refreshed by onPreferenceChanged, so billing is
     * skipped and the purchase row hidden once a purchase is recorded.
     */
    private boolean adHidden;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = SettingsBinding2.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        binding.toolbar.setOnMenuItemClickListener(this);

        AdManager.loadBanner(this, this, binding.frameContainer);

        // set click listeners
        binding.sectionSix.setOnClickListener(this);
        binding.sectionTwo.setOnClickListener(this);
        binding.sectionFive.setOnClickListener(this);
        binding.sectionTen.setOnClickListener(this);
        binding.sectionEight.setOnClickListener(this);
        binding.sectionSeven.setOnClickListener(this);
        binding.sectionFour.setOnClickListener(this);
        binding.sectionThree.setOnClickListener(this);
        binding.sectionNine.setOnClickListener(this);
        binding.sectionTwelve.setOnClickListener(this);
        binding.sectionEleven.setOnClickListener(this);
        binding.sectionThirteen.setOnClickListener(this);

        // check toggle if data exists from prefs
        binding.toggleFour.setChecked(PreferenceUtils.getBoolean("isNightMode", false));
        binding.toggleFour.setOnCheckedChangeListener(this);
        binding.toggleTwo.setChecked(PreferenceUtils.getBoolean("faceDown", false));
        binding.toggleTwo.setOnCheckedChangeListener(this);
        binding.toggleOne.setChecked(PreferenceUtils.getBoolean("needEqual", false));
        binding.toggleOne.setOnCheckedChangeListener(this);
        // Sound and vibration default to on, unlike the other switches, and their lambdas write
        // the preference directly instead of going through onCheckedChanged.
        binding.toggleFive.setChecked(PreferenceUtils.getBoolean("sound_flag_app", true));
        binding.toggleFive.setOnCheckedChangeListener((v, isChecked) -> setSoundFlag(isChecked));
        binding.toggleSix.setChecked(PreferenceUtils.getBoolean("vib_flag_app", true));
        binding.toggleSix.setOnCheckedChangeListener((v, isChecked) -> setVibrationFlag(isChecked));
        String question = PreferenceUtils.getString("seq_question", "Doesn't save any question yet.");
        binding.labelFourteen.setText(question);
        binding.labelTwo.setText(PreferenceUtils.getString("seq_answer", "Doesn't save any answer yet."));

        // The fingerprint switch shows as on only when isFingerprintAvailable and the isFinger
        // preference are both true; when unsupported, the whole row is hidden and the switch never
        // gets a listener.
        if (FingerprintUtils.isFingerprintSupported(this)) {
            boolean fingerAvailable = FingerprintUtils.isFingerprintAvailable(this);
            boolean fingerEnabled = PreferenceUtils.getBoolean("isFinger", false);
            binding.toggleThree.setChecked(fingerAvailable && fingerEnabled);
            binding.toggleThree.setOnCheckedChangeListener(this);
        } else {
            binding.sectionSix.setVisibility(View.GONE);
        }

        // The interval is stored in seconds with a default of 2, so a fresh install shows "2 sec";
        // a stored 60 from the dialog shows here as "60 sec", not the dialog's "1 min".
        String formattedValue = String.format("%s sec", PreferenceUtils.getInt("interval", 2));
        binding.labelTen.setText(formattedValue);

        updateRecoveryEmail();

        binding.labelThree.setText(StorageUtils.formatFileSize(StorageUtils.getCacheSize(this)));

        // Used both to query the product and to match acknowledged purchases in
        // onPurchaseAcknowledged.
        productId = getString(StringRes.p_id);
        adHidden = PreferenceUtils.getBoolean("hideAd", false);

        // On open, billing is contacted only for users without the hideAd flag, and with buy
        // false, so it only loads purchases and the product.
        if (!adHidden) {
            startBillingConnection(false);
        }

        // The same callback runs now and is handed to the preference listener, so the purchase row
        // is refreshed on open and whenever hideAd or price changes.
        LockCallback updatePurchaseView = this::updatePurchaseView;
        updatePurchaseView.run();

        PreferenceUtils.registerListener(this, (sp, changedKey) -> onPreferenceChanged(updatePurchaseView, sp, changedKey));
    }

    @Override
    public void finish() {
        super.finish();
        AdManager.showInterstitial(this, null);
    }

    private void showIntervalDialog() {
        CharSequence[] items = new CharSequence[]{"1 sec", "2 sec", "4 sec", "8 sec", "20 sec", "40 sec", "1 min"};

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Select Slideshow Interval");
        // items and values are parallel arrays: the chosen index picks both the stored seconds and
        // the label, e.g. index 6 stores 60 and shows "1 min", so a new option must be added at
        // the same position in both.
        int[] values = new int[]{1, 2, 4, 8, 20, 40, 60};
        builder.setItems(items, (dialog, which) -> setSlideshowInterval(values, items, dialog, which));
        Dialog dialog = builder.show();

        DialogHelper.show(this, dialog);
    }

    @Override
    public void onClick(View v) {
        // Switch rows only flip their switch and leave the preference write to onCheckedChanged or
        // the switch's lambda, so a row tap and a direct switch tap end the same way.
        int id = v.getId();
        SwitchMaterial toggle = null;

        if (id == ResourceIds.s_change_password) {
            Intent changeIntent = new Intent(this, ChangePasscodeActivity.class);
            startActivity(changeIntent);
        } else if (id == ResourceIds.s_privacy) {
            Intent url = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy-site.example/privacy-policy/"));
            startActivity(url);
        } else if (id == ResourceIds.s_slideshow) {
            showIntervalDialog();
        } else if (id == ResourceIds.s_close_app_instant) {
            // Flipping the face-down switch makes onCheckedChanged write faceDown and toggle the
            // detector; CloseAppIns and the reset of selectedPos to 0 happen only through this
            // row, never from tapping the switch itself.
            binding.toggleTwo.setChecked(!binding.toggleTwo.isChecked());
            PreferenceUtils.putString("CloseAppIns", "CLS_APP");
            PreferenceUtils.putInt("selectedPos", 0);
        } else if (id == ResourceIds.s_dark_mode) {
            toggle = binding.toggleFour;
            toggle.setChecked(!toggle.isChecked());
        } else if (id == ResourceIds.s_fingerprint) {
            toggle = binding.toggleThree;
            toggle.setChecked(!toggle.isChecked());
        } else if (id == ResourceIds.s_need_equal) {
            toggle = binding.toggleOne;
            toggle.setChecked(!toggle.isChecked());
        } else if (id == ResourceIds.s_email) {
            Intent regEmailIntent = new Intent(this, SetEmailActivity.class);
            startActivity(regEmailIntent);
        } else if (id == ResourceIds.s_beep) {
            toggle = binding.toggleFive;
            toggle.setChecked(!toggle.isChecked());
        } else if (id == ResourceIds.s_vibrator) {
            toggle = binding.toggleSix;
            toggle.setChecked(!toggle.isChecked());
        } else if (id == ResourceIds.s_accent_color) {
            ThemeUtils.showThemeDialog(this);
        } else if (id == ResourceIds.s_purchase) {
            // If the purchase is already recorded, only a toast appears; otherwise a new
            // connection is made with buy true, which reaches startPurchaseFlow once connected.
            if (adHidden) {
                CommonUtils.showToast(this, "Already purchased");
            } else {
                startBillingConnection(true);
            }
        } else if (id == ResourceIds.s_clear_cache) {
            // The dialog result arrives as an Object and is cast to Boolean; onCacheCleared does
            // nothing unless it is true.
            DialogUtils.showClearCacheConfirm(this, result -> onCacheCleared((Boolean) result));
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();

        if (id == ResourceIds.actions_help) {
            DialogUtils.showHintDialog(this, false, null);
        }

        // Returns true for every item, so any menu click is reported as handled, not just the help
        // item.
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        String toastMsg = null;

        // Turning fingerprint on is kept only if a fingerprint is enrolled; otherwise
        // setChecked(false) re-enters this method with isChecked false, and that nested call
        // stores false and shows "Fingerprint Disabled" before this call shows its own message.
        if (id == ResourceIds.t_fingerprint) {
            if (isChecked) {
                if (FingerprintUtils.hasEnrolledFingerprint(this)) {
                    PreferenceUtils.putBoolean("isFinger", true);
                    toastMsg = "Fingerprint enabled for calculator and App lock";
                } else {
                    buttonView.setChecked(false);
                    toastMsg = "Please set at least one fingerprint on your phone";
                    PreferenceUtils.putBoolean("isFinger", false);
                }

            } else {
                toastMsg = "Fingerprint Disabled";
                PreferenceUtils.putBoolean("isFinger", false);
            }
        } else if (id == ResourceIds.t_night_mode) {
            // Night mode is both persisted and applied at once through the application object.
            PreferenceUtils.putBoolean("isNightMode", isChecked);
            MyApplication.getInstance().setNightMode(isChecked);
        } else if (id == ResourceIds.t_need_equal) {
            PreferenceUtils.putBoolean("needEqual", isChecked);
            if (isChecked) {
                toastMsg = "Remember to press = button after enter correct password into calculator";
            }
        } else if (id == ResourceIds.t_face_down) {
            // The flag is persisted and the shared detector is enabled with this activity or
            // disabled to match.
            PreferenceUtils.putBoolean("faceDown", isChecked);
            FaceDownDetector detector = FaceDownDetector.getInstance();
            if (isChecked) {
                detector.enable(this);
            } else {
                detector.disable();
            }
        }

        // Only the fingerprint and need-equal branches set a message; night mode and face-down
        // change silently.
        if (toastMsg != null) {
            CommonUtils.showToast(this, toastMsg);
        }
    }

    private void onCacheCleared(Boolean cleared) {
        // Clears the cache only after the user confirms, then recomputes the size so the label
        // shows the new cache size.
        if (!cleared) {
            return;
        }
        StorageUtils.clearCache(this);
        CommonUtils.showToast(this, "Application cache cleared successfully");
        binding.labelThree.setText(StorageUtils.formatFileSize(StorageUtils.getCacheSize(this)));
    }

    private static void setSoundFlag(boolean isChecked) {
        PreferenceUtils.putBoolean("sound_flag_app", isChecked);
    }

    private static void setVibrationFlag(boolean isChecked) {
        PreferenceUtils.putBoolean("vib_flag_app", isChecked);
    }

    private void onNavigationClick(View v) {
        // toolbar navigation acts as back press
        onBackPressed();
    }

    private void updatePurchaseView() {
        // The row is hidden once adHidden is true; the price text comes from the price preference,
        // which is written only after a product query succeeds.
        binding.sectionOne.setVisibility(adHidden ? View.GONE : View.VISIBLE);
        binding.sectionOne.setOnClickListener(this);
        String formattedPrice = String.format("Lifetime purchase at only %s", PreferenceUtils.getString("price", ""));
        binding.labelThirteen.setText(formattedPrice);
    }

    private void onPreferenceChanged(LockCallback updatePurchaseView, SharedPreferences sp, String changedKey) {
        // Only three keys are acted on: hideAd reloads adHidden before the row refresh, price only
        // refreshes the row, and regEmail updates the email labels and returns without touching
        // the purchase row; all other keys are ignored.
        if ("hideAd".equals(changedKey)) {
            adHidden = PreferenceUtils.getBoolean("hideAd", false);
        } else if ("price".equals(changedKey)) {
            // only the purchase view needs refreshing
        } else if ("regEmail".equals(changedKey)) {
            updateRecoveryEmail();
            return;
        } else {
            return;
        }

        updatePurchaseView.run();
    }

    private void startBillingConnection(boolean buy) {
        // Repeats the caller's check because the purchase row and startPurchaseFlow also call
        // this; no connection is made once the hideAd flag is set.
        if (adHidden) {
            return;
        }

        // Each call builds a new client with handlePurchasesUpdate as its purchase listener and
        // replaces the one held in billingClient.
        final g_2 purchasesUpdatedListener = this::handlePurchasesUpdate;
        billingClient = BillingClient.c(this)
                .c(purchasesUpdatedListener)
                .b()
                .a();

        billingClient
                .f(new d_2() {
                    @Override
                    public void a(BillingResult billingResult) {
                        // On code 0 the connection is usable: with buy true it goes straight to
                        // the purchase flow, otherwise it starts two asynchronous queries, one for
                        // existing purchases and one for the product with productId.
                        if (billingResult.b() == 0) {
                            billingReady = true;

                            if (buy) {
                                startPurchaseFlow();
                            } else {
                                billingClient.e(
                                        h_2.a().b("inapp").a(),
                                        this::onPurchasesQueried
                                );

                                F_2 productList = F_2.O(QueryProductDetailsParams.Product.a().b(productId).c("inapp").a());
                                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.a().b(productList).a();

                                billingClient.d(queryProductDetailsParams, this::onProductQueried);
                            }
                        } else {
                            // Failure is reported only for a purchase the user started; the silent
                            // check on open fails without a message.
                            if (buy) {
                                CommonUtils.showToast(SettingActivity.this, "Billing error");
                            }
                        }
                    }

                    @Override
                    public void b() {
                        // Clearing the flag makes the next purchase attempt build a new connection
                        // through startPurchaseFlow.
                        billingReady = false;
                    }

                    private void onProductQueried(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        if (!productDetailsList.isEmpty()) {
                            // Caches the first product for later purchases and stores
                            // productDetails.a() under price, which fires onPreferenceChanged and
                            // refreshes the purchase row text.
                            productDetails = productDetailsList.get(0);
                            PreferenceUtils.putString("price", productDetails.a());
                        } else {
                            CommonUtils.showToast(SettingActivity.this, "Billing error");
                        }
                    }

                    private void onPurchasesQueried(BillingResult billingResult, List<Purchase> list) {
                        // Every returned purchase goes to handlePurchase, and those whose d()
                        // equals 1 also hide ads directly here.
                        if (!list.isEmpty()) {
                            for (Purchase purchase : list) {
                                handlePurchase(purchase);
                                // 1: purchased
                                if (purchase.d() == 1) {
                                    hideAds();
                                    CommonUtils.showToast(SettingActivity.this, "Thanks for Purchasing");
                                }
                            }
                        } else {
                            CommonUtils.showToast(SettingActivity.this, "queryPurchasesAsync list empty");
                        }
                    }
                });
    }

    private void startPurchaseFlow() {
        // While not connected it reconnects with buy true; the connection callback calls this
        // method again once billingReady is true.
        if (!billingReady) {
            startBillingConnection(true);
            return;
        }

        // With no cached product, details are fetched first and onProductDetailsLoaded launches
        // the flow; that path launches with a local copy and leaves the productDetails field
        // unchanged.
        if (productDetails == null) {
            F_2 productList = F_2.O(
                    QueryProductDetailsParams.Product.a()
                            .b(productId)
                            .c("inapp")
                            .a()
            );
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.a().b(productList).a();

            billingClient.d(queryProductDetailsParams, this::onProductDetailsLoaded);
        } else {
            launchBillingFlow(productDetails);
        }
    }

    private void onProductDetailsLoaded(BillingResult billingResult, List<ProductDetails> detailsList) {
        if (!detailsList.isEmpty()) {
            ProductDetails productDetails = detailsList.get(0);
            launchBillingFlow(productDetails);
        } else {
            CommonUtils.showToast(this, "Error occurred");
        }
    }

    void launchBillingFlow(ProductDetails productDetails) {
        // Takes the token from the first entry of productDetails.e(), so that list must hold at
        // least one entry or get(0) throws.
        final String offerToken = ((ProductDetails.d_2) productDetails.e().get(0)).a();
        F_2 productDetailsParamsList = F_2.O(
                BillingFlowParams.ProductDetailsParams.a()
                        .c(productDetails)
                        .b(offerToken)
                        .a()
        );

        // Launch the billing flow
        BillingFlowParams billingFlowParams = BillingFlowParams.a().b(productDetailsParamsList).a();
        BillingResult billingResult = billingClient.b(this, billingFlowParams);
        // Code 0 means the flow started and its result later reaches the listener set in
        // startBillingConnection; every other code except 7 is shown as a number.
        int error = billingResult.b();
        // 7: item already owned
        if (error == 7) {
            hideAds();
        } else if (error != 0) {
            CommonUtils.showToast(this, "Error code : " + error);
        }
    }

    private void handlePurchasesUpdate(BillingResult billingResult, List<Purchase> list) {
        // Purchases are processed only when the code is 0 and the list is present; otherwise code
        // 1 shows "Cancelled" and everything else "Error occurred", e.g. code 0 with a null list
        // also gives "Error occurred".
        if (billingResult.b() == 0 && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else {
            int code = billingResult.b();
            // 1: cancelled by the user
            String errorMsg = (code == 1) ? "Cancelled" : "Error occurred";
            CommonUtils.showToast(this, errorMsg);
        }
    }

    void handlePurchase(Purchase purchase) {
        // When purchase.g() is false, an acknowledgment is requested with purchase.e(), and ads
        // stay until onPurchaseAcknowledged; when it is true, ads are hidden at once.
        if (!purchase.g()) {
            BillingClient billingClient = this.billingClient;
            a_2 acknowledgeParams = a_2.b().b(purchase.e()).a();
            billingClient.a(acknowledgeParams, billingResult -> onPurchaseAcknowledged(purchase, billingResult));
        } else {
            // grant entitlement to the user.
            hideAds();
            CommonUtils.showToast(this, "Success");
        }
    }

    private void onPurchaseAcknowledged(Purchase purchase, BillingResult billingResult) {
        // Ads are hidden only on code 0 and only for entries of purchase.c() equal to productId
        // ignoring case; a failed result leaves ads on without any message.
        if (billingResult.b() == 0) {
            // Acknowledge success: grant entitlements

            for (String sku : (List<String>) purchase.c()) {
                // grant entitlement when the purchased product matches
                if (sku.equalsIgnoreCase(productId)) {
                    hideAds();
                    CommonUtils.showToast(SettingActivity.this, "Success");
                }
            }
        }
    }

    private void setSlideshowInterval(int[] values, CharSequence[] items, DialogInterface dialog, int which) {
        // Stores the seconds rather than the label, so onCreate can rebuild the label with its "%s
        // sec" format.
        PreferenceUtils.putInt("interval", values[which]);
        binding.labelTen.setText(items[which]);
    }

    private void hideAds() {
        // Sets both the persisted flag and the in-memory MyApplication.adsEnabled; the preference
        // write also fires onPreferenceChanged, which hides the purchase row.
        PreferenceUtils.putBoolean("hideAd", true);
        MyApplication.adsEnabled = false;
    }

    private void updateRecoveryEmail() {
        // A null or empty email shows a prompt and reveals labelFive; otherwise the address is
        // shown and labelFive hidden. Runs on open and whenever regEmail changes.
        String email = PreferenceUtils.getString("regEmail", null);
        boolean isEmpty = Strings.isNullOrEmpty(email);
        binding.labelEleven.setText(isEmpty ? "Set your e-mailId to recover password" : email);
        binding.labelFive.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }
}
