/*
 * Lets the user pick audio files from a list held by a view model and hands the picked ones to an
 * import dialog for the folder given in the intent. The view model supplies the song list, its
 * load status and search results. The selection lives in the view model's cache keyed by file
 * path, so check boxes, select-all and import all read and write the same map. A search bar fades
 * in and out, and while it is shown each text change is sent to the view model as a query. When an
 * action reports RELEASED, the activity returns OK and closes, then shows an interstitial ad.
 */
package com.calculator.vault.mediaPicker.audio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ContentUris;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.calculator.vault.utility.PreferenceUtils;
import com.calculator.vault.utility.CommonUtils;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import app.vault.viewmodel.AudioSearchViewModel;
import app.importer.ImportFragment;
import media.MediaItem;
import app.binding.CheckBoxItemBinding;
import app.binding.SearchBarBinding;
import ads.AdManager;
import listeners.ActionListener;
import model.ActionResult;
import model.ActionType;
import model.LoadState;
import model.MediaType;
import res.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioPhotoActivity extends base.BaseActivity implements Toolbar.OnMenuItemClickListener, adapters.SimpleAdapter.Binder, ActionListener, TextWatcher {
    private Uri albumArtUri;
    private String currentDir;
    private adapters.SimpleAdapter adapter;
    private SearchBarBinding binding;
    private AudioSearchViewModel viewModel;
    /**
     * True while the search bar is shown. Because show and hide both use getAndSet, a repeated
     * call does nothing.
     */
    private final AtomicBoolean searching = new AtomicBoolean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SearchBarBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        binding.toolbar.setOnMenuItemClickListener(this);
        currentDir = getIntent().getStringExtra("currentDir");
        viewModel = new ViewModelProvider(this).get(AudioSearchViewModel.class);
        // Base URI for album art; each item's album id is appended to it.
        albumArtUri = Uri.parse("content://media/external/audio/albumart");
        binding.resultsList.setLayoutManager(new LinearLayoutManager(this));
        // Rows use the item_audio layout and are bound through onBind on this activity.
        adapter = adapters.SimpleAdapter.create(this, viewModel.songs, R.layout.item_audio, this);
        binding.resultsList.setAdapter(adapter);
        viewModel.status.observe(this, (s) -> updateListState((LoadState) s));
        binding.searchInput.addTextChangedListener(this);
        binding.iconFirst.setOnClickListener(this::onSearchClick);
        // Search results replace the adapter's items through submitItems.
        viewModel.searchResult.observe(this, (s) -> submitItems((List<MediaItem>) s));
    }


    @Override
    public void onActionResult(ActionType type, ActionResult result) {
        // Only a RELEASED result closes the screen; any other result is ignored.
        if (result == ActionResult.RELEASED) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBind(View view, Object data, int position) {
        bindItem(view, (MediaItem) data, position);
    }

    Drawable getPlaceholderDrawable() {
        final int resId = PreferenceUtils.getBoolean("isNightMode", false) ?
                R.drawable.placeholder_night : R.drawable.placeholder_day;
        return ContextCompat.getDrawable(this, resId);
    }

    public void bindItem(View itemView, final MediaItem item, int position) {
        CheckBoxItemBinding row = CheckBoxItemBinding.bind(itemView);
        row.subtitleText.setText(item.fileName);
        row.titleText.setText(item.label);
        // A row is checked when its path is in the selection cache, so a recycled row shows the
        // right state.
        final boolean checked = viewModel.cache.get(item.path) != null;
        // The listener is cleared before setChecked, so restoring a recycled row's state does not
        // fire toggleSelection and flip the selection.
        row.checkBox.setOnCheckedChangeListener(null);
        row.checkBox.setChecked(checked);
        row.checkBox.setOnCheckedChangeListener((b, c) -> toggleSelection(item, b, c));
        // A tap anywhere on the row flips the box, which then fires the check listener.
        row.container.setOnClickListener(v -> onItemCheckClick(row, v));
        // The album id is appended as the ID.
        Uri uri = ContentUris.withAppendedId(albumArtUri, item.albumId);
        final Drawable placeholder = getPlaceholderDrawable();
        Glide.with(this).load(uri).placeholder(placeholder).error(placeholder).centerCrop().into(row.icon);
    }

    private static void onItemCheckClick(CheckBoxItemBinding row, View view) {
        row.checkBox.setChecked(!row.checkBox.isChecked());
    }

    private void toggleSelection(MediaItem item, CompoundButton button, boolean checked) {
        // Toggles by path alone. The remove returns the old entry, and the item is added only when
        // there was none; the checked flag is not read.
        MediaItem old = viewModel.cache.remove(item.path);
        if (old == null) {
            viewModel.cache.put(item.path, item);
        }
        updateSelectionCount();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search bar before it leaves the screen.
        if (searching.get()) {
            hideSearchBar();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Queries are sent only while the search bar is open.
        if (searching.get()) {
            viewModel.queryRelay.accept(editable.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence d, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence d, int i, int i1, int i2) {
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private void updateListState(LoadState state) {
        // The title doubles as a status line. It is shown when the list is empty, loading or
        // failed, and hidden otherwise; for example, SUCCESS with no songs shows "No Audios.".
        if (viewModel.songs.isEmpty() || state == LoadState.LOADING || state == LoadState.ERROR) {
            binding.titleText.setVisibility(View.VISIBLE);
        } else {
            binding.titleText.setVisibility(View.GONE);
        }
        binding.titleText.setText(state == LoadState.LOADING ? "Loading Audio..." :
                state == LoadState.ERROR ? "Error" : "No Audios.");
        String stats = String.format("%s Audio(s)", viewModel.songs.size());
        binding.footerText.setText(stats);
        if (state == LoadState.SUCCESS) {
            adapter.notifyDataSetChanged();
            // Header art comes from the last song, and only after a successful load with at least
            // one song.
            if (viewModel.songs.size() <= 0) return;
            MediaItem cover = Iterables.getLast(viewModel.songs);
            loadAlbumArt(cover);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_select_all) {
            // Select-all works as a toggle. When the cache size equals the list size, for example
            // 12 of 12, it clears the cache; otherwise every song is put by path, and a path
            // already present is simply overwritten.
            if (viewModel.songs.size() == viewModel.cache.size()) {
                viewModel.cache.clear();
            } else {
                for (MediaItem c : viewModel.songs) {
                    viewModel.cache.put(c.path, c);
                }
            }
            adapter.notifyDataSetChanged();
            updateSelectionCount();
        } else if (id == R.id.action_search) {
            showSearchBar();
        } else if (id == R.id.action_import) {
            // The import dialog gets a new list of the selected items, the target folder and the
            // AUDIO type.
            if (viewModel.cache.size() > 0) {
                List<MediaItem> toAdd = Lists.newArrayList(viewModel.cache.values());
                ImportFragment.newInstance(toAdd, currentDir,
                        MediaType.AUDIO).show(getSupportFragmentManager(), null);
            } else {
                CommonUtils.showToast(this, "Please select at least one item");
            }
        }
        // Returning false reports the click as not consumed.
        return false;
    }

    private void onSearchClick(View view) {
        if (searching.get()) {
            hideSearchBar();
        }
    }

    private void hideSearchBar() {
        // getAndSet returns the old flag, so a bar that is already hidden is left alone. Otherwise
        // an empty query is sent before the fade-out.
        if (!searching.getAndSet(false)) return;
        viewModel.queryRelay.accept("");
        ObjectAnimator animator = ObjectAnimator.ofFloat(binding.container, View.ALPHA, 1f, 0f);
        animator.setDuration(250);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility becomes GONE only after the 250 ms fade ends, so the fade can be
                // seen.
                binding.container.setVisibility(View.GONE);
            }
        });
        animator.start();
        binding.searchInput.clearFocus();
        CommonUtils.hideKeyboard(this, binding.searchInput);
    }

    private void showSearchBar() {
        if (searching.getAndSet(true)) return;
        // The bar is made visible before the fade from 0 to 1 starts.
        binding.container.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(binding.container, View.ALPHA, 0f, 1f);
        animator.setDuration(250);
        animator.start();
        binding.searchInput.requestFocus();
        CommonUtils.showKeyboard(this, binding.searchInput);
    }

    private void updateSelectionCount() {
        String text = String.format("%s item(s) selected", viewModel.cache.size());
        binding.subtitleText.setText(text);
    }

    private void submitItems(List<MediaItem> items) {
        adapter.setItems(items);
    }

    private void loadAlbumArt(MediaItem item) {
        Uri uri = ContentUris.withAppendedId(albumArtUri, item.albumId);
        final Drawable placeholder = getPlaceholderDrawable();
        // Unlike the row icons, the header art shows the placeholder only on error, not while
        // loading. It is circle-cropped and fades in over 200 ms.
        Glide.with(this).load(uri).error(placeholder).centerCrop().apply(RequestOptions.circleCropTransform())
                .transition(DrawableTransitionOptions.withCrossFade(200)).into(binding.iconThird);
    }

    @Override
    public void finish() {
        // Import completion goes through finish, as do the other closes, so the interstitial
        // follows each one.
        super.finish();
        AdManager.showInterstitial(this, null);
    }
}
