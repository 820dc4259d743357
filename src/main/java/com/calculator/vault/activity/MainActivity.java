package com.calculator.vault.activity;

import app.gallery.GalleryAdapter;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;

import base.BaseActivity;

import com.calculator.vault.utility.CommonUtils;
import com.calculator.vault.utility.DialogHelper;
import com.calculator.vault.utility.PreferenceUtils;
import com.calculator.vault.utility.ThemeUtils;
import com.calculator.vault.utility.TransitionUtils;
import com.calculator.vault.utility.ViewAnimations;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.common.collect.Lists;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.binding.FabListBinding;
import app.binding.ProgressBinding;
import databinding.SortPopupBinding;

import deletion.DeleteDialogFragment;

import dialogs.RenameDialog;
import dialogs.StoragePathDialog;

import enums.ActionStatus;
import enums.ActionType;
import enums.FileType;
import enums.LoadState;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import listeners.ActionListener;
import listeners.ActivityListener;
import listeners.FileListener;
import listeners.PermissionCallback;
import listeners.RenameListener;
import listeners.SelectionListener;

import locker.LockerRepository;

import logging.Logger;

import model.FileItem;

import res.AttrIds;
import res.ColorIds;
import res.DrawableIds;
import res.ResourceIds;
import res.StringRes;
import res.StyleIds;
import res.TransitionIds;

import app.restore.RestoreFragment;

import rx.RxUtils;

import selection.SelectionHelper;
import selection.SelectionTracker;

import tasks.DelayedTasks;

import app.vault.viewmodel.FileBrowserViewModel;

