/*
 * Shows the media of one gallery folder in a three-column grid, lets the user select items, and
 * hands the selection to an import dialog. onCreate reads the folder and media type from the
 * launching intent, asks MediaViewModel to load that folder's bucket, and renders each load state
 * into the header. The adapter calls back into onItemClick to bind every cell, and each cell reads
 * the shared ItemSelection to draw its checked state. Back and the navigation button first clear
 * an active selection before leaving. When the import reports RELEASED, the activity returns
 * RESULT_OK and finishes.
 */
package com.calculator.vault.mediaPicker.file;

import app.gallery.model.FolderItem;
import app.importer.ImportFragment;
import app.media.MediaItem;
import app.media.MediaQueries;
import app.media.MediaViewModel;

import ads.AdManager;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.calculator.vault.utility.CommonUtils;
import com.calculator.vault.utility.ViewAnimations;
import com.google.common.collect.ContiguousSet;
import com.google.common.collect.DiscreteDomain;
import com.google.common.collect.Range;

import app.adapter.ItemAdapter;

import app.selection.ItemSelection;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.base.BaseActivity;

import app.listener.ActionListener;

import app.databinding.ImageItemBinding;
import app.binding.MotionHeaderBinding;

import app.types.ActionResult;
import app.types.ActionType;
import app.types.LoadState;
import app.types.MediaType;

public class MediaFileActivity extends BaseActivity implements ItemAdapter.OnItemClickListener, Toolbar.OnMenuItemClickListener, ActionListener {

    private MotionHeaderBinding binding;

    private ItemSelection selection;
    private MediaViewModel viewModel;

    /**
     * Visibility applied to each cell's check icon: VISIBLE for videos and GONE for every other
     * media type; set once in onCreate.
     */
    private int checkVisibility;
    private Drawable placeholder;

    private String currentDir;
    private MediaType mediaType;
    private ItemAdapter adapter;

    /**
     * Base content URI for the media type; each cell appends its item's mediaId to it to address
     * one item.
     */
    private Uri uri;

    /**
     * Flips the selection state of one adapter position; the observer added in updateTitle then
     * rewrites the toolbar title.
     */
    private void toggleItem(int position, View view) {
        if (selection.isSelected(position))
            selection.deselect(position);
        else selection.select(position);
    }

    /**
     * Routes the toolbar's navigation button through onBackPressed, so it also clears an active
     * selection before leaving.
     */
    private void onNavigateUp(View view) {
        onBackPressed();
    }

    /**
     * The subtitle shows while loading, on error, or when a successful load left the item list
     * empty, and is hidden otherwise.
     */
    private void renderState(LoadState state) {
        binding.subtitleText.setVisibility(
                (state == LoadState.LOADING
                        || (state == LoadState.ERROR || (state == LoadState.SUCCESS && viewModel.items.isEmpty())))
                        ? View.VISIBLE : View.GONE
        );

        // ERROR gives the error text, SUCCESS is only visible with an empty list so it reads 'No
        // Items.', and any other state falls back to the loading text.
        binding.subtitleText.setText(
                (state == LoadState.ERROR) ?
                        "Error while loading gallery list" :
                        (state == LoadState.SUCCESS) ? "No Items." : "Loading gallery..."
        );

        // The import button is hidden during loading and shown after success; on ERROR its
        // visibility is left as it was.
        if (state == LoadState.LOADING)
            binding.actionButton.hide();
        else if (state == LoadState.SUCCESS) {
            adapter.refresh();
            binding.actionButton.show();
        }
    }

    /**
     * Plays a 0.9 scale pulse on the tapped view, then starts the import; the importSelected menu
     * item reaches this through performClick.
     */
    private void onActionClick(View view) {
        ViewAnimations.pulseScale(view, 0.9f);
        startImport();
    }

    /**
     * With nothing selected only a toast appears; otherwise the dialog receives the selected
     * MediaItems, the target directory passed in by the caller, and the media type.
     */
    private void startImport() {
        if (!selection.hasSelection()) CommonUtils.showToast(this, "Please select at least one item");
        else
            ImportFragment.newInstance(adapter.getSelectedItems(selection), currentDir, mediaType).show(getSupportFragmentManager(), null);
    }

    /**
     * Only registers an observer, so the title changes on later selection changes; for example,
     * selecting three items sets '3 Selected'. It must run after onCreate has created selection.
     */
    private void updateTitle() {
        selection.addObserver(
                new ItemSelection.SelectionObserver() {
                    @Override
                    public void onSelectionChanged() {
                        binding.toolbar.setTitle(
                                String.format(
                                        "%s Selected",
                                        selection.getSelection().size()
                                ));
                    }
                }
        );
    }

