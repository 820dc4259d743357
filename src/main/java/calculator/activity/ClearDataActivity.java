/*
 * Shows the cache and data sizes with two rows that open confirmation dialogs from DialogUtils.
 * Confirming the cache dialog clears the cache and refreshes its shown size.
 */
package calculator.activity;

import base.BaseActivity;

import android.os.Bundle;
import android.view.View;

import calculator.utility.DialogUtils;
import calculator.utility.StorageUtils;

import com.calculator.vault.R;

import org.apache.commons.io.FileUtils;

import databinding.ClearDataBinding;

public class ClearDataActivity extends BaseActivity implements View.OnClickListener {

    private ClearDataBinding binding;

    /**
     * DialogUtils reports the user's choice; only true clears anything.
     */
    private void onClearCacheConfirmed(Boolean shouldClear) {
        if (shouldClear) refreshStorageSize();
    }

    /** Updates the shown cache size. */
    public void refreshStorageSize() {
        // Clearing happens before the size is read, so the shown size reflects the emptied cache.
        StorageUtils.clearCache(this);
        binding.cacheSizeText.setText(StorageUtils.formatSize(StorageUtils.getCacheSize(this)));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.llClearCache) {
            DialogUtils.showClearCacheDialog(this, this::onClearCacheConfirmed);
        } else if (id == R.id.llClearData) {
            DialogUtils.showClearDataDialog(this, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ClearDataBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.llClearCache.setOnClickListener(this);
        binding.llClearData.setOnClickListener(this);

        binding.cacheSizeText.setText(StorageUtils.formatSize(StorageUtils.getCacheSize(this)));
        // Data size is the recursive total of the files directory, read only here and not
        // refreshed after a clear.
        binding.dataSizeText.setText(StorageUtils.formatSize(FileUtils.sizeOf(getFilesDir())));
    }
}
