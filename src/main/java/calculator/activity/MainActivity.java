/*
 * Shows the vault's file list from VaultViewModel in a RecyclerView that switches between a
 * 3-column grid and a 1-column list, with a second toolbar for multi-select. Taps on buttons, menu
 * items and list rows share one timed guard, so only one of them runs per short window. Imports,
 * viewers, moves and pattern creation run as separate activities through result launchers, and
 * most results end in viewModel.loadFiles on the current directory; the load state observer then
 * redraws the placeholder, toolbar and buttons. Startup and post-import prompts, rate counters and
 * ad loading are driven by flags kept in PrefUtils.
 */
package calculator.activity;

import adapters.FileAdapter;
import adapters.RecyclerAdapter;

import action.ActionResult;
import action.ActionType;

import ads.AdLoadListener;
import ads.AdManager;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;

import rx.RxUtils;

import base.BaseActivity;

import calculator.other.LeakHelper;
import calculator.utility.ButtonAnimator;
import calculator.utility.DialogUtils;
import calculator.utility.TransitionUtils;
import calculator.utility.PrefUtils;
import calculator.utility.ThemeUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.collect.Lists;

import databinding.ActivityMainBinding;
import databinding.PopupSortBinding;

import deletion.DeleteDialog;

import dialog.RenameDialog;
import dialog.RestoreDialog;

import model.VaultFile;

import export.ExportDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import listener.ActionListener;
import listener.FileActionListener;
import listener.FileItemListener;
import listener.FileMenuListener;
import listener.PermissionCallback;
import listener.SelectionModeListener;
import listener.ShowcaseListener;

import locker.LockerState;

import logging.Logger;

import model.MediaType;
import model.LoadState;

import io.reactivex.rxjava3.disposables.Disposable;

import selection.SelectionTracker;

import showcase.ShowcaseView;

import common.StringUtils;

import viewmodel.VaultViewModel;

