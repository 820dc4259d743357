/*
 * Shows one media folder's items in a three-column grid and lets the user pick some of them to
 * import into the directory given by the intent. onCreate reads the media type and folder item
 * from the intent. From the type it derives the count label, the video badge visibility, the
 * placeholder and the content URI, then starts viewModel.load for the folder's bucketId. Without a
 * folder item it shows a toast and finishes. Selection is held by a SelectionTracker keyed by
 * adapter position as Long, and the menu, row clicks, back handling and saved state all go through
 * it. The lock button and the lock menu item both end in lockSelected, which opens ImportDialog.
 */
package calculator.mediaPicker.file;

import base.BaseActivity;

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

import calculator.utility.ButtonAnimator;
import calculator.utility.UiUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.calculator.vault.R;

import listener.ActionListener;

import selection.SelectionTracker;

import folder.FolderItem;

import media.MediaFileViewModel;
import media.MediaItem;
import media.MediaUris;

import action.ActionResult;
import action.ActionType;

import model.LoadState;
import model.MediaType;

import adapters.RecyclerAdapter;

import dialog.ImportDialog;

import com.google.common.collect.ContiguousSet;
import com.google.common.collect.DiscreteDomain;
import com.google.common.collect.Range;

import databinding.ActivityMediaFileBinding;
import databinding.RawItemMediaFileBinding;

public class MediaFileActivity extends BaseActivity implements RecyclerAdapter.ItemBinder<MediaItem>,  Toolbar.OnMenuItemClickListener, ActionListener {

    private ActivityMediaFileBinding binding;

