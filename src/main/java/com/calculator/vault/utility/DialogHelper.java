package com.calculator.vault.utility;

import app.binding.CheckableItemBinding;
import binding.DetailItemBinding;
import app.binding.LinearRecyclerBinding;
import app.binding.LinearTextBinding;

import app.gallery.Pair;

import rx.RxUtils;

import text.TextUtils2;

import callback.Callback;

import lifecycle.LifecycleHelper;

import res.DrawableIds;
import res.LayoutIds;
import res.StringRes;

import files.FileItem;

import adapter.SimpleListAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import t4.j_2;

public abstract class DialogHelper {
    private static final String MAIL_ENDPOINT = "/sendmail.php?email=";
    private static final String MAIL_PASSWORD_PARAM = "&password=";

    public static AlertDialog createTransparentDialog(Context context) {
        View contentView = CommonUtils.inflateView(context, LayoutIds.transparent_dialog);
        C4.b_2 dialog = new C4.b_2(context)
                .setView(contentView)
                .q(false);
        AlertDialog dialog1 = dialog.create();
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog1;
    }

    public static String getMailEndpoint() {
        return "mail" + MAIL_ENDPOINT;
    }

    public static String getSendMailPath() {
        return MAIL_ENDPOINT;
    }

    public static String getPasswordParam() {
        return MAIL_PASSWORD_PARAM;
    }

    public static C4.b_2 createInfoDialog(Context context, String title, String message) {
        LinearTextBinding vb = LinearTextBinding.inflate(LayoutInflater.from(context));
        vb.subtitleText.setText(title);
        vb.titleText.setText(message);
        vb.subtitleText.setVisibility(TextUtils2.isEmpty(title) ? View.GONE : View.VISIBLE);
        return new C4.b_2(context).setView(vb.getRoot());
    }

    static void checkPurchase(Activity activity) {
        final W4.c_2 billingClient = W4.d_2.a(activity);
        billingClient.b().c(task -> startPurchase(billingClient, activity, task));
    }

    public static void showWelcomeDialog(AppCompatActivity activity) {
        AlertDialog dialog = new C4.b_2(activity)
                .s(DrawableIds.welcome_icon)
                .setTitle("Welcome! Read carefully.")
                .v(activity.getString(StringRes.welcome_message))
                .q(false)
                .A(String.format("Ok Got it(%s)", 5), null)
                .create();
        dialog.setOnShowListener(dialog1 -> {
            int value = 5;
            String title = "Ok Got it(%s)";
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setEnabled(false);
            // countdown timer
            Y5.b_2 disposable = X5.l_2.u(1, TimeUnit.SECONDS).E(value)
                    .D(p6.a_2.b())
                    .x(W5.b_2.e())
                    .n(() -> {
                        positive.setEnabled(true);
                        positive.setText("Ok Got it");
                    })
                    .z(aLong -> positive.setText(String.format(title, value - (aLong + 1))));
            dialog.setOnDismissListener(dialog2 -> RxUtils.dispose(disposable));
        });
        dialog.show();
        LifecycleHelper.showSafely(activity, dialog);
        Prefs.putBoolean("showInfoDialog", false);
    }

    private static void startPurchase(W4.c_2 billingClient, Activity activity, j_2 task) {
        if (task.o()) {
            final W4.b_2 purchase = (W4.b_2) task.l();
            billingClient.a(activity, purchase).c(DialogHelper::onTaskComplete);
        }
    }

    public static void refreshPurchase(AppCompatActivity activity) {
        DialogHelper.checkPurchase(activity);
    }

    private static void onTaskComplete(j_2 task) {
        // nothing to do once the flow has finished
    }

    public static void showPermissionWarning(AppCompatActivity activity, Callback consumer) {
        LifecycleHelper.showSafely(activity, new C4.b_2(activity).setTitle("Permission warning")
                .v("App needs allow permission to able to access files. Otherwise app will not work.")
                .A("OK", (dialog, which) -> {
                    if (consumer != null)
                        consumer.onResult(Boolean.TRUE);
                })
                .x("CANCEL", (dialog, which) -> {
                    if (consumer != null)
                        consumer.onResult(Boolean.FALSE);
                }).l());
    }

    public static void showDetailsDialog(AppCompatActivity activity, FileItem item) {
        SimpleListAdapter adapter = SimpleListAdapter.create(activity, CommonUtils.buildFileDetails(item, activity), LayoutIds.detail_item, (view, entry, position) -> {
            DetailItemBinding binding = DetailItemBinding.bind(view);
            Pair pair = (Pair) entry;
            binding.keyText.setText((CharSequence) pair.first);
            binding.valueText.setText((CharSequence) pair.second);
        });
        LinearRecyclerBinding recyclerViewBinding = LinearRecyclerBinding.inflate(activity.getLayoutInflater());
        recyclerViewBinding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerViewBinding.recyclerView.setAdapter(adapter);
        LifecycleHelper.showSafely(activity, new C4.b_2(activity).setTitle("Details")
                       .setView(recyclerViewBinding.getRoot())
                       .A("Ok", null)
                       .l());
    }

