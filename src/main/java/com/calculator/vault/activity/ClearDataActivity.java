/*
 * Shows the size of the app data and of the files directory, and lets the user clear the data
 * after confirming or start an uninstall. After clearing, the data size label is recomputed. The
 * files directory size is computed only once, in onCreate.
 */
package com.calculator.vault.activity;

import android.os.Bundle;
import android.view.View;

import com.calculator.vault.R;
import com.calculator.vault.utility.DialogHelper;
import com.calculator.vault.utility.StorageUtils;

import ads.AdManager;

import binding.ClearDataBinding;

import base.BaseActivity;

import org.apache.commons.io.FileUtils;

public class ClearDataActivity extends BaseActivity implements View.OnClickListener {
    private ClearDataBinding binding;

    private void onClearConfirmed(Boolean isConfirmed) {
        // A declined confirmation from the dialog does nothing.
        if (isConfirmed)
            clearAppData();
    }

    public void clearAppData() {
        StorageUtils.clearData(this);
        binding.dataSizeText.setText(StorageUtils.formatSize(StorageUtils.getDataSize(this)));
    }

    @Override
    public void finish() {
        // Every close, including back navigation, shows an interstitial.
        super.finish();
        AdManager.showInterstitial(this, null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.clear_data_button) {
            DialogHelper.showClearDataDialog(this, this::onClearConfirmed);
        } else if (id == R.id.uninstall_button) {
            DialogHelper.showUninstallDialog(this, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ClearDataBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.clearDataButton.setOnClickListener(this);
        binding.uninstallButton.setOnClickListener(this);
        binding.dataSizeText.setText(StorageUtils.formatSize(StorageUtils.getDataSize(this)));
        binding.vaultSizeText.setText(StorageUtils.formatSize(FileUtils.sizeOf(getFilesDir())));
    }
}