public class MainActivity extends BaseActivity implements
        View.OnClickListener,
        Toolbar.OnMenuItemClickListener,
        ActivityListener,
        RenameListener,
        ActionListener,
        SelectionListener,
        FileListener {

    private FabListBinding binding;
    private GridLayoutManager layoutManager;
    private GalleryAdapter adapter;
    private SelectionTracker<Long> selectionTracker;
    private FileBrowserViewModel viewModel;
    /**
     * Receives the result of the update flow started in onUpdateInfo; any non-OK result only
     * shows a toast.
     */
    ActivityResultLauncher<IntentSenderRequest> updateLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), this::onUpdateResult);
    private ActivityResultLauncher<Intent> importLauncher;
    private ActivityResultLauncher<Intent> viewLauncher;
    private ActivityResultLauncher<Intent> moveLauncher;
    /**
     * Debounce guard shared by item clicks, the add button and toolbar menu clicks. While
     * non-null, all three handlers ignore input; each reset callback only clears it. A menu click
     * therefore blocks item clicks for 400 ms, and an item or add-button click blocks menu clicks
     * for 250 ms.
     */
    private Disposable pendingAction;



    // Called after pendingAction delay ends
    private void resetPendingAction(Boolean tick) {
        pendingAction = null;
    }

    // Called after pendingAction delay ends
    private void resetPendingSelect(Boolean tick) {
        pendingAction = null;
    }

    // Called after pendingAction delay ends
    private void resetPendingClick(Boolean tick) {
        pendingAction = null;
    }

    // Show the rate prompt
    private void showRatePrompt(Boolean tick) {
        DialogHelper.showRateDialog(this);
    }

    // Show password hint prompt
    private void showPasswordPrompt(Boolean tick) {
        DialogHelper.showHintDialog(this, true, null);
    }

    // Show the welcome dialog
    private void showWelcomeDialog(Boolean tick) {
        DialogHelper.showWelcomeDialog(this);
    }

    // Exit activity and open calculator
    private void openCalculator(boolean shown) {
        startActivity(new Intent(this, CalculatorActivity.class));
        finish();
    }

    /** Refresh the list after import and show the next prompt */
    private void onImportResult(ActivityResult result) {

        // A canceled import leaves the list as it is and shows no prompt.
        if (result.getResultCode() != RESULT_OK)
            return;

        viewModel.loadPath(viewModel.currentPath, false);

        // Show prompt
        showNextPrompt();

    }

    /** Notify when the in-app update was canceled */
    private void onUpdateResult(ActivityResult result) {

        if (result.getResultCode() != RESULT_OK) {
            CommonUtils.showToast(this, "App update canceled.");
        }

    }

    // Show the rate prompt
    private void showRatePromptAgain(Boolean tick) {
        DialogHelper.showRateDialog(this);
    }

    /** Process after file view (if rate App after view file) */
    private void onRateResult(ActivityResult result) {

        if (result.getResultCode() != RESULT_OK) {
            // Every non-OK viewer return adds one to "rateCount", even when "neverRate" is set.
            // showNextPrompt also increments this key, so both paths advance one shared count. The
            // prompt here appears only when the count lands on 3, 8 or 12.
            int rateShowCount = PreferenceUtils.incrementInt("rateCount", 0);

            // Show prompt when the count is 3, 8 or 12
            if (!PreferenceUtils.getBoolean("neverRate", false)
                    && (rateShowCount == 3 || rateShowCount == 8 || rateShowCount == 12)) {
                DelayedTasks.show(this, RxUtils.delay(500, this::showRatePromptAgain));
            }

            return;
        }

        // Refresh the list when the viewer returned OK
        viewModel.loadPath(viewModel.currentPath, false);
    }

    /** Process after move operation  */
    private void onMoveResult(ActivityResult result) {

        // Return if result not ok or data is empty
        if (result.getResultCode() != RESULT_OK || result.getData() == null)
            return;

        var destFolder = result.getData().getStringExtra("selectedDir");
        var fileNames = result.getData().getStringArrayListExtra("list");

        // An empty or missing list means nothing was picked, so no move is started.
        if (fileNames == null || fileNames.isEmpty())
            return;

        viewModel.moveItems(fileNames, destFolder, this);

    }

    /** Observer: when list of saved locker are added or deleted */
    private void onLockerListUpdated(Boolean changed) {

        // Return when changes didn't make
        if (!changed)
            return;

        // Exit selection mode if it is active
        if (viewModel.isBusy)
            adapter.exitSelectionMode();

        // Refresh files on current path
        viewModel.loadPath(viewModel.currentPath, false);

        // Refresh locker list
        LockerRepository.getInstance().refresh();

        Logger.log("Locker list updated");

    }

    /** When bottom sheet menu dialog key pressed */
    private boolean onSheetKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Handle only back press, once: its key down is consumed and its key up acts
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return false;
        if (event.getAction() != KeyEvent.ACTION_UP)
            return true;

        // Consumes the back key, so back does not simply close the sheet; it leads to the exit ad
        // and then the calculator.
        showExitAd();
        return true;
    }

    /** Close the bottom sheet menu dialog */
    private static void dismissSheet(BottomSheetDialog dialog, View ignored) {
        dialog.dismiss();
    }

    /** When exit button clicked in bottom sheet menu dialog */
    private void onSheetExitClick(View ignored) {
        showExitAd();
    }

    /** When new first option in sort menu is clicked */
    private void onNewFirstChanged(PopupWindow popupWindow, RadioGroup group, int checkId) {

        // Any other checked id, such as old first, stores false. The popup is dismissed on the
        // first change, so only one option can be changed per opening.
        var isNewFirst = checkId == ResourceIds.radioNewFirst;

        viewModel.isNewFirst = isNewFirst;
        PreferenceUtils.putBoolean2("isNewFirst", isNewFirst);
        viewModel.refresh();
        popupWindow.dismiss();
    }

    /** When folders first option in sort menu is clicked */
    private void onFoldersFirstChanged(PopupWindow popupWindow, RadioGroup group, int checkId) {

        var foldersFirst = checkId == ResourceIds.radioFoldersFirst;

        viewModel.foldersFirst = foldersFirst;
        PreferenceUtils.putBoolean2("foldersFirst", foldersFirst);
        viewModel.refresh();
        popupWindow.dismiss();
    }

    /**
     * Shows at most one prompt per call, in priority order: the long-press showcase, then the
     * welcome dialog, then the rate prompt. For example, after the welcome flag is cleared, the
     * first, fourth and seventh calls that reach the rate branch show it.
     */
    private void showNextPrompt() {

        // 1. First-time long press showcase
        // 2. Welcome dialog for new users
        // 3. Rate dialogue - when the rate count is 1, 4 or 7

        var isLongPressShowCasePending = PreferenceUtils.getBoolean("longPressShowCase", true);

        // If user has clicked on don't ask rate
        var dontAskRate = PreferenceUtils.getBoolean("neverRate", false);

        var isNewUser = PreferenceUtils.getBoolean("showInfoDialog", true);

        if (isLongPressShowCasePending) {
            adapter.showLongPressShowcase(true);

        } else if (isNewUser) {
            // new User - welcome dialog
            DelayedTasks.show(this, RxUtils.delay(500, this::showWelcomeDialog));

        } else {
            // Reached only when neither the long-press showcase nor the welcome dialog is pending.
            // The count still grows when "neverRate" is set, so a value skipped here is not
            // offered again.
            var rateShowCount = PreferenceUtils.incrementInt("rateCount", 0);

            // Only when the rate count is 1, 4 or 7
            if (!dontAskRate && (rateShowCount == 1 || rateShowCount == 4 || rateShowCount == 7)) {
                DelayedTasks.show(this, RxUtils.delay(500, this::showRatePrompt));
            }
        }
    }

    /**
     * Shows at most one of three things at startup: the password hint, the add-file hint, or the
     * update check started by checkForUpdate. The banner ad is decided separately.
     */
    private void showStartupHints() {

        var isNoHint = PreferenceUtils.getBoolean("forgetHintNew", false);

        // Show password hint prompt while enabled and no hint is set
        var showHint = PreferenceUtils.getBoolean("showHinttNew", true);

        var showUserTutorial = PreferenceUtils.getBoolean("addFileShowCase", false);

        if (!isNoHint && showHint) {
            DelayedTasks.show(this, RxUtils.delay(1000, this::showPasswordPrompt));

        } else if (showUserTutorial) {
            showAddFileHint();

        } else {
            checkForUpdate();
        }


        // Load banner ad unless the add-file hint is shown
        if (!showUserTutorial && FirebaseRemoteConfig.getInstance().getBoolean("admain"))
            ads.AdManager.loadBanner(this, this, binding.frameContainer);


    }

    // Show interstitial ad
    private void showExitAd() {

        // The callback starts CalculatorActivity and finishes this activity, so the vault leaves
        // the back stack once the ad step ends.
        ads.AdManager.showInterstitial(this, this::openCalculator);

    }

    /**
     * Routes each result to its own handler: import returns go to onImportResult (reload and
     * prompts), viewer returns to onRateResult, move returns to onMoveResult.
     */
    private void registerLaunchers() {

        // Register result launchers
        importLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onImportResult);
        viewLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onRateResult);
        moveLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onMoveResult);

    }

    private void observeLockerChanges() {

        // On Changes in locker get refreshed
        LockerRepository.getInstance().observe(this, this::onLockerListUpdated);

    }

    /**
     * Fires on every selection change. It only enters selection mode; leaving it is done by back
     * press and by the actions.
     */
    private void setupSelectionTracker() {

        // Listen for selection change
        selectionTracker.addObserver(new SelectionTracker.SelectionObserver<Long>() {
            @Override
            public void onSelectionChanged() {

                // Enter selection mode once something is selected
                if (selectionTracker.hasSelection()) {
                    if (!adapter.isSelectionMode())
                        adapter.enterSelectionMode();
                }

                // Update selection title
                updateSelectionTitle();
            }
        });

    }

    private void showAddFileHint() {

        showHint(binding.actionButton, "Add files", "Press (+) button to add new files or Create new folders", 400L);
        // Cleared at once, before the 400 ms delayed tooltip appears, so the hint is offered only
        // once even if the activity is left before it shows.
        PreferenceUtils.putBoolean2("addFileShowCase", false);

    }

    private void showMenuSheet() {

        var _b = ProgressBinding.inflate(LayoutInflater.from(this));
        var dialog = new BottomSheetDialog(this, StyleIds.bottomSheetTheme);

        dialog.setContentView(_b.getRoot());
        dialog.create();
        dialog.show();
        dialog.setOnKeyListener(this::onSheetKey);

        ads.AdManager.showNativeAd(this, this, _b.adContainer, null);

        _b.closeButton.setOnClickListener(v -> dismissSheet(dialog, v));

        _b.exitButton.setOnClickListener(this::onSheetExitClick);

    }

    private void showSortPopup(MenuItem item) {

        var _b = SortPopupBinding.inflate(getLayoutInflater());

        _b.foldersGroup.check(PreferenceUtils.getBoolean("foldersFirst", true)
                ? ResourceIds.radioFoldersFirst : ResourceIds.radioFilesFirst);

        _b.orderGroup.check(PreferenceUtils.getBoolean("isNewFirst", true)
                ? ResourceIds.radioNewFirst : ResourceIds.radioOldFirst);

        // Create popup window
        PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(_b.getRoot());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(findViewById(item.getItemId()));

        // Toggle between new and old first
        _b.orderGroup.setOnCheckedChangeListener((g, id) -> onNewFirstChanged(popupWindow, g, id));

        // Toggle between folders and files first
        _b.foldersGroup.setOnCheckedChangeListener((g, id) -> onFoldersFirstChanged(popupWindow, g, id));

    }

    private void updateSelectionTitle() {

        // Update selection title
        binding.topToolbar.setTitle(
                String.format("%s Selected", selectionTracker.getSelection().size())
        );

    }


    // When selection mode status changes
    @Override
    public void onSelectionModeChanged(boolean isSelectionMode) {

        // Remove animation delay when entering selection mode
        var animator = binding.itemList.getItemAnimator();
        // 0 makes selection changes appear at once; 250 restores the duration set in
        // setupRecycler.
        if (animator != null)
            animator.setChangeDuration(isSelectionMode ? 0 : 250);


        // Change top toolbar visibility
        setSelectionMode(isSelectionMode);

    }

    // Switch the toolbars between normal and selection mode
    private void setSelectionMode(boolean isSelectionMode) {

        // Get footer layout params
        var footerParams = (ConstraintLayout.LayoutParams) binding.bottomToolbar.getLayoutParams();
        var headerParams = (ConstraintLayout.LayoutParams) binding.topToolbar.getLayoutParams();

        // Reset top params (-1 removes the constraint)
        headerParams.topToTop = isSelectionMode ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET;
        headerParams.topToBottom = isSelectionMode ? ConstraintLayout.LayoutParams.UNSET : ConstraintLayout.LayoutParams.PARENT_ID;

        // Reset bottom params
        footerParams.bottomToTop = isSelectionMode ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET;
        footerParams.topToTop = isSelectionMode ? ConstraintLayout.LayoutParams.UNSET : ConstraintLayout.LayoutParams.PARENT_ID;

        // Show hide action button based on visibility
        var fab = binding.actionButton;
        if (isSelectionMode) {
            fab.hide();
        } else {
            fab.show();
        }

        // Prepare colors
        var selectColor = ContextCompat.getColor(this, ColorIds.selectionColor);
        var backgroundColor = ThemeUtils.resolveThemeColor(this, AttrIds.toolbarBackground);
        // Entering animates from the toolbar background to the selection color; leaving reverses
        // it. Each step recolors both toolbars.
        var fromColor = isSelectionMode ? backgroundColor : selectColor;
        var toColor = isSelectionMode ? selectColor : backgroundColor;

        // Animate the toolbar color change
        ViewAnimations.animateStatusBarColor(getWindow(), fromColor, toColor, 300,
                this::setToolbarColor);


        // Animate the layout change
        var transition = new ChangeBounds().setDuration(250L);
        TransitionManager.beginDelayedTransition(binding.footerLayout, transition);

        // Apply new layout params
        binding.topToolbar.setLayoutParams(headerParams);

    }

    private void setupToolbars() {

        // Setup footer and header toolbar
        binding.bottomToolbar.setNavigationOnClickListener(this::onToolbarBack);
        binding.bottomToolbar.setOnMenuItemClickListener(this);
        // Index 2 must stay the grid toggle in the bottom menu; the same index is updated after
        // toggling.
        binding.bottomToolbar.getMenu().getItem(2).setIcon(
                PreferenceUtils.getBoolean("isGrid", true)
                        ? DrawableIds.gridModeIcon
                        : DrawableIds.listModeIcon
        );
        binding.topToolbar.setNavigationOnClickListener(this::onToolbarNavBack);
        binding.topToolbar.setOnMenuItemClickListener(this);


        // Handle action button
        binding.actionButton.setOnClickListener(this);

    }

    private void setupRecycler() {

        // Initialize the file list
        int spanCount = viewModel.isGrid ? 3 : 1;
        layoutManager = new GridLayoutManager(this, spanCount);
        binding.itemList.setLayoutManager(layoutManager);

        // Set the duration of animation
        var animator = binding.itemList.getItemAnimator();
        if (animator != null)
            animator.setChangeDuration(250);

        // Create and set file and category adapter
        adapter = new GalleryAdapter(this, viewModel, this);
        binding.itemList.setAdapter(adapter);


        // Create selection tracker to handle item selection
        selectionTracker = SelectionHelper.createTracker(binding.itemList);

        // Set selection tracker
        adapter.setSelectionTracker(selectionTracker);

        setupSelectionTracker();
    }

    // Update the toolbar colors
    private void setToolbarColor(Integer color) {

        binding.bottomToolbar.setBackgroundColor(color);
        binding.topToolbar.setBackgroundColor(color);
    }

    private void onUpdateInfo(AppUpdateManager updateManager, AppUpdateInfo info) {

        // Start an immediate update when one is available
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            updateManager.startUpdateFlowForResult(info, updateLauncher, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build());
        }
    }

    private static String getFilePath(FileItem file) {
        // A null item maps to a null path instead of throwing.
        return file == null ? null : file.path;
    }

    /**
     * Shows the delete dialog for the given files once confirmed.
     * @param files         The list of files to delete.
     * @param confirmed     true when the user confirmed
     */
    private void deleteSelectedFiles(List files, Boolean confirmed) {

        // The confirmation result from the delete dialog; without it no delete fragment is shown.
        if (!confirmed) {
            return;
        }

            // Map the files to their paths
            var getPath = Lists.transform(files, item -> getFilePath((FileItem) item));

            var fragment = DeleteDialogFragment.newInstance(
                    getPath,
                    true
            );

            fragment.show(getSupportFragmentManager(), null);


    }

    private void showTooltip(String cardTitle,
                             String values,
                             View container,
                             Boolean ignore) {

        // Show a showcase hint on the view
        new M1.b_2.h_2(this)
                .j(500L)
                .e(true)
                .f(400L)
                .g(ThemeUtils.getAccentColor(this))
                .h(32)
                .i(cardTitle)
                .t(UUID.randomUUID().toString())
                .p(Color.parseColor("#ffffff"))
                .q(16)
                .r(values)
                .m(Color.parseColor("#dc000000"))
                .s(container)
                .l(400L)
                .k(Color.parseColor("#ffffff"))
                .c(true)
                .b(true)
                .n(true)
                .d(true)
                .o();
    }

    private void onToolbarBack(View unused) {
        onBackPressed();
    }

    private void onToolbarNavBack(View unused) {
        onBackPressed();
    }


    /**
     * Status text shows while loading, on error, or on success with no files. The animation, list
     * refresh and toolbar updates run only after SUCCESS or ERROR.
     */
    private void updateLoadState(LoadState loadState) {

        // Refresh the list while loading
        if (loadState == LoadState.LOADING)
            adapter.notifyDataSetChanged();

        // Status text view is visible if empty or error or loading
        var isEmpty = viewModel.files.isEmpty();
        var isLoadState = loadState == LoadState.LOADING
                || loadState == LoadState.ERROR
                || (loadState == LoadState.SUCCESS && isEmpty);

        // Show/Hide status text view
        binding.titleText.setVisibility(isLoadState ? View.VISIBLE : View.GONE);

        // Change text as per state
        var title = loadState == LoadState.LOADING
                ? "Loading files..."
                : loadState == LoadState.ERROR
                ? "Unknown error occurred"
                : getString(StringRes.emptyFolder);

        // Set status text
        binding.titleText.setText(title);

        // Only success or error finish loading
        if (loadState != LoadState.SUCCESS && loadState != LoadState.ERROR)
            return;

        // Success or error play list animation
        var animation = AnimationUtils.loadAnimation(this, TransitionIds.listAnimation);
        binding.itemList.startAnimation(animation);

        // Refresh the list
        adapter.notifyDataSetChanged();

        var isRoot = viewModel.isRootDir();

        // Set title text and navigation icon
        binding.bottomToolbar.setNavigationIcon(isRoot ? DrawableIds.rootNavigationIcon : DrawableIds.folderNavigationIcon);
        // Root shows "Vault"; any other folder shows the last segment of currentPath.
        binding.bottomToolbar.setTitle(isRoot
                ? "Vault"
                : new File(viewModel.currentPath).getName());

        // Set properties of action button
        if (viewModel.isBusy)
            binding.actionButton.hide();
        else
            binding.actionButton.show();

    }



    @Override
    public void showStoragePathDialog(List files) {

        // Show dialog for the selected files
        StoragePathDialog.newInstance(files).show(getSupportFragmentManager(), null);

    }

    @Override
    public void confirmDelete(List files) {

        // Check whether any file or non-empty folder is selected
        boolean hasUnDeletableFiles = false;
        // An empty folder is the only item that does not set the flag. A single file or non-empty
        // folder sets it, and an empty list leaves it false.
        for (Object entry : files) {
            var item = (FileItem) entry;
            if (!item.isFolder || item.childCount > 0) {
                hasUnDeletableFiles = true;
                break;
            }
        }

        DialogHelper.showDeleteDialog(
                this,
                "Are you sure you want delete selected files permanently from phone?",
                hasUnDeletableFiles,
                canDelete -> deleteSelectedFiles(files, canDelete)
        );
    }

    /**
     * DELETE always reloads. MOVE reloads after its toast whatever the status. Any other action
     * reloads only for an EXPORT whose status is RELEASED.
     */
    @Override
    public void onActionResult(ActionType action,
                               ActionStatus status) {

        // Exit selection mode after delete
        if (action == ActionType.DELETE) {

            if (viewModel.isBusy)
                adapter.exitSelectionMode();


            // Report the move result
        } else if (action == ActionType.MOVE) {
            if (status == ActionStatus.ERROR) {
                CommonUtils.showToast(this, "Can't move selected files");
            }

            if (status == ActionStatus.SUCCESS) {
                CommonUtils.showToast(this, "Success");
            }

            // Only a released export needs a reload
        } else {
            if (action != ActionType.EXPORT || status != ActionStatus.RELEASED)
                return;

            if (viewModel.isBusy) {
                adapter.exitSelectionMode();
            }

        }

        // Reload the current folder
        viewModel.loadPath(viewModel.currentPath, false);

    }

    @Override
    public void moveSelected(List files) {

        // Full paths are sent under "list", the same key onMoveResult reads back.
        ArrayList<String> fileNames = Lists.newArrayList();
        for (var entry : (List<FileItem>) files) {
            fileNames.add(entry.path);
        }

        var intent = new Intent(this, MoveFileActivity.class);
        intent.putStringArrayListExtra("list", fileNames);
        intent.putExtra("currentDir", viewModel.currentPath);
        moveLauncher.launch(intent);
        // Selection ends as soon as the picker opens, so onMoveResult does not need to leave
        // selection mode.
        adapter.exitSelectionMode();

    }

    @Override
    public void exportFiles(String title, List files) {

        // Return if no files given
        if (files == null)
            return;

        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onPermissionGranted() {

                // Permission granted
                RestoreFragment.newInstance(title, files).show(
                        MainActivity.this.getSupportFragmentManager(),
                        null);


            }
        };
        // The restore fragment opens only from the granted callback; a denial shows nothing here.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, callback);

    }

    // Show dialog to rename the item
    @Override
    public void renameItem(FileItem item) {
        RenameDialog.newInstance(viewModel.currentPath, item).show(getSupportFragmentManager(), null);
    }

    @Override
    public void showHint(View container, String values, String description, long delay) {
        // values becomes the tooltip title and description its body text.
        DelayedTasks.show(this, RxUtils.delay(delay, shown ->
                showTooltip(values, description, container, shown)
        ));
    }

    @Override
    public void renameFile(FileItem file, String directory, String oldName, String newName) {

        try {
            var oldFile = new File(directory, oldName);
            var newFile = new File(directory, newName);

            // renameTo reports failure by returning false; turning that into an exception sends
            // every failure to the same toast, and only a successful rename reloads the folder.
            if (!oldFile.renameTo(newFile))
                throw new Exception("Cannot rename given file");

            CommonUtils.showToast(this, "Success");
            viewModel.loadPath(viewModel.currentPath, false);

        } catch (Exception e) {
            CommonUtils.showToast(this, "Error please try later");
        }

    }

    /**
     * Requests the update info and passes it to onUpdateInfo, which may start the update flow
     * through updateLauncher.
     */
    public void checkForUpdate() {
        AppUpdateManager updateManager = AppUpdateManagerFactory.create(this);
        updateManager.getAppUpdateInfo().addOnSuccessListener(info -> onUpdateInfo(updateManager, info));
    }

    @Override
    public void onItemClick(FileItem file, int position) {
        if (pendingAction != null)
            return;
        pendingAction = RxUtils.delay(250, this::resetPendingSelect);

        // Open folder and load files
        if (file.isFolder) {
            viewModel.loadPath(file.path, true);

            // Open other files
        } else {

            // Open photo in image viewer // list position
            if(file.type == FileType.PHOTO) {
                var intent = new Intent(MainActivity.this, ViewImageActivity.class);
                // Photo, video and audio viewers receive only the list position, not a path; text
                // notes receive the path and current folder.
                intent.putExtra("position",position );
                viewLauncher.launch(intent);
                overridePendingTransition(TransitionIds.viewerEnterAnimation, 0);
            }else if (file.type == FileType.TEXT) {
                var intent = new Intent(this, ViewNoteActivity.class);
                intent.putExtra("path", file.path);
                intent.putExtra("currentDir", viewModel.currentPath);
                viewLauncher.launch(intent);

            } else if (file.type == FileType.VIDEO) {
                var intent = new Intent(this, VideoViewNEWActivity.class);
                intent.putExtra("position",position );
                viewLauncher.launch(intent);

            }else if (file.type == FileType.AUDIO) {
                var intent = new Intent(this, PlayMusicActivity.class);
                intent.putExtra("position", position);
                viewLauncher.launch(intent);

            }  else {
                // Other types open outside viewLauncher, so their return triggers no reload or
                // rate count.
                CommonUtils.openFile(this, file.path);
            }
        }
    }

    @Override
    public void onShareRequested(List files) {
        CommonUtils.shareFiles(this, files);
    }

    @Override
    public void onBackPressed() {

        // Back press priority: first leave selection mode, then let the view model go up a folder.
        // The menu sheet appears only when navigateBack() returns true. Both fields are
        // null-checked because setupToolbars wires this method to the toolbars before they are
        // assigned in onCreate.
        if (adapter != null && adapter.isSelectionMode()) {
            adapter.exitSelectionMode();
            return;
        }

        if (viewModel == null || viewModel.navigateBack()) {
            showMenuSheet();
        }

    }

    @Override
    public void onClick(View v) {

        // Skip if action is already processing
        if (pendingAction != null)
            return;

        // Set new pending click
        pendingAction = RxUtils.delay(250, this::resetPendingClick);

        // Pick files on add button click listener
        if (v.getId() == ResourceIds.fabAdd) {
            var intent = new Intent(this, ImportActivity.class);
            intent.putExtra("currentDir",viewModel.currentPath);
            var options = TransitionUtils.makeSceneTransition(this, v, "add_file_transition");
            // Any other view id still sets the debounce but does nothing.
            importLauncher.launch(intent, options);
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        TransitionUtils.applyActivityTransition(this);
        super.onCreate(bundle);

        // Initialize view binder
        binding = FabListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());



        // Runs before the view model exists, which is why the grid icon is chosen from the
        // "isGrid" preference rather than from viewModel.isGrid.
        setupToolbars();
        // Fetch stored viewModel
        viewModel =  new ViewModelProvider(this)
                .get(FileBrowserViewModel.class);


        // Register utility activity launchers
        registerLaunchers();

        // Needs viewModel, both for isGrid and for the adapter, so it must follow the
        // ViewModelProvider call.
        setupRecycler();

        // Observe viewModel load states
        viewModel.loadState.observe(this, this::updateLoadState);


        // Restore selection mode if activity is returned from configuration changes
        if (viewModel.isBusy) {
            setSelectionMode(true);
            updateSelectionTitle();
        }

        // Observe save or removed modifications on locked items
        observeLockerChanges();

        // Show the next hint
        showStartupHints();

    }


    // Handle toolbar menu click
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Skip if action is already processing
        if (pendingAction != null)
            return false;

        // Set new pending click
        pendingAction = RxUtils.delay(400, this::resetPendingAction);

        // Get selected files and take action as per menu option
        var itemId = item.getItemId();
        if (itemId == ResourceIds.menuInfo) {
            // Show welcome dialog
            DialogHelper.showWelcomeDialog(this);

        } else if (itemId == ResourceIds.menuSort) {
            // Show sort popup
            showSortPopup(item);

        } else if (itemId == ResourceIds.menuGrid) {


            // Toggle between grid and list layout
            viewModel.isGrid = !viewModel.isGrid;
            PreferenceUtils.putBoolean2("isGrid", viewModel.isGrid);

            int spanCount = viewModel.isGrid ? 3 : 1;
            layoutManager.setSpanCount(spanCount);
            adapter.refreshLayout();

            binding.bottomToolbar.getMenu().getItem(2).setIcon(
                    viewModel.isGrid
                            ? DrawableIds.gridModeIcon
                            : DrawableIds.listModeIcon
            );

        } else if (itemId == ResourceIds.menuSettings) {
            startActivity(new Intent(this, SettingActivity.class));

        } else {
            // Get selected files from the adapter
            var files = adapter.getSelectedFiles();

            // Display no selection toast when files are empty
            if (files.isEmpty()) {
                CommonUtils.showToast(this, "Please select at least one item");

            } else if (itemId == ResourceIds.menuStoragePath) {
                // Show picked files in storage path dialog
                showStoragePathDialog(files);

            } else if (itemId == ResourceIds.menuMove) {
                // Move picked files to another folder
                moveSelected(files);

            } else if (itemId == ResourceIds.menuDelete) {
                // Ask before deleting picked files
                confirmDelete(files);

            }
        }

        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore state on item selection
        if (selectionTracker != null)
            selectionTracker.onRestoreInstanceState(savedInstanceState);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Always save selected files across configuration changes
        if (selectionTracker != null)
            selectionTracker.onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

}
