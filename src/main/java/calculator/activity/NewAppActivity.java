package calculator.activity;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import calculator.other.LeakHelper;
import calculator.utility.ThemeUtils;

import com.calculator.vault.R;

import data.AppLockRepository;

import f.b_2;

import manager.LockManager;

import t9.t_2;

/**
 * Asks whether to lock the package named by the "packName" extra. The activity finishes when that
 * check fails or the package cannot be resolved.
 */
public class NewAppActivity extends b_2 {

    @Override
    protected void onResume() {
        // Zero-duration transitions on resume, pause and destroy keep this dialog-only screen from
        // animating in or out.
        overridePendingTransition(0, 0);
        super.onResume();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        overridePendingTransition(0, 0);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_new_app);
        String stringExtra = getIntent().getStringExtra("packName");
        if (!t_2.a(stringExtra)) {
            try {
                PackageManager packageManager = getPackageManager();
                // getApplicationInfo throws NameNotFoundException for a package that is not
                // installed. The catch below then ends in finish().
                String string = packageManager.getApplicationLabel(packageManager.getApplicationInfo(stringExtra, 0)).toString();
                e9.b_2 alertDialogBuilder = new e9.b_2(ThemeUtils.getThemedContext(this));
                alertDialogBuilder.setTitle((CharSequence) String.format("Lock %s?", string)).u(false).g("Opening this app will require your App Lock password").m("Lock App", (dialogInterface, i) -> {
                    AppLockRepository.getInstance(this).addLockedApp(stringExtra, 1);
                    LockManager.getInstance().lockApp(stringExtra);
                }).h("Later", (DialogInterface.OnClickListener) null).E((DialogInterface.OnDismissListener) new DialogInterface.OnDismissListener() {
                    @Override // android.content.DialogInterface.OnDismissListener
                    public final void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                LeakHelper.dismissDialogOnDestroy(this, alertDialogBuilder.p());
                // Skips the finish() below. The dismiss listener finishes the activity later.
                return;
            } catch (Exception e) {
            }
        }
        finish();
    }
}
