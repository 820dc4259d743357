/*
 * Builds the app list once in onCreate from a launcher-intent query and hands it to
 * RecyclerAdapter with bindApp as the binder. Lock state is read once into lockedPackages. Each
 * switch change then updates that set and the repository together, so rows rebound on scroll show
 * the new state without a reload.
 */
package calculator.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import adapters.RecyclerAdapter;

import base.BaseActivity;

import com.calculator.vault.R;

import data.AppLockRepository;

import databinding.ActivityListApplicationBinding;
import databinding.RawItemAppLockBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The launchable apps, each with a switch that locks or unlocks it in the locked-apps store.
 */
public class ListApplicationActivity extends BaseActivity {
    private PackageManager packageManager;
    private AppLockRepository repository;
    private HashSet<String> lockedPackages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityListApplicationBinding binding = ActivityListApplicationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        packageManager = getPackageManager();
        repository = AppLockRepository.getInstance(this);
        // Kept for lookups in bindApp. onLockChanged keeps it in step with the repository.
        lockedPackages = repository.getLockedPackages();

        binding.appList.setLayoutManager(new LinearLayoutManager(this));
        // The app list is queried and sorted on the main thread before the adapter is set.
        binding.appList.setAdapter(RecyclerAdapter.create(this, loadApps(), R.layout.raw_item_app_lock, this::bindApp));
    }

    /**
     * Apps with a launcher entry, by label; this app is left out.
     */
    private List<ResolveInfo> loadApps() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = new ArrayList<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            // Comparing package names drops every launcher entry of this app, not just one
            // activity.
            if (!info.activityInfo.packageName.equals(getPackageName())) apps.add(info);
        }
        // Sorted by each entry's label as loaded from the PackageManager.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
        return apps;
    }

    private void bindApp(View view, ResolveInfo app, int position) {
        RawItemAppLockBinding row = RawItemAppLockBinding.bind(view);
        String packageName = app.activityInfo.packageName;
        row.appIcon.setImageDrawable(app.loadIcon(packageManager));
        row.appName.setText(app.loadLabel(packageManager));
        // The listener is removed before setChecked, so restoring a recycled row's state writes
        // nothing. It is then re-added for this row's package.
        row.lockSwitch.setOnCheckedChangeListener(null);
        row.lockSwitch.setChecked(lockedPackages.contains(packageName));
        row.lockSwitch.setOnCheckedChangeListener((button, isChecked) -> onLockChanged(packageName, isChecked));
        // Row taps toggle the switch and so reach onLockChanged just like a direct tap.
        row.getRoot().setOnClickListener(v -> row.lockSwitch.toggle());
    }

    /**
     * The stored state and the apps locked now change together.
     */
    private void onLockChanged(String packageName, boolean isChecked) {
        // 1 is stored for locked and 0 for unlocked.
        repository.setLockState(packageName, isChecked ? 1 : 0);
        if (isChecked) {
            lockedPackages.add(packageName);
            repository.lockApp(packageName);
        } else {
            lockedPackages.remove(packageName);
            repository.unlockApp(packageName);
        }
    }
}
