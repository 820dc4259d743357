/*
 * Lists audio tracks in a checkbox list, lets the user pick tracks and filter them with a search
 * bar, and passes the picked ones to an import dialog along with the target directory from the
 * intent. onCreate ties the adapter to viewModel.items and observes loadState and filteredItems.
 * Selection lives in viewModel.selectedItems, keyed by each item's path. Both the select-all menu
 * and the row checkboxes edit that map and then refresh the count text. Search is a two-state mode
 * held in searchMode: openSearch and closeSearch flip it and fade the search bar, and text edits
 * reach viewModel.searchQuery only while it is set.
 */
package calculator.mediaPicker.audio;

import base.BaseActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import calculator.utility.UiUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.calculator.vault.R;

import listener.ActionListener;

import action.ActionResult;
import action.ActionType;

import model.LoadState;
import model.MediaType;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import media.MediaItem;

import adapters.RecyclerAdapter;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import viewmodel.AudioViewModel;

import databinding.ActivityAudioPhotoBinding;
import databinding.RawImportAudioListBinding;

import dialog.ImportDialog;

public class AudioPhotoActivity extends BaseActivity
        implements Toolbar.OnMenuItemClickListener, RecyclerAdapter.ItemBinder<MediaItem>, ActionListener, TextWatcher {

    private ActivityAudioPhotoBinding binding;
    private Uri albumArtUri;
    private AudioViewModel viewModel;
    /**
     * Target directory handed to ImportDialog, read from the "currentDir" intent extra; it is null
     * when the extra is absent.
     */
    private String currentDir;
    private RecyclerAdapter<MediaItem> adapter;

    /**
     * True while the search bar is open; getAndSet in openSearch and closeSearch makes each
     * transition run once even when triggered twice.
     */
    private final AtomicBoolean searchMode = new AtomicBoolean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAudioPhotoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        binding.toolbar.setOnMenuItemClickListener(this);

        currentDir = getIntent().getStringExtra("currentDir");

        viewModel = new ViewModelProvider(this).get(AudioViewModel.class);
        // album art thumbnails are looked up by album id under this URI
        albumArtUri = Uri.parse("content://media/external/audio/albumart");
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts on viewModel.items, and filtered results are later handed to it
        // through updateItems; this activity is also the binder, so every row is filled by
        // onBindItem.
        adapter = RecyclerAdapter.create(this, viewModel.items, R.layout.raw_import_audio_list, this);
        binding.recyclerView.setAdapter(adapter);
        // Load state drives the status text, the audio count and the header thumbnail in
        // updateLoadState.
        viewModel.loadState.observe(this, this::updateLoadState);
        binding.searchInput.addTextChangedListener(this);
        binding.closeSearchButton.setOnClickListener(this::onSearchButtonClick);
        viewModel.filteredItems.observe(this, this::updateItems);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        final int menuItemId = menuItem.getItemId();
        // Lock opens the import dialog with a list built from the selected map's values; with
        // nothing selected it only shows a toast.
        if (menuItemId == R.id.item_Lock) {
            if (viewModel.selectedItems.size() > 0) {
                ImportDialog
                        .newInstance(
                                Lists.newArrayList(viewModel.selectedItems.values()),
                                currentDir,
                                MediaType.AUDIO)
                        .show(getSupportFragmentManager(), null);
            } else {
                UiUtils.showToast(this, "Please select at least one item");
            }
        } else if (menuItemId == R.id.item_select_all) {
            // Select all works as a toggle decided by comparing sizes. For example, 5 items with 2
            // selected puts all 5 under their paths, and pressing again with 5 of 5 selected
            // clears the map.
            final boolean areAllChecked = viewModel.items.size() == viewModel.selectedItems.size();
            if (areAllChecked) {
                viewModel.selectedItems.clear();
            } else {
                for (MediaItem audio : viewModel.items) {
                    viewModel.selectedItems.put(audio.path , audio);
                }
            }
            // Rows are rebound so every checkbox reflects the new map, then the count text is
            // updated.
            adapter.refresh();
            updateSelectionCount();
        } else if (menuItemId == R.id.action_search) {
            openSearch();
        }
        // Returning false reports the menu click as not consumed.
        return false;
    }
    @Override
    public void onBindItem(View holder, MediaItem audio, int position) {
        final RawImportAudioListBinding viewHolder = RawImportAudioListBinding.bind(holder);
        viewHolder.title.setText(audio.fileName);
        viewHolder.subtitle.setText(audio.label);

        // A row is checked when its path is a key in selectedItems.
        boolean checked = viewModel.selectedItems.get(audio.path)
                != null;
        // The old listener is detached before setChecked so that rebinding a recycled row does not
        // fire toggleSelection and flip that item's selection.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(checked);
        viewHolder.checkBox.setOnCheckedChangeListener((v, isChecked) -> toggleSelection(audio, v, isChecked));
        // Tapping anywhere on the row flips the checkbox, which fires the checkbox listener, so
        // both taps go through toggleSelection.
        viewHolder.container.setOnClickListener(v -> toggleRowChecked(viewHolder, v));

        // The album id is appended as the last path segment of the album art URI; albumId 12 gives
        // .../albumart/12.
        final Uri uri = ContentUris.withAppendedId(albumArtUri, audio.albumId);

        // The audio drawable shows while loading and when no art can be loaded for that id.
        Glide.with(this)
                .load(uri)
                .placeholder(R.drawable.audio)
                .error(R.drawable.audio)
                .centerCrop()
                .into(viewHolder.thumbnail);
    }
    @Override
    public void onAction(ActionType importing, ActionResult newState) {
        // Only RELEASED ends the screen, and the action type argument is not checked.
        if (newState == ActionResult.RELEASED) {
            setResult(RESULT_OK);
            finish();
        }
    }
    private void toggleSelection(MediaItem audio, CompoundButton v, boolean isChecked) {
        // remove returns the previous value, so a null result means the item was not selected and
        // it is added. The isChecked flag is not consulted; the map alone decides the toggle.
        if (viewModel.selectedItems.remove(audio.path)
                == null) {
            viewModel.selectedItems.put(audio.path , audio);
        }
        updateSelectionCount();
    }
    private static void toggleRowChecked(RawImportAudioListBinding holder, View view) {
        holder.checkBox.setChecked(!holder.checkBox.isChecked());
    }
    @Override
    public void onBackPressed() {
        // Back closes an open search first and leaves the screen only when search is already
        // closed.
        if (searchMode.get()) {
            closeSearch();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
    @Override
    public void afterTextChanged(Editable editable) {
        // Edits made outside search mode are not forwarded to the query.
        if (searchMode.get()) {
            viewModel.searchQuery.setValue(editable.toString());
        }
    }
    private void updateItems(List<MediaItem> list) {
        adapter.setItems(list);
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private void onSearchButtonClick(View view) {
        if (searchMode.get()) {
            closeSearch();
        }

    }

    private void closeSearch() {
        // getAndSet returns the old value, so closing an already closed search does nothing.
        if (!searchMode.getAndSet(false)) {
            return;
        }
        // searchMode is already false here, so this direct reset is the query's last change until
        // search reopens.
        viewModel.searchQuery.setValue("");
        final ObjectAnimator animator = ObjectAnimator.ofFloat(binding.searchLayout, View.ALPHA, 1f, 0f);
        animator.setDuration(250);
        // The bar is set GONE only after the 250 ms fade ends, so it stays in the layout while
        // fading.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                binding.searchLayout.setVisibility(View.GONE);
            }
        });
        animator.start();

        binding.searchInput.clearFocus();

        UiUtils.hideKeyboard(this, binding.searchInput);
    }

    private void openSearch() {
        // Opening an already open search does nothing.
        if (searchMode.getAndSet(true)) {
            return;
        }

        // The bar is made visible before the fade-in so the alpha change from 0 to 1 can be seen.
        binding.searchLayout.setVisibility(View.VISIBLE);

        final ObjectAnimator animator = ObjectAnimator.ofFloat(binding.searchLayout, View.ALPHA, 0f, 1f);
        animator.setDuration(250);
        animator.start();

        binding.searchInput.requestFocus();

        UiUtils.showKeyboard(this, binding.searchInput);
    }
    private void updateSelectionCount() {
        binding.selectedCountText.setText(String.format("%s item(s) selected", viewModel.selectedItems.size()));
    }
    private void updateLoadState(LoadState state) {
        // The status text hides only when the list has items and the state is neither LOADING nor
        // ERROR; SUCCESS with 0 items shows "No Audios.".
        final boolean allAudioLoaded =
                !viewModel.items.isEmpty() && state != LoadState.LOADING && state != LoadState.ERROR;
        binding.statusText.setVisibility(allAudioLoaded ? View.GONE : View.VISIBLE);
        String stateText;
        if (state == LoadState.LOADING) {
            stateText = "Loading Audio...";
        } else if (state == LoadState.ERROR) {
            stateText = "Error";
        } else {
            stateText = "No Audios.";
        }
        binding.statusText.setText(stateText);
        // The count uses items.size() in every state, so during loading it shows whatever the list
        // holds at that moment.
        binding.audioCountText.setText(String.format("%s Audio(s)", viewModel.items.size()));
        if (state == LoadState.SUCCESS) {
            adapter.refresh();
            // The early return on an empty list means getLast only receives a non-empty list, and
            // the header keeps its current image.
            if (viewModel.items.size() <= 0) {
                return;
            }
            // The header shows the album art of the last item in the list.
            final MediaItem audio = Iterables.getLast(viewModel.items);
            loadThumbnail(audio);
        }
    }

    private void loadThumbnail(MediaItem audio) {
        final Uri uri = ContentUris.withAppendedId(albumArtUri, audio.albumId);

        // Unlike the row thumbnails, the header has no placeholder, is cropped to a circle and
        // cross-fades over 200 ms.
        Glide.with(this)
                .load(uri)
                .error(R.drawable.audio)
                .centerCrop()
                .apply(RequestOptions.circleCropTransform())
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(binding.headerImage);
    }
}
