/*
 * Device admin receiver for uninstall protection: it returns a warning shown when the user asks to
 * disable it and shows a message when it is enabled or disabled.
 */
package calculator.other;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import calculator.utility.UiUtils;

public class MyAdmin extends DeviceAdminReceiver {

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The system shows this text to the user before it confirms disabling the admin.
        return "Disabling uninstall protection cause less secure Vault.";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        UiUtils.showMessage(context, "Uninstall Protection : disabled");
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        UiUtils.showMessage(context, "Uninstall Protection : enabled");
    }

}
