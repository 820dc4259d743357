/*
 * Filters package broadcasts down to first installs and hands the package name to NewAppService.
 */
package calculator.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import calculator.service.NewAppService;
import calculator.utility.PrefUtils;

import timber.log.Timber;

/**
 * Package changes (MyApplication registers it): a newly installed app brings the "Lock it?"
 * prompt of NewAppService when "lock new apps" (pref "instaLock") is on. Updates and removals
 * ask nothing.
 */
public class SureAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An update also sends ACTION_PACKAGE_ADDED, but with EXTRA_REPLACING true, so updates are
        // excluded here.
        final boolean newApp = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (!newApp || intent.getData() == null || !PrefUtils.getBoolean("instaLock", false)) {
            return;
        }
        // The data URI has the form package:name, so its scheme-specific part is the package name.
        final String packName = intent.getData().getSchemeSpecificPart();
        // startService can throw, for example an IllegalStateException when a background start is
        // not allowed. The failure is logged and no prompt appears.
        try {
            context.startService(new Intent(context, NewAppService.class).putExtra("packName", packName));
        } catch (Exception e) {
            Timber.e(e, "Cannot ask about new app %s", packName);
        }
    }
}