/**
 * The activity passes itself to FileAdapter, the selection tracker observer, the move call on the
 * view model and the ad loader, so callbacks from all of them land in the methods below.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        Toolbar.OnMenuItemClickListener,
        FileItemListener,
        SelectionModeListener,
        ShowcaseListener,
        FileActionListener,
        FileMenuListener,
        ActionListener,
        AdLoadListener<InterstitialAd>
{
    private ActivityMainBinding binding;
    private GridLayoutManager layoutManager;
    private VaultViewModel viewModel;
    /**
     * Counts opens from onItemClick, folders included; files handed to UiUtils.openFile return
     * before the increment. It is not saved, so it restarts at zero with each new activity
     * instance.
     */
    private int itemOpenCount;
    private FileAdapter adapter;
    private ActivityResultLauncher<Intent> importLauncher;
    private ActivityResultLauncher<Intent> viewLauncher;
    private ActivityResultLauncher<Intent> moveLauncher;
    private ActivityResultLauncher<Intent> patternLauncher;
    /**
     * Created in setupRecyclerView and null before that, which is why the save and restore
     * overrides check it.
     */
    private SelectionTracker<Long> selectionTracker;
    /**
     * Filled by onAdLoaded and set back to null once onItemClick has shown it; it can still be
     * null when onBackPressed or showInterstitialAd pass it on.
     */
    private InterstitialAd interstitialAd;

    /**
     * Shared click guard: non-null while a delay is pending. Button taps and item taps hold it for
     * 250 ms and menu taps for 400 ms, so a menu tap also blocks button and item taps for 400 ms,
     * and the reverse holds too.
     */
    private Disposable pendingClick;

    /**
     * Finishing after the start means the vault is not left on the back stack under the
     * calculator.
     */
    private void returnToCalculator()
    {
        startActivity(new Intent(this, CalculatorActivity.class));
        finish();
    }

    /**
     * Launchers have to be registered while the activity is being created, so this runs from
     * onCreate. viewLauncher is shared by the intruder details screen and every in-app viewer, so
     * all of their results go through onRateResult.
     */
    private void registerActivityLaunchers()
    {
        importLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onImportResult
        );

        viewLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onRateResult
        );

        moveLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onMoveResult
        );

        patternLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onAppLockResult
        );
    }

    private void observeAppState()
    {
        // The activity is passed as the owner. Changes are handled in onLockerListChanged.
        LockerState.getInstance().observe(this, this::onLockerListChanged);
    }

    private void setupSelectionTracker()
    {
        // Selection mode starts on the first selected item. The isInSelectionMode check keeps
        // later changes from entering it again, and the title is refreshed on every change,
        // deselection included.
        selectionTracker.addObserver(
                new SelectionTracker.SelectionObserver<Long>()
                {
                    @Override
                    public void onSelectionChanged()
                    {
                        if (selectionTracker.hasSelection() &&
                                !adapter.isInSelectionMode())
                        {
                            adapter.enterSelectionMode();
                        }

                        updateSelectionTitle();
                    }
                }
        );
    }

    private void showAddFilesShowcase()
    {
        // The flag is written right away, not when the showcase appears 400 ms later, so the
        // showcase is not offered on the next launch even if the activity closes first.
        showShowcase(
                binding.fbAddFiles,
                "Add files",
                "Press (+) button to add new files or Create new folders",
                400
        );

        PrefUtils.putBoolean(
                "addFileShowCase",
                false
        );
    }

    private void openIntruderDetails()
    {
        // All four values must be non-empty before anything happens. appPackage is only checked
        // and is not passed on. After the launch the four keys are removed, so one recorded
        // attempt opens the details once.
        String path = PrefUtils.getString("filePath", null);
        String time = PrefUtils.getString("fileTime", null);
        String appName = PrefUtils.getString("appName", null);
        String appPackage = PrefUtils.getString("appPackage", null);

        boolean complete = !StringUtils.isNullOrEmpty(path) && !StringUtils.isNullOrEmpty(time) && !StringUtils.isNullOrEmpty(appName) && !StringUtils.isNullOrEmpty(appPackage);

        if (complete)
        {
            Intent intent = new Intent(this, ExpandIntruderActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("appName", appName);
            intent.putExtra("time", time);

            viewLauncher.launch(intent);
            PrefUtils.putBoolean("isNew", false);
            PrefUtils.remove(null, "filePath", "fileTime", "appName", "appPackage");
        }
    }

    private void showSortPopup(MenuItem item)
    {
        // The groups are checked from the saved flags before their listeners are attached, so
        // presetting them does not trigger a sort.
        PopupSortBinding sortPopupBinding = PopupSortBinding.inflate(getLayoutInflater());
        sortPopupBinding.rgFolderOrder.check(PrefUtils.getBoolean("foldersFirst", true) ? R.id.rbFolderFirst : R.id.rbFileFirst);
        sortPopupBinding.rgDateOrder.check(PrefUtils.getBoolean("isNewFirst", true) ? R.id.rbNewFirst : R.id.rbOldFirst);

        PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(sortPopupBinding.getRoot());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable plus focusable lets a touch outside the popup or the back key dismiss
        // it; the transparent background keeps the popup layout's own look.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The popup is anchored to the toolbar view whose id matches the menu item.
        popupWindow.showAsDropDown(findViewById(item.getItemId()));

        sortPopupBinding.rgDateOrder.setOnCheckedChangeListener(
                (group, checkedId) -> onNewFirstChecked(popupWindow, group, checkedId));

        sortPopupBinding.rgFolderOrder.setOnCheckedChangeListener(
                (group, checkedId) -> onFolderFirstChecked(popupWindow, group, checkedId));
    }

    private void updateSelectionTitle()
    {
        // For example, three selected items give the title "3 Selected".
        binding.selectionToolbar.setTitle(
                String.format(
                        "%s Selected",
                        selectionTracker.getSelection().size()
                )
        );
    }

    private void setSelectionMode(boolean enabled)
    {
        // When enabled, the selection toolbar is pinned to the parent's top and the title toolbar
        // is moved up above it. When disabled, the selection toolbar's top sits on the parent's
        // bottom edge.
        ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) binding.toolbar.getLayoutParams();
        ConstraintLayout.LayoutParams selectionParams = (ConstraintLayout.LayoutParams) binding.selectionToolbar.getLayoutParams();

        selectionParams.topToTop = enabled ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET;
        selectionParams.topToBottom = enabled ? ConstraintLayout.LayoutParams.UNSET : ConstraintLayout.LayoutParams.PARENT_ID;
        titleParams.bottomToTop = enabled ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET;
        titleParams.topToTop = enabled ? ConstraintLayout.LayoutParams.UNSET : ConstraintLayout.LayoutParams.PARENT_ID;

        boolean isFilesRoot = viewModel.isRoot();

        FloatingActionButton addButton = binding.fbAddFiles;

        if (enabled)
        {
            addButton.hide();
        }
        else
        {
            addButton.show();
        }

        // The app-lock button and its label show only at the vault root and outside selection
        // mode; onLoadStateChanged applies the same root rule after each load.
        if ((isFilesRoot && !enabled))
        {
            binding.fbAppLock.show();
            binding.appLockLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            binding.appLockLabel.setVisibility(View.GONE);
            binding.fbAppLock.hide();
        }

        int selectionColor = ContextCompat.getColor(this, R.color.toolbar_color_selected);
        int defaultColor = ThemeUtils.getAttrColor(this, R.attr.colorPrimaryDark);

        // Entering selection mode fades from the theme's dark primary to the selection color, and
        // leaving fades back, over 300 ms. setToolbarColor applies each step to both toolbars.
        int startColor = enabled ? defaultColor : selectionColor;
        int endColor = enabled ? selectionColor : defaultColor;

        ButtonAnimator.animateColor(
                getWindow(),
                startColor,
                endColor,
                300,
                this::setToolbarColor
        );

        // The delayed transition is started before the new layout params are set, so the 250 ms
        // ChangeBounds captures the old bounds and animates the move.
        TransitionManager.beginDelayedTransition(
                binding.rootLayout,
                new ChangeBounds().setDuration(250)
        );

        binding.selectionToolbar.setLayoutParams(selectionParams);
    }

    private void setupListeners()
    {
        binding.toolbar.setNavigationOnClickListener(this::onMainToolbarBack);
        binding.toolbar.setOnMenuItemClickListener(this);
        // Menu index 2 is the grid toggle. Its icon shows the mode a tap switches to: the list
        // icon while in grid mode, and grid mode is the default.
        binding.toolbar.getMenu().getItem(2).setIcon(
                PrefUtils.getBoolean("isGrid", true) ? R.drawable.list_new : R.drawable.grid_new
        );

        binding.selectionToolbar.setNavigationOnClickListener(this::onSelectionToolbarBack);
        binding.selectionToolbar.setOnMenuItemClickListener(this);

        binding.fbAddFiles.setOnClickListener(this);
        binding.fbAppLock.setOnClickListener(this);
    }

    private void setupRecyclerView()
    {
        // One GridLayoutManager serves both modes, so the grid toggle only changes its span count.
        int spanCount = viewModel.isGrid ? 3 : 1;
        layoutManager = new GridLayoutManager(this, spanCount);

        binding.recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator animator = binding.recyclerView.getItemAnimator();
        if (animator != null)
        {
            // Item change animations run 250 ms by default; onSelectionModeChanged sets them to 0
            // while selecting and back to 250 after.
            animator.setChangeDuration(250);
        }

        adapter = new FileAdapter(this, viewModel, this);
        binding.recyclerView.setAdapter(adapter);

        // The tracker is built from the RecyclerView after the adapter is attached, and
        // setupSelectionTracker needs it to exist, so this order matters.
        selectionTracker = RecyclerAdapter.createSelectionTracker(binding.recyclerView);
        adapter.setSelectionTracker(selectionTracker);

        setupSelectionTracker();
    }

    private void setToolbarColor(int color)
    {
        binding.toolbar.setBackgroundColor(color);
        binding.selectionToolbar.setBackgroundColor(color);
    }

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        // This runs before super.onCreate and before any content is set.
        TransitionUtils.setupTransitions(this);
        super.onCreate(savedInstance);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupListeners();

        // The provider returns the same VaultViewModel across configuration changes, so
        // currentDir, isGrid and selectionMode carry over. That is why selection mode is reapplied
        // below.
        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(VaultViewModel.class);

        registerActivityLaunchers();
        setupRecyclerView();

        // The observer touches the adapter, so it is registered only after setupRecyclerView has
        // created it.
        viewModel.loadState.observe(this, this::onLoadStateChanged);

        if (viewModel.selectionMode)
        {
            setSelectionMode(true);
            updateSelectionTitle();
        }

        observeAppState();
        showStartupPrompts();
        loadInterstitialAd();
    }

    @Override
    public void onClick(View v)
    {
        if (pendingClick != null) return;

        // The guard is cleared 250 ms later by clearClickGuard.
        pendingClick = RxUtils.delay(250, this::clearClickGuard);

        int id = v.getId();

        if (id == R.id.fbAppLock)
        {
            // Either a password or a pattern opens the app list. With neither, the user is sent to
            // create a pattern, and onAppLockResult re-clicks this button after a successful
            // result.
            boolean passwordSet = PrefUtils.getBoolean("passSet", false);
            boolean patternSet = PrefUtils.getBoolean("isPattern", false);

            if (passwordSet || patternSet)
            {
                Intent intent = new Intent(this, ListApplicationActivity.class);
                ActivityOptionsCompat options = TransitionUtils.makeSceneTransition(
                        this,
                        v,
                        "show_app_list_transition"
                );

                ContextCompat.startActivity(this, intent, options.toBundle());
            }
            else
            {
                Intent intent = new Intent(this, CreatePatternActivity.class);
                patternLauncher.launch(intent);
            }
        }
        else if (id == R.id.fbAddFiles)
        {
            Intent intent = new Intent(this, ImportActivity.class);
            // The import screen gets the current directory. An OK result reloads it through
            // onImportResult.
            intent.putExtra("currentDir", viewModel.currentDir);

            ActivityOptionsCompat options = TransitionUtils.makeSceneTransition(
                    this,
                    v,
                    "add_file_transition"
            );

            importLauncher.launch(intent, options);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        if (pendingClick != null) return false;

        // Every branch below returns false, so the click is never reported as consumed.
        pendingClick = RxUtils.delay(400, this::clearMenuGuard);

        int id = item.getItemId();

        if (id == R.id.action_info)
        {
            DialogUtils.showInfoDialog(this);
            return false;
        }

        if (id == R.id.action_sort)
        {
            showSortPopup(item);
            return false;
        }

        if (id == R.id.action_grid)
        {
            // The assignment flips the flag in the view model and its new value is what gets
            // saved. For example, true becomes false: span 1 and the grid icon.
            PrefUtils.putBoolean(
                    "isGrid",
                    viewModel.isGrid = !viewModel.isGrid
            );

            layoutManager.setSpanCount(
                    viewModel.isGrid ? 3 : 1
            );

            adapter.onLayoutModeChanged();
            binding.toolbar.getMenu().getItem(2).setIcon(
                    viewModel.isGrid ? R.drawable.list_new : R.drawable.grid_new
            );

            return false;
        }

        if (id == R.id.action_settings)
        {
            startActivity(new Intent(this, SettingActivity.class));
            return false;
        }

        // Only restore, move and delete need a selection. An empty selection shows a toast for any
        // id that gets this far.
        List<VaultFile> selected = adapter.getSelectedItems();

        if (selected.isEmpty())
        {
            UiUtils.showToast(this, "Please select at least one item");
            return false;
        }

        if (id == R.id.action_restore)
        {
            restoreFiles(selected);
        }
        else if (id == R.id.action_move)
        {
            moveFiles(selected);
        }
        else if (id == R.id.action_delete)
        {
            deleteFiles(selected);
        }

        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // onCreate has already built the tracker here, and its state is restored before the base
        // class restores views.
        if (selectionTracker != null)
        {
            selectionTracker.onRestoreInstanceState(savedInstanceState);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        if (selectionTracker != null)
        {
            selectionTracker.onSaveInstanceState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * <p>Triggered when the file list load state changes.</p>
     * <p>Updates UI visibility, placeholder text, animations, and toolbar icons.</p>
     *
     * @param state current load state
     */
    private void onLoadStateChanged(LoadState state)
    {
        // LOADING refreshes the adapter as soon as the load starts; SUCCESS and ERROR refresh it
        // again below.
        if (state == LoadState.LOADING)
        {
            adapter.notifyDataSetChanged();
        }

        boolean isEmpty = viewModel.files.isEmpty();

        // The placeholder shows during LOADING, on ERROR, and on SUCCESS with no files. Its text
        // is set even when it is hidden.
        boolean placeholderVisible =
                state == LoadState.LOADING ||
                        state == LoadState.ERROR ||
                        (state == LoadState.SUCCESS && isEmpty);

        binding.tvEmpty.setVisibility(placeholderVisible ? View.VISIBLE : View.GONE);

        String placeholder =
                state == LoadState.LOADING ? "Loading files..."
                        : state == LoadState.ERROR ? "Unknown error occurred"
                        : getString(R.string.add_files_string);

        binding.tvEmpty.setText(placeholder);

        // Any state other than SUCCESS or ERROR changes only the placeholder.
        if (state == LoadState.SUCCESS || state == LoadState.ERROR)
        {
            Animation animation = AnimationUtils.loadAnimation(
                    this,
                    R.anim.fade_in
            );

            binding.recyclerView.startAnimation(animation);
            adapter.notifyDataSetChanged();

            boolean atVaultRoot = viewModel.isRoot();

            // At the root the back icon leads out to the calculator. Deeper down, the title is the
            // last path segment of currentDir, so ".../Vault/Trips" shows "Trips".
            binding.toolbar.setNavigationIcon(
                    atVaultRoot
                            ? R.drawable.back_calc_unpresed
                            : R.drawable.ic_back_white
            );

            binding.toolbar.setTitle(
                    atVaultRoot
                            ? "Vault"
                            : new File(viewModel.currentDir).getName()
            );

            if (atVaultRoot)
            {
                binding.fbAppLock.show();
                binding.appLockLabel.setVisibility(View.VISIBLE);
            }
            else
            {
                binding.fbAppLock.hide();
                binding.appLockLabel.setVisibility(View.GONE);
            }

            if (viewModel.selectionMode)
            {
                binding.fbAddFiles.hide();
            }
            else
            {
                binding.fbAddFiles.show();
            }
        }
    }

    @Override
    public void onItemClick(
            VaultFile item,
            int index
    )
    {
        if (pendingClick != null) return;

        pendingClick = RxUtils.delay(250, this::clearItemClickGuard);

        // Folders reload the list with true as the second argument, where refreshes elsewhere pass
        // false.
        if (item.isFolder)
        {
            viewModel.loadFiles(
                    item.path,
                    true
            );
        }
        else
        {
            MediaType type = item.type;
            Intent intent;

            // The photo, video and audio viewers receive only the list position. The note viewer
            // receives the file path and the current directory.
            if (type == MediaType.PHOTO)
            {
                intent = new Intent(this, ViewImageActivity.class);
                intent.putExtra("position", index);
                viewLauncher.launch(intent);

                // Called after the launch so the viewer enters with image_fade_in and the list
                // gets no exit animation.
                overridePendingTransition(
                        R.anim.image_fade_in,
                        0
                );
            }
            else if (type == MediaType.TEXT)
            {
                intent = new Intent(this, ViewNoteActivity.class);
                intent.putExtra("path", item.path);
                intent.putExtra("currentDir", viewModel.currentDir);
                viewLauncher.launch(intent);
            }
            else if (type == MediaType.VIDEO)
            {
                intent = new Intent(this, VideoViewNEWActivity.class);
                intent.putExtra("position", index);
                viewLauncher.launch(intent);
            }
            else if (type == MediaType.AUDIO)
            {
                intent = new Intent(this, PlayMusicActivity.class);
                intent.putExtra("position", index);
                viewLauncher.launch(intent);
            }
            else
            {
                // Other types open outside the app and return early, so they neither count toward
                // nor trigger an ad.
                UiUtils.openFile(this, item.path);
                return;
            }
        }

        // Folder opens count too. Four taps of folder, photo, folder, note try the ad on the 2nd
        // and 4th. If showing fails, the same ad is kept for the next even count.
        itemOpenCount += 1;

        // Every second opened item shows the interstitial and loads a fresh one
        if ((itemOpenCount % 2 == 0))
        {
            boolean adStarted = AdManager.showInterstitial(this, interstitialAd);
            if (adStarted)
            {
                interstitialAd = null;
                loadInterstitialAd();
            }
        }
    }

    @Override
    public void onFileAction(String dirPath, List<VaultFile> selectedFiles)
    {
        // A null selection does nothing. Only onGranted is handled, so a denied permission ends
        // the export silently.
        if (selectedFiles == null) return;

        requestPermission(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                new PermissionCallback()
                {
                    @Override
                    public void onGranted()
                    {
                        ExportDialog.newInstance(
                                dirPath,
                                selectedFiles
                        ).show(getSupportFragmentManager(), null);
                    }
                }
        );
    }

    @Override
    public void restoreFiles(List<VaultFile> fileList)
    {
        RestoreDialog.newInstance(fileList).show(getSupportFragmentManager(), null);
    }

    @Override
    public void shareFiles(List<VaultFile> files)
    {
        UiUtils.shareFiles(this, files);
    }

    @Override
    public void showRenameDialog(VaultFile photoFile)
    {
        RenameDialog.newInstance(
                viewModel.currentDir,
                photoFile
        ).show(
                getSupportFragmentManager(),
                null
        );
    }

    @Override
    public void showShowcase(
            View targetView,
            String heading,
            String description,
            long delayMs
    )
    {
        // The showcase is built only after delayMs. Each call gets a fresh random showcase id.
        LeakHelper.releaseOnDestroy(this, RxUtils.delay(
                delayMs,
                shouldShow -> new ShowcaseView.Builder(this)
                        .setFadeInDuration(500)
                        .setFadeAnimation(true)
                        .setFadeOutDuration(400)
                        .setTypeface(ThemeUtils.getTypeface(this))
                        .setTitleTextSize(32)
                        .setTitle(heading)
                        .setShowcaseId(UUID.randomUUID().toString())
                        .setTitleColor(Color.parseColor("#ffffff"))
                        .setDescriptionTextSize(16)
                        .setDescription(description)
                        .setBackgroundColor(Color.parseColor("#dc000000"))
                        .setTarget(targetView)
                        .setDelay(400)
                        .setDescriptionColor(Color.parseColor("#ffffff"))
                        .setDismissOnTouch(true)
                        .setDismissOnBackPress(true)
                        .setTargetTouchable(true)
                        .setDismissOnTargetTouch(true)
                        .show()));
    }

    @Override
    public void moveFiles(List<VaultFile> fileList)
    {
        // The move screen gets paths, not VaultFile objects. The selection is cleared as soon as
        // it launches, and the move itself runs in onMoveResult.
        ArrayList<String> pathList = Lists.newArrayList();
        for (VaultFile file : fileList)
        {
            pathList.add(file.path);
        }

        Intent intent = new Intent(this, MoveFileActivity.class);
        intent.putStringArrayListExtra("list", pathList);
        intent.putExtra("currentDir", viewModel.currentDir);
        moveLauncher.launch(intent);
        adapter.clearSelection();
    }

    @Override
    public void deleteFiles(List<VaultFile> deleteList)
    {
        // The flag is true if any item is a file or a non-empty folder, so only a list of empty
        // folders gives false. For example, two empty folders give false and a single photo gives
        // true.
        boolean confirmDelete = false;

        for (VaultFile item : deleteList)
        {
            if (!item.isFolder || item.childCount > 0)
            {
                confirmDelete = true;
                break;
            }
        }

        // deleteSelectedFiles acts only when the decision passed to this callback is true.
        DialogUtils.showConfirmDialog(
                this,
                "Are you sure you want delete selected files permanently from phone?",
                confirmDelete,
                decision -> deleteSelectedFiles(deleteList, decision));
    }

    @Override
    public void renameFile(
            VaultFile oldFile,
            String parentDir,
            String oldName,
            String newName
    )
    {
        try
        {
            // Both names are resolved in parentDir. A false result from renameTo is thrown into
            // the catch, so every failure shows the same toast and skips the reload.
            File source = new File(parentDir, oldName);
            File destination = new File(parentDir, newName);

            if (!source.renameTo(destination))
            {
                throw new Exception("Cannot rename given file");
            }

            UiUtils.showToast(this, "Success");
            viewModel.loadFiles(viewModel.currentDir, false);
        }
        catch (Exception e)
        {
            UiUtils.showToast(this, "Error please try later");
        }
    }

    @Override
    public void onBackPressed()
    {
        // A back press first leaves selection mode. Only when popDirectory returns true, or there
        // is no view model, does it leave the vault; a false return keeps the activity open.
        if (adapter != null && adapter.isInSelectionMode())
        {
            adapter.clearSelection();
        }
        else if (viewModel == null || viewModel.popDirectory())
        {
            returnToCalculator();

            // From Lollipop on, the ad is shown right after finishing. Below that it is shown 500
            // ms later, and that delay is not passed to LeakHelper like the others.
            if (UiUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP))
            {
                AdManager.showInterstitial(this, interstitialAd);
            }
            else
            {
                RxUtils.delay(
                        500,
                        this::showInterstitialAd
                );
            }
        }
    }

    @Override
    public void onAdLoaded(InterstitialAd ad)
    {
        // Filled by the load started in loadInterstitialAd.
        interstitialAd = ad;
    }

    @Override
    public void onSelectionModeChanged(boolean visible)
    {
        // Selecting sets change animations to 0 and leaving restores 250 ms, before the toolbar
        // swap runs.
        RecyclerView.ItemAnimator animator = binding.recyclerView.getItemAnimator();
        if (animator != null)
        {
            animator.setChangeDuration(visible ? 0 : 250);
        }

        setSelectionMode(visible);
    }

    /**
     * <p>Handles completion events from file operations such as delete, move, or export.</p>
     * <p>Triggers UI refresh and user notifications based on operation result.</p>
     */
    @Override
    public void onAction(ActionType operation, ActionResult status)
    {
        // DELETE and EXPORT-with-RELEASED clear any selection. MOVE toasts on ERROR or SUCCESS but
        // reloads for any status. Every other operation and status pair returns without reloading.
        if (operation == ActionType.DELETE)
        {
            if (viewModel.selectionMode)
            {
                adapter.clearSelection();
            }
        }
        else if (operation == ActionType.MOVE)
        {
            if (status == ActionResult.ERROR)
            {
                UiUtils.showToast(this, "Can't move selected files");
            }
            if (status == ActionResult.SUCCESS)
            {
                UiUtils.showToast(this, "Success");
            }
        }
        else if (operation == ActionType.EXPORT && status == ActionResult.RELEASED)
        {
            if (viewModel.selectionMode)
            {
                adapter.clearSelection();
            }
        }
        else
        {
            return;
        }

        viewModel.loadFiles(
                viewModel.currentDir,
                false
        );
    }

    private void onImportResult(ActivityResult result)
    {
        // A cancelled or failed import leaves the list and the prompts untouched.
        if (result.getResultCode() != RESULT_OK) return;

        viewModel.loadFiles(
                viewModel.currentDir,
                false
        );

        showFollowUpPrompt();
    }

    private void showFollowUpPrompt()
    {
        // Only one prompt runs per import, in this priority: the long-press hint, then the info
        // dialog, then rate counting. So rateCount only advances once both earlier flags are off.
        boolean longPressShowCase = PrefUtils.getBoolean("longPressShowCase", true);
        boolean neverRate = PrefUtils.getBoolean("neverRate", false);
        boolean showInfoDialog = PrefUtils.getBoolean("showInfoDialog", true);

        if (longPressShowCase)
        {
            adapter.setShowLongPressHint(true);
        }
        else if (showInfoDialog)
        {
            LeakHelper.releaseOnDestroy(
                    this,
                    RxUtils.delay(
                            500,
                            this::showInfoDialog
                    )
            );
        }
        else
        {
            // The increment is skipped while either earlier prompt is still pending, and neverRate
            // blocks the dialog without stopping the count.
            int rateCount = PrefUtils.incrementInt("rateCount", 0);
            // The rate prompt after an import appears only at rateCount 1, 4 or 7.
            boolean shouldRate = (rateCount == 1 || rateCount == 4 || rateCount == 7);

            if (!neverRate && shouldRate)
            {
                LeakHelper.releaseOnDestroy(
                        this,
                        RxUtils.delay(
                                500,
                                this::showRatePrompt
                        )
                );
            }
        }
    }

    /**
     * This takes the Boolean that RxUtils.delay passes to its callbacks and ignores it.
     */
    private void showInfoDialog(Boolean ignored)
    {
        DialogUtils.showInfoDialog(this);
    }

    private void showRatePrompt(Boolean ignored)
    {
        DialogUtils.showRateDialog(this);
    }

    private void showStartupPrompts()
    {
        // At most one startup prompt runs. Intruder details take priority, then the hint dialog
        // after 1 second, then the add-files showcase, then a startup tip.
        boolean forgetHint = PrefUtils.getBoolean("forgetHintNew", false);
        boolean showHint = PrefUtils.getBoolean("showHinttNew", true);
        boolean wrongAttempt = PrefUtils.getBoolean("isNew", false);
        boolean showShowCase = PrefUtils.getBoolean("addFileShowCase", true);

        if (wrongAttempt)
        {
            openIntruderDetails();
            // The flag is cleared here too, because openIntruderDetails clears it only when all
            // four saved values are present.
            PrefUtils.putBoolean("isNew", false);
        }
        else if (!forgetHint && showHint)
        {
            LeakHelper.releaseOnDestroy(
                    this,
                    RxUtils.delay(
                            1000,
                            this::checkPermissionAndShowcase
                    )
            );
        }
        else if (showShowCase)
        {
            showAddFilesShowcase();
        }
        else
        {
            UiUtils.showStartupTip(this);
        }

        // The banner does not depend on which prompt ran. It loads only when addFileShowCase is
        // already false, so not on the first launch, while the showcase call sets that flag for
        // the next one.
        if (!showShowCase)
        {
            AdManager.loadBanner(
                    this,
                    this,
                    binding.adContainer,
                    "YOUR_BANNER_AD_UNIT_ID"
            );
        }
    }

    private void checkPermissionAndShowcase(Boolean ignored)
    {
        // Closing the hint dialog leads on to the add-files showcase.
        DialogUtils.showHintDialog(
                this,
                true,
                this::showAddFilesShowcaseDelayed
        );
    }

    private void showAddFilesShowcaseDelayed(Boolean ignored)
    {
        showAddFilesShowcase();
    }

    private void onMoveResult(ActivityResult result)
    {
        // Both an OK result and an Intent are required. targetDir is passed on even if the extra
        // is absent.
        if (result.getResultCode() != RESULT_OK ||
                result.getData() == null)
        {
            return;
        }

        String targetDir = result.getData().getStringExtra("selectedDir");
        ArrayList<String> movedPaths =
                result.getData().getStringArrayListExtra("list");

        if (movedPaths != null && !movedPaths.isEmpty())
        {
            // The view model reports back through onAction with MOVE, which shows the toast and
            // reloads.
            viewModel.moveFiles(
                    movedPaths,
                    targetDir,
                    this
            );
        }
    }

    private void onRateResult(ActivityResult result)
    {
        // Viewer results that are not OK advance the same rateCount used after imports, and the
        // dialog shows at 3, 8 or 12. An OK result only reloads the list.
        if (result.getResultCode() != RESULT_OK)
        {
            int rateCount = PrefUtils.incrementInt("rateCount", 0);
            boolean neverRate = PrefUtils.getBoolean("neverRate", false);

            boolean shouldRate = rateCount == 3 || rateCount == 8 || rateCount == 12;

            if (!neverRate && shouldRate)
            {
                LeakHelper.releaseOnDestroy(
                        this,
                        RxUtils.delay(
                                500,
                                this::showRatingPromptDelayed
                        ));
            }
            return;
        }

        viewModel.loadFiles(
                viewModel.currentDir,
                false
        );
    }

    private void showRatingPromptDelayed(Boolean ignored)
    {
        DialogUtils.showRateDialog(this);
    }

    private void onAppLockResult(ActivityResult result)
    {
        // After a successful pattern creation the app-lock button is clicked again 200 ms later,
        // so onClick re-reads the saved flags. The click guard from the first tap has expired by
        // then.
        if (result.getResultCode() == RESULT_OK)
        {
            LeakHelper.releaseOnDestroy(
                    this,
                    RxUtils.delay(
                            200,
                            this::triggerLockButtonClick
                    ));
        }
        else
        {
            UiUtils.showMessage(this, "Must create a pattern for your app lock");
        }
    }

    private void triggerLockButtonClick(Boolean ignored)
    {
        binding.fbAppLock.performClick();
    }

    /**
     * <p>Refreshes the file list when the locker list has been updated.</p>
     */
    private void onLockerListChanged(Boolean updated)
    {
        // An update clears any selection, reloads the current directory, then acknowledges the
        // change on LockerState.
        if (updated)
        {
            if (viewModel.selectionMode)
            {
                adapter.clearSelection();
            }

            viewModel.loadFiles(viewModel.currentDir, false);
            LockerState.getInstance().acknowledge();
            Logger.log("Locker list updated");
        }
    }

    private void onNewFirstChecked(
            PopupWindow popupWindow,
            RadioGroup group,
            int checkedId
    )
    {
        // The choice is stored in the view model and in prefs, and sortFiles reorders the list.
        // Dismissing straight away allows one change per popup.
        viewModel.newFirst = (checkedId == R.id.rbNewFirst);
        PrefUtils.putBoolean(
                "isNewFirst",
                viewModel.newFirst
        );

        viewModel.sortFiles();
        popupWindow.dismiss();
    }

    private void onFolderFirstChecked(
            PopupWindow popupWindow,
            RadioGroup group,
            int checkedId
    )
    {
        // This works like onNewFirstChecked, but for the folders-before-files order.
        viewModel.foldersFirst = (checkedId == R.id.rbFolderFirst);
        PrefUtils.putBoolean(
                "foldersFirst",
                viewModel.foldersFirst
        );

        viewModel.sortFiles();
        popupWindow.dismiss();
    }

    /**
     * Both toolbars' navigation buttons route here, so onBackPressed is the only place that
     * decides between leaving selection, going up a folder or exiting.
     */
    private void onMainToolbarBack(View ignored)
    {
        onBackPressed();
    }

    private void onSelectionToolbarBack(View ignored)
    {
        onBackPressed();
    }

    private void deleteSelectedFiles(
            List<VaultFile> fileList,
            Boolean confirmed
    )
    {
        if (confirmed)
        {
            // Lists.transform gives a live view that maps each VaultFile to its path through
            // filePathOf, not a copied list.
            List<String> deleteTargets =
                    Lists.transform(fileList, MainActivity::filePathOf);

            DeleteDialog.newInstance(deleteTargets, true)
                    .show(getSupportFragmentManager(), null);
        }
    }

    private static String filePathOf(VaultFile source)
    {
        // A null entry maps to a null path instead of throwing.
        return (source == null) ? null : source.path;
    }

    private void loadInterstitialAd()
    {
        // The loaded ad arrives through onAdLoaded, since this activity is passed as the listener.
        AdManager.loadInterstitial(
                this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                this
        );
    }

    private void showInterstitialAd(Boolean ignored)
    {
        AdManager.showInterstitial(this, interstitialAd);
    }

    /**
     * The three clear methods each reset the same shared guard, so whichever delay finishes first
     * reopens all click paths.
     */
    private void clearClickGuard(Boolean ignored)
    {
        pendingClick = null;
    }

    private void clearItemClickGuard(Boolean ignored)
    {
        pendingClick = null;
    }

    private void clearMenuGuard(Boolean ignored)
    {
        pendingClick = null;
    }
}