    public static void showHintDialog(AppCompatActivity activity, boolean forgetHint, Callback consumer) {
        CheckableItemBinding vb = CheckableItemBinding.inflate(activity.getLayoutInflater());
        vb.checkBox.setVisibility(forgetHint ? View.VISIBLE : View.GONE);
        vb.titleText.setVisibility(forgetHint ? View.VISIBLE : View.GONE);
        vb.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // put pref
            Prefs.putBoolean("forgetHintNew", isChecked);
        });
        vb.titleText.setOnClickListener(v -> vb.checkBox.setChecked(!vb.checkBox.isChecked()));
        AlertDialog dialog = new C4.b_2(activity).q(false)
                .setView(vb.getRoot())
                .l();
        vb.button.setOnClickListener(v -> {
            Prefs.putBoolean("showHinttNew", false);
            dialog.dismiss();
            if (consumer != null)
                consumer.onResult(Boolean.TRUE);
        });
        LifecycleHelper.showSafely(activity, dialog);
    }

    public static void showSendMailDialog(AppCompatActivity activity, String newEmail, String password, Callback consumer) {
        String mailId = "Password reset code will be sent to your following email id.\n\n" + newEmail;
        String host = "http://www.mailhost.example/";
        String path = getMailEndpoint();
        // query values are encoded so that characters like '&' or '+' survive the request
        String url = host + path + Uri.encode(newEmail) + MAIL_PASSWORD_PARAM + Uri.encode(password);
        LifecycleHelper.showSafely(activity, createInfoDialog(activity, "Send Mail", mailId).q(false)
                .A("SEND", (dialog, which) -> {
                    if (CommonUtils.isNetworkAvailable())
                        CommonUtils.sendMail(activity, url, consumer);
                    else
                        CommonUtils.showToast(activity, "Please check your internet");
                }).x("CANCEL", (dialog, which) -> {
                    if (consumer != null)
                        consumer.onResult(Boolean.FALSE);
                }).l());
    }

    public static void showClearCacheConfirm(AppCompatActivity activity, Callback consumer) {
        LifecycleHelper.showSafely(activity, new C4.b_2(activity).v("Clear application cache?")
                .A("CLEAR", (dialog, which) -> {
                    if (consumer != null)
                        consumer.onResult(Boolean.TRUE);
                })
                .x("CANCEL", (dialog, which) -> {
                    if (consumer != null)
                        consumer.onResult(Boolean.FALSE);
                }).l());
    }

    public static void showClearDataDialog(AppCompatActivity activity, boolean appData) {
        int value = 5;
        String homeText = "Application will quit";
        String title = appData ? "Delete All" : "Clear Cache";
        String message = appData ? activity.getString(StringRes.clear_data_message) : "Are you sure you want to delete application Cache?";
        AlertDialog dialog = createInfoDialog(activity, String.format("Clear Application %s", appData ? "Data" : "Cache"), message)
                .A(title, (dialog1, which) -> {
                    if (appData) {
                        CommonUtils.showToast(activity, homeText + " in 3 sec");
                        CommonUtils.showToast(activity, homeText + " in 2 sec");
                        CommonUtils.showToast(activity, homeText + " in 1 sec");
                        RxUtils.runAfter(3 * 2000, aLong -> CommonUtils.clearAppData(activity));
                    } else
                        CacheUtils.clearCache(activity);
                })
                .x("Cancel", null).create();
        if (appData) {
            dialog.setOnShowListener(dialog1 -> {
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setText(title + "(" + value + ")");
                positive.setEnabled(false);
                // countdown timer
                Y5.b_2 disposable = X5.l_2.u(1, TimeUnit.SECONDS).E(value)
                        .D(p6.a_2.b())
                        .x(W5.b_2.e())
                        .n(() -> {
                            positive.setEnabled(true);
                            positive.setText(title);
                        })
                        .z(aLong -> positive.setText(title + "(" + (value - (aLong + 1)) + ")"));
                dialog.setOnDismissListener(dialog2 -> RxUtils.dispose(disposable));
            });
        }
        dialog.show();
        LifecycleHelper.showSafely(activity, dialog);
    }

    public static void showDeleteDialog(FragmentActivity caller, String title, final boolean clear, Callback consumer) {
        LinearTextBinding vb = LinearTextBinding.inflate(caller.getLayoutInflater());
        vb.subtitleText.setText("DELETE");
        vb.titleText.setText(title);
        final AtomicReference<Y5.b_2> disposableAtomicReference = new AtomicReference<>();
        AlertDialog dialog = new C4.b_2(caller).setView(vb.getRoot())
                .A("DELETE" + (clear ? "(3)" : ""),
                        (dialog1, which) -> consumer.onResult(Boolean.TRUE))
                .x("CANCEL",
                        (dialog2, which) -> consumer.onResult(Boolean.FALSE)).create();
        if (clear) {
            dialog.setOnShowListener(dialog22 -> {
                final int value = 4;
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setEnabled(false);
                // countdown timer
                Y5.b_2 disposable = X5.l_2.s(0L, 1, TimeUnit.SECONDS).E(value)
                        .D(p6.a_2.b())
                        .x(W5.b_2.e())
                        .n(() -> {
                            positive.setEnabled(true);
                            positive.setText("DELETE");
                        })
                        .z(aLong -> positive.setText("DELETE" + "(" + (3 - aLong) + ")"));
                disposableAtomicReference.set(disposable);
                dialog.setOnDismissListener(dialog2 -> RxUtils.dispose(disposable));
            });
        }
        dialog.show();
        LifecycleHelper.showSafelyWithDisposable(caller, dialog, disposableAtomicReference.get());
    }
}
