/*
 * Shows a full-screen overlay that reports a captured photo, read from default shared preferences,
 * together with the app it was taken in. onCreate stops unless "showSelfie" is set, and otherwise
 * calls loadSelfie after 500 ms. loadSelfie reads the path, time, app name and package, builds the
 * view, shows it through showSelfieDialog and then clears those keys, so a later start finds them
 * empty and stops. Tapping the photo opens a zoomable copy in a second dialog. Close, keys, Home,
 * screen off, settings and rate each lead to stopSelf.
 */
package calculator.LockService;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calculator.vault.R;
import com.bumptech.glide.Glide;
import com.photoview.PhotoView;

import java.io.File;

public class ShowSelfieService extends Service {
    private View selfieView;

    private HomeKeyWatcher watcher;

    private Dialog selfieDialog;
    Dialog imageDialog;
    String filePath;
    String fileTime;
    String appName;
    String appPackage;
    SharedPreferences prefs;
    private final Handler handler = new Handler();

    /**
     * Uses the two-argument Html.fromHtml on API 24 and later and the one-argument form below
     * that; both turn the font tag around the app name into a coloured span.
     */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    void loadSelfie() {
        filePath = prefs.getString("filePath", "");
        fileTime = prefs.getString("fileTime", "");
        appName = prefs.getString("appName", "");
        appPackage = prefs.getString("appPackage", "");
        // Any of the four values being empty, as clearPrefs leaves them, means there is no pending
        // report, so the service ends without drawing anything.
        if (fileTime.equals("") || filePath.equals("") || appName.equals("") || appPackage.equals("")) {
            stopSelf();
            return;
        }
        Bitmap iconBitmap = null;
        // The icon is used only when it is a BitmapDrawable; a missing package or another drawable
        // type throws, and the icon view keeps its layout default.
        try {
            Drawable icon2 = getPackageManager().getApplicationInfo(appPackage, 0).loadIcon(getPackageManager());
            iconBitmap = ((BitmapDrawable) icon2).getBitmap();
        } catch (Exception e2) {
        }
        selfieView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.show_selfie_layout, null);
        selfieView.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });
        ImageView iv_selfie = (ImageView) selfieView.findViewById(R.id.iv_selfie);
        // "showRate" defaults to true and is set false once the rate button is tapped, so the rate
        // row stays hidden after that.
        if (!prefs.getBoolean("showRate", true)) {
            selfieView.findViewById(R.id.llRate).setVisibility(View.GONE);
        }
        FrameLayout settingContainer = (FrameLayout) selfieView.findViewById(R.id.setting);
        TextView tv_text = (TextView) selfieView.findViewById(R.id.tv_text);
        TextView tv_time = (TextView) selfieView.findViewById(R.id.tv_time);
        Button close = (Button) selfieView.findViewById(R.id.close);
        ImageView iv_icon = (ImageView) selfieView.findViewById(R.id.iv_icon);

        // Glide loads the file asynchronously, so the image at filePath must still exist when the
        // load runs, after this method has returned.
        Glide.with(this).load(new File(filePath)).into(iv_selfie);
        if (iconBitmap != null) {
            iv_icon.setImageBitmap(iconBitmap);
        }
        tv_time.setText("".concat(fileTime));
        tv_text.setText(fromHtml("This person snooped on your  <font color='#00A000'>" + appName + "</font>"));
        // Replaces the listener set earlier on the same close view, with the same effect.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });
        settingContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getLaunchIntentForPackage returns null when there is no launchable package
                    // by that name; the resulting exception lands in the catch, which still stops
                    // the service.
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.calculator.vault");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    stopSelf();
                } catch (Exception e) {
                    stopSelf();
                }
            }
        });
        showSelfieDialog();
        selfieView.findViewById(R.id.imageView1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("showRate", false);
                editor.apply();
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(rateIntent);
                stopSelf();
            }
        });
        iv_selfie.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFullImage();
            }
        });
        // Clearing runs last, once the fields hold the values; it also sets "showSelfie" false, so
        // the next instance's onCreate stops at once.
        clearPrefs();
    }

    public void clearPrefs() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("filePath", "");
        editor.putString("fileTime", "");
        editor.putString("appName", "");
        editor.putString("appPackage", "");
        editor.putBoolean("showSelfie", false);
        editor.apply();
    }

    void showSelfieDialog() {
        if (selfieDialog == null || !selfieDialog.isShowing()) {
            selfieDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            selfieDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            selfieDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            selfieDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            selfieDialog.setContentView(selfieView);
            selfieDialog.getWindow().setGravity(Gravity.CENTER);
            selfieDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            selfieDialog.getWindow().setWindowAnimations(android.R.style.Animation_Toast);// FadeIn
            // Animation
            selfieDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (imageDialog != null && imageDialog.isShowing()) {
                        imageDialog.dismiss();
                    } else {
                        stopSelf();
                    }
                    return true;
                }
            });
            selfieDialog.show();
            watcher = new HomeKeyWatcher(getApplicationContext());
            watcher.setOnHomeKeyListener(new HomeKeyWatcher.HomeKeyListener() {
                @Override
                public void onHomePressed() {
                    stopSelf();
                }

                @Override
                public void onHomeLongPressed() {
                    stopSelf();
                }
            });
            watcher.startWatch();

            // Makes the content view focused so that key events reach the dialog and its listener.
            selfieView.setFocusable(true);
            selfieView.setFocusableInTouchMode(true);
            selfieView.requestFocus();
        }
    }

    /**
     * Each call inflates a new view and dialog and overwrites imageDialog, so the key listener and
     * onDestroy reach only the latest one.
     */
    public void showFullImage() {
        View function_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.show_image_view, null);
        Glide.with(this).load(new File(filePath)).into((PhotoView) function_view.findViewById(R.id.image));
        imageDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        imageDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        imageDialog.setContentView(function_view);
        imageDialog.getWindow().setGravity(Gravity.CENTER);
        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imageDialog.getWindow().setWindowAnimations(android.R.style.Animation_Toast);// FadeIn
        // Animation

        imageDialog.show();
        // Dismisses only the image dialog, leaving the report dialog underneath.
        function_view.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
            }
        });
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!OverlayPermission.isGranted(this)) {
            // Without overlay permission, the pending report is discarded, so a later start does
            // not try to show it again.
            clearPrefs();
            stopSelf();
        }
        if (prefs.getBoolean("showSelfie", false)) {
            // The handler was created on the main thread with the service, so loadSelfie and its
            // view work run there.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSelfie();
                }
            }, 500);
        } else {
            stopSelf();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A selfie still waiting for its 500 ms is not shown on a stopped service.
        handler.removeCallbacksAndMessages(null);
        // The watcher only exists once a dialog was shown, and the receiver is only registered in
        // onStartCommand. The catch covers a receiver that was never registered.
        try {
            if (selfieDialog != null && selfieDialog.isShowing()) {
                selfieDialog.dismiss();
            }
            if (imageDialog != null && imageDialog.isShowing()) {
                imageDialog.dismiss();
            }
            if (watcher != null) watcher.stopWatch();
            unregisterReceiver(screenOffReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Ties the screen-off listener to the start command; onDestroy unregisters it.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * ACTION_SCREEN_OFF reaches only receivers registered at run time, which is why it is
     * registered in code.
     */
    BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stopSelf();
            }
        }
    };
}
