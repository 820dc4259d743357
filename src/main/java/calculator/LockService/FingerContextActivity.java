/*
 * Acts as an invisible relay that forwards a lock request to one of two services and then closes.
 * If the incoming intent has no true "forContext" extra, "isPattern" chooses the service. The
 * pattern service receives the package name, the stored stealth-mode setting and the origin flags.
 * The PIN service receives only the access, Wi-Fi and Bluetooth flags. With "forContext" true,
 * nothing is started.
 */
package calculator.LockService;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class FingerContextActivity extends Activity {

    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.out.println("======FingerContextActivity===");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Every extra read here defaults to false, so a bare intent with no extras starts the PIN
        // service.
        if (!getIntent().getBooleanExtra("forContext", false)) {
            if (getIntent().getBooleanExtra("isPattern", false)) {
                Intent intent = new Intent(this, PatternLockService.class);
                intent.putExtra("packName", getIntent().getStringExtra("packName"));
                intent.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));
                intent.putExtra("isFromLock", getIntent().getBooleanExtra("isFromLock", false));
                intent.putExtra("wifiLock", getIntent().getBooleanExtra("wifiLock", false));
                intent.putExtra("btLock", getIntent().getBooleanExtra("btLock", false));
                intent.putExtra("fromAccess", getIntent().getBooleanExtra("fromAccess", false));
                startService(intent);
            } else {
                Intent intent = new Intent(this, PinLockService.class);
                intent.putExtra("fromAccess", getIntent().getBooleanExtra("fromAccess", false));
                intent.putExtra("wifiLock", getIntent().getBooleanExtra("wifiLock", false));
                intent.putExtra("btLock", getIntent().getBooleanExtra("btLock", false));
                startService(intent);
            }
        }

        finish();
        super.onCreate(savedInstanceState);
    }
}
