/*
 * Asks, through a full-screen overlay dialog, whether a given app should be locked. onStartCommand
 * accepts the first non-null start intent, keeps it, inflates the layout and calls showDialog and
 * then setupViews. setupViews fills in the app's label and wires the two buttons, and both buttons
 * end in stopSelf. onDestroy dismisses the dialog. Without overlay permission, it opens
 * NewAppActivity instead and stops.
 */
package calculator.LockService;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import calculator.applock.AppLockManager;
import calculator.applock.NewAppActivity;
import calculator.applock.WindowChangeDetectingService;
import calculator.applock.AppFonts;

import com.calculator.vault.R;

public class NewAppService extends Service
{
    View lockView;
    Dialog dialog;
    /**
     * Intent from the accepted start command; setupViews reads its "packName" extra, so this must
     * be set before setupViews runs.
     */
    Intent startIntent;

    void showDialog() {
        // Skips building a second window while one is visible, so a repeated call leaves the
        // current dialog in place.
        if (dialog == null || !dialog.isShowing()) {
            this.dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setCancelable(false);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // TYPE_PHONE lets the dialog be drawn from a service that has no activity, which is
            // why onStartCommand checks overlay permission before calling this.
            this.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            this.dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            this.dialog.setContentView(this.lockView);
            this.dialog.getWindow().setGravity(Gravity.CENTER);
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.dialog.show();
        }
    }

    public void setupViews() {
        final String packName = this.startIntent.getStringExtra("packName");
        final PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo info = null;
        try {
            // A package that is not installed throws NameNotFoundException, leaving info null, so
            // the title falls back to "(unknown)".
            info = packageManager.getApplicationInfo(packName, 0);
        }
        catch (PackageManager.NameNotFoundException ex) {}
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String string;
        if (info != null) {
            string = (String) packageManager.getApplicationLabel(info);
        }
        else {
            string = "(unknown)";
        }
        ((TextView)this.lockView.findViewById(R.id.tvAppName)).setText("Lock " + string + "?");
        this.lockView.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewAppService.this.stopSelf();
            }
        });
        this.lockView.findViewById(R.id.rlLock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the package with lock value 1, then tells the lock machinery. When
                // "isAccess" is set, the package is added to
                // WindowChangeDetectingService.lockedApps, if that collection exists; otherwise an
                // ACTION_APP_LOCKED broadcast announces the change.
                AppLockManager.getInstance(getApplicationContext()).setAppLock(packName, 1);
                if (prefs.getBoolean("isAccess", false)) {
                    if (WindowChangeDetectingService.lockedApps != null) {
                        WindowChangeDetectingService.lockedApps.add(packName);
                    }
                }
                else {
                    final Intent intent = new Intent(AppFonts.ACTION_APP_LOCKED);
                    sendBroadcast(intent);
                }
                NewAppService.this.stopSelf();
            }
        });
    }

    @Override
    public IBinder onBind(Intent paramIntent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();

    }

    /**
     * Set once the dialog is up and never reset here, so further start commands to this instance
     * are ignored; a new instance created after stopSelf starts again with false.
     */
    boolean handling = false;

    @SuppressLint("InflateParams")
	@Override
    public int onStartCommand (final Intent intent, int flags, int startId){
        if(intent == null) {
        	return super.onStartCommand(intent, flags, startId);
        }
        if(!handling)
        {
        	if(OverlayPermission.isGranted(this)){
            handling = true;
            startIntent = intent;
            lockView = LayoutInflater.from(this).inflate(R.layout.activity_new_app, null);
            showDialog();
            setupViews();
        	}else{
        		 Intent askIntent = new Intent(this, NewAppActivity.class);
                 askIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 startActivity(askIntent);
                 stopSelf();
        	}
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