    /**
     * Target directory for ImportDialog, read from the "currentDir" intent extra.
     */
    private String currentDir;
    private Uri contentUri;
    private RecyclerAdapter<MediaItem> adapter;
    /**
     * VISIBLE for video and GONE otherwise; the same value is applied to every row's
     * videoIndicator.
     */
    private int badgeVisibility;
    private Drawable placeholder;
    private MediaFileViewModel viewModel;
    private MediaType mediaType;
    /**
     * Keys are adapter positions, not media ids.
     */
    private SelectionTracker<Long> selectionTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMediaFileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);

        binding.toolbar.setOnMenuItemClickListener(this);

        final Intent intent = getIntent();
        final FolderItem item = intent.getParcelableExtra("item");

        mediaType = MediaType.fromIntent(intent);
        // Count label format chosen by type; any type other than video, photo or audio keeps "%s
        // Files".
        String folderTypeText = "%s Files";
        if (mediaType == MediaType.VIDEO) {
            folderTypeText = "%s Videos";
        } else if (mediaType == MediaType.PHOTO) {
            folderTypeText = "%s Photos";
        } else if (mediaType == MediaType.AUDIO) {
            folderTypeText = "%s Audios";
        }
        badgeVisibility = mediaType == MediaType.VIDEO ? View.VISIBLE : View.GONE;

        currentDir = intent.getStringExtra("currentDir");

        // Video uses error_video and every other type uses error_image, both as the placeholder
        // and as the error image.
        placeholder = ContextCompat.getDrawable(this, mediaType == MediaType.VIDEO ? R.drawable.error_video : R.drawable.error_image);

        // Base URI to which each item's mediaId is appended in onBindItem.
        contentUri = MediaUris.getContentUri(mediaType);
        
        binding.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        viewModel = new ViewModelProvider(this).get(MediaFileViewModel.class);

        adapter = RecyclerAdapter.create(this, viewModel.items, R.layout.raw_item_media_file, this);

        binding.recyclerView.setAdapter(adapter);

        // The tracker must exist before updateSelectionTitle registers its observer and before any
        // row binding reads it.
        selectionTracker = RecyclerAdapter.createSelectionTracker(binding.recyclerView);

        updateSelectionTitle();

        viewModel.loadState.observe(this, this::updateLoadState);

        binding.lockButton.setOnClickListener(this::onLockButtonClick);

        // Without a folder item the screen shows a toast and finishes, and load is never called.
        if (item != null) {
            binding.folderName.setText(item.name);
            binding.countText.setText(String.format(folderTypeText, item.itemCount));
            Glide.with(this)
                    .load(item.coverUri)
                    .placeholder(placeholder)
                    .centerCrop()
                    .apply(RequestOptions.circleCropTransform())
                    .into(binding.folderCover);
            viewModel.load(mediaType, item.bucketId);
        } else {
            UiUtils.showToast(this, "Error, please try again later");
            finish();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Menu clicks before the adapter and tracker exist are ignored.
        if (adapter == null || selectionTracker == null) {
            return false;
        }
        if (menuItem.getItemId() == R.id.action_select_all) {
            // selection keys are the adapter positions 0 .. size - 1
            final ContiguousSet<Long> selectionRange =
                    ContiguousSet.create(Range.closedOpen(0L, (long) viewModel.items.size()), DiscreteDomain.longs());

            // For example, 7 items give keys 0 through 6, all marked selected.
            selectionTracker.setItemsSelected(selectionRange, true);
        } else if (menuItem.getItemId() == R.id.action_unselect_all) {
            selectionTracker.clearSelection();
        } else if (menuItem.getItemId() == R.id.action_lock) {
            // performClick routes through onLockButtonClick, so the menu item gets the same
            // animation and the same empty-selection check as the button.
            binding.lockButton.performClick();
        }
        return false;
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }
    private void updateSelectionTitle() {
        // The observer is added once in onCreate; until the first selection change the toolbar
        // keeps its own title.
        selectionTracker.addObserver(new SelectionTracker.SelectionObserver<Long>() {
            @Override
            public void onSelectionChanged() {
                // The title shows the number of selected keys. Four keys give "4 Selected".
                binding.toolbar.setTitle(
                        String.format("%s Selected", selectionTracker.getSelection().size()));
            }
        });
    }
    @Override
    public void onBindItem(View holder, MediaItem mediaFile, int position) {
        final RawItemMediaFileBinding viewHolder = RawItemMediaFileBinding.bind(holder);

        // Selection is looked up by position, so the activated state belongs to whichever item is
        // bound at that position.
        boolean isSelected = selectionTracker != null && selectionTracker.isSelected((long) position);
        viewHolder.container.setActivated(isSelected);

        viewHolder.videoIndicator.setVisibility(badgeVisibility);

        // The listener captures the position from bind time and toggles that key.
        holder.setOnClickListener(view -> toggleItemSelection(position, view));

        // The media id is appended to the type's content URI; mediaId 42 gives .../42 under that
        // base.
        final Uri uri = ContentUris.withAppendedId(contentUri, mediaFile.mediaId);

        Glide.with(this)
                .load(uri)
                .placeholder(placeholder)
                .error(placeholder)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(viewHolder.thumbnail);
    }
    private void toggleItemSelection(int position, View view) {
        // Each click flips the key: a selected position is deselected and any other position is
        // selected.
        if (selectionTracker.isSelected((long)position)) {
            selectionTracker.deselect((long)position);
        } else {
            selectionTracker.select((long)position);
        }
    }
    @Override
    public void onAction(ActionType importing, ActionResult newState) {
        // Only RELEASED ends the screen with RESULT_OK, and the action type argument is not
        // checked.
        if (newState == ActionResult.RELEASED) {
            setResult(RESULT_OK);
            finish();
        }
    }
    private void onLockButtonClick(View view) {
        ButtonAnimator.animateClick(view, 0.9f);
        lockSelected();
    }
    /**
     * With a selection, the adapter resolves the tracker's keys to items for the dialog; without
     * one, only a toast is shown.
     */
    private void lockSelected() {
        if (selectionTracker.hasSelection()) {
            ImportDialog.newInstance(adapter.getSelectedItems(selectionTracker), currentDir, mediaType)
                    .show(getSupportFragmentManager(), null);
        } else {
            UiUtils.showToast(this, "Please select at least one item");
        }
    }
    private void updateLoadState(LoadState state) {
        // The status text shows while loading, on error, and on success with no items; SUCCESS
        // with 12 items hides it.
        final boolean fileEmptyTextViewVisible = state == LoadState.LOADING
                || state == LoadState.ERROR
                || (state == LoadState.SUCCESS && viewModel.items.isEmpty());
        binding.statusText.setVisibility(fileEmptyTextViewVisible ? View.VISIBLE : View.GONE);
        // ERROR shows the error message, SUCCESS shows "No Items.", and any other state shows the
        // loading message.
        binding.statusText.setText(
                state == LoadState.ERROR
                        ? "Error while loading gallery list"
                        : state == LoadState.SUCCESS ? "No Items." : "Loading gallery..."
        );
        // The lock button is hidden while loading and shown on success; on ERROR it keeps its
        // previous visibility.
        if (state == LoadState.LOADING) {
            binding.lockButton.hide();
        } else if (state == LoadState.SUCCESS) {
            adapter.refresh();
            binding.lockButton.show();
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The tracker reads its saved keys back from the bundle before the base class restores the
        // views.
        if (selectionTracker != null) {
            selectionTracker.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The selected positions are written into outState so they survive recreation of the
        // activity.
        if (selectionTracker != null) {
            selectionTracker.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onBackPressed() {
        // While there is a selection, back clears it instead of leaving the screen.
        if (selectionTracker != null && selectionTracker.hasSelection()) {
            selectionTracker.clearSelection();
        } else {
            super.onBackPressed();
        }
    }
}