    @Override
    public void onStateChanged(ActionType actionType, ActionResult result) {
        if (result == ActionResult.RELEASED) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onItemClick(View view, Object obj, int position) {
        bindItem(view, (MediaItem) obj, position);
    }

    /**
     * selection is null until onCreate creates it after the adapter, so a cell bound before that
     * shows as unselected.
     */
    public void bindItem(View view, MediaItem item, int index) {
        ImageItemBinding binding = ImageItemBinding.bind(view);
        boolean isSelected = selection != null && selection.isSelected(index);
        binding.selectionBox.setActivated(isSelected);
        binding.checkIcon.setVisibility(checkVisibility);

        // The listener captures index, so a tap toggles the position this cell was bound to.
        view.setOnClickListener(iView -> toggleItem(index, iView));

        // Appends mediaId as the last path segment of the type's base URI; for example, mediaId 42
        // gives a URI ending in /42.
        Uri imageUri = ContentUris.withAppendedId(uri, item.mediaId);

        // The placeholder also stands in when loading fails; the thumbnail is center-cropped and
        // fades in over 200 ms.
        Glide.with(this)
                .load(imageUri)
                .placeholder(placeholder)
                .error(placeholder)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(binding.thumbnail);
    }

    @Override
    public void finish() {
        // The activity is finished first, then an interstitial is requested; this also runs when
        // onCreate ends early on a missing folder.
        super.finish();
        AdManager.showInterstitial(this, null);
    }

    @Override
    public void onBackPressed() {
        // With items selected, the first back press only clears them; a second press leaves the
        // screen.
        if (selection != null && selection.hasSelection())
            selection.clearSelection();
        else
            super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = MotionHeaderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.setNavigationOnClickListener(this::onNavigateUp);
        binding.toolbar.setOnMenuItemClickListener(this);

        Intent intent = getIntent();
        // FolderItem chosen on the folder screen; when it is null, onCreate ends with a toast and
        // finish.
        FolderItem item = intent.getParcelableExtra("item");

        this.mediaType = MediaType.fromIntent(intent);
        // Filled later with the folder's item count; for example, 12 items with VIDEO gives '12
        // Videos', and any other type falls back to '%s Files'.
        String titleTemplate = mediaType == MediaType.VIDEO
                ? "%s Videos"
                : mediaType == MediaType.PHOTO
                ? "%s Photos"
                : mediaType == MediaType.AUDIO ? "%s Audios" : "%s Files";
        checkVisibility = (mediaType == MediaType.VIDEO) ? View.VISIBLE : View.GONE;

        currentDir = intent.getStringExtra("currentDir");
        placeholder = ContextCompat.getDrawable(this, (mediaType == MediaType.VIDEO)
                ? DrawableIds.videoPlaceholder : DrawableIds.mediaPlaceholder);

        this.uri = MediaQueries.uriFor(mediaType);

        binding.itemList.setLayoutManager(new GridLayoutManager(this, 3));
        // Scoped to this activity, so items and load state outlive configuration changes.
        viewModel = new ViewModelProvider(this).get(MediaViewModel.class);

        // The adapter reads from viewModel.items, the same list renderState checks for emptiness.
        adapter = ItemAdapter.create(this, viewModel.items, LayoutIds.mediaFileItem, this);
        binding.itemList.setAdapter(adapter);
        // Selection is built from the RecyclerView after its adapter is set, and updateTitle needs
        // it to exist.
        selection = ItemAdapter.createSelection(binding.itemList);
        updateTitle();
        viewModel.state.observe(this, state -> renderState(state));

        binding.actionButton.setOnClickListener(this::onActionClick);

        if (item != null) {
            binding.captionText.setText(item.name);
            binding.titleText.setText(String.format(titleTemplate, item.itemCount));
            Glide.with(this)
                    .load(item.coverUri)
                    .placeholder(placeholder)
                    .centerCrop()
                    .apply(RequestOptions.circleCropTransform())
                    .into(binding.imageView);

            // Loading is started by bucket id only for a valid folder; results reach the screen
            // through the state observer above.
            viewModel.loadBucket(mediaType, item.bucketId);
        } else {
            CommonUtils.showToast(this, "Error, please try again later");
            finish();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Menu actions do nothing until both adapter and selection exist.
        if (adapter != null && selection != null) {
            if (id == ResourceIds.selectAll) {
                // Selects every position from 0 up to the current item count.
                ContiguousSet<Long> range = ContiguousSet.create(Range.closedOpen(0L, (long) viewModel.items.size()), DiscreteDomain.longs());
                selection.selectRange(range, true);
            } else if (id == ResourceIds.clearSelection)
                selection.clearSelection();
            else if (id == ResourceIds.importSelected)
                binding.actionButton.performClick();
        }
        // Returns false even for handled items, so the click is reported as not consumed.
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Selection state is restored before the superclass call, and in onSaveInstanceState it is
        // saved before it; both steps are skipped while selection is null.
        if (selection != null)
            selection.restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (selection != null)
            selection.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
