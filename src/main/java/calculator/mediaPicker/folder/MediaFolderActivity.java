/*
 * Shows the device's media folders of one media type as a list and opens a chosen folder in
 * MediaFileActivity. onCreate reads the target directory and media type from the launching intent,
 * then precomputes the per-type label format, icon visibility and fallback image that onBindItem
 * reuses for every row. FolderViewModel loads the folders, and its state drives the status text
 * and adapter refresh. The result of the file picker is passed back to this activity's caller.
 */
package calculator.mediaPicker.folder;

import adapters.RecyclerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import base.BaseActivity;

import calculator.mediaPicker.file.MediaFileActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.calculator.vault.R;

import databinding.ActivityMediaFolderBinding;
import databinding.RawItemAlbumFolderBinding;

import folder.FolderItem;

import gallery.FolderViewModel;

import model.LoadState;
import model.MediaType;

public class MediaFolderActivity extends BaseActivity implements RecyclerAdapter.ItemBinder<FolderItem> {
    private ActivityMediaFolderBinding binding;
    private String currentDir;
    private MediaType mediaType;
    private String titleFormat;
    private int mediaVisibility;
    private int errorDrawable;
    private ActivityResultLauncher<Intent> launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMediaFolderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.setNavigationOnClickListener(this::onNavigateUp);
        currentDir = getIntent().getStringExtra("currentDir");
        mediaType = MediaType.fromIntent(getIntent());
        // Used as a format for the row count, so a video folder with itemCount 12 shows "12
        // Videos"; an unlisted type falls back to "Files".
        titleFormat = mediaType == MediaType.VIDEO ? "%s Videos" : mediaType == MediaType.PHOTO ? "%s Photos" : mediaType == MediaType.AUDIO ? "%s Audios" : "%s Files";
        // Computed once here so onBindItem does not repeat the type checks for each row. Only video
        // folders show the video icon.
        mediaVisibility = mediaType == MediaType.VIDEO ? View.VISIBLE : View.GONE;
        // Serves as both placeholder and error image in onBindItem, so rows without a cover still
        // show a type-matching image.
        errorDrawable = mediaType == MediaType.VIDEO ? R.drawable.error_video : R.drawable.error_image;
        FolderViewModel model = new ViewModelProvider(this).get(FolderViewModel.class);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads from model.folders and calls back into onBindItem for each row.
        RecyclerAdapter adapter = RecyclerAdapter.create(this, model.folders, R.layout.raw_item_album_folder, this);
        binding.recyclerView.setAdapter(adapter);
        model.state.observe(this, s -> onLoadStateChanged(model, adapter, s));
        model.load(mediaType);
        // Registered in onCreate because the launcher must exist before the activity is started;
        // openItem uses it later.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilePicked);
    }

    /**
     * Passes the folder, the current directory and the media type on, so the file screen works in
     * the same location and type as this list.
     */
    private void openItem(FolderItem item, View v) {
        Intent intent = new Intent(this, MediaFileActivity.class);
        intent.putExtra("item", item);
        intent.putExtra("currentDir", currentDir);
        mediaType.putInto(intent);
        launcher.launch(intent);
    }

    private void onNavigateUp(View v) {
        onBackPressed();
    }

    @Override
    public void onBindItem(View v, FolderItem item, int i) {
        // Rows are recycled, so every field and the click listener are reset on each bind;
        // otherwise a reused row could keep the previous folder's badge or target.
        RawItemAlbumFolderBinding holder = RawItemAlbumFolderBinding.bind(v);
        holder.name.setText(item.name);
        holder.count.setText(String.format(titleFormat, item.itemCount));
        // The badge is shown only for folders stored on the SD card.
        holder.badge.setVisibility(!item.onSdCard ? View.GONE : View.VISIBLE);
        holder.videoIcon.setVisibility(mediaVisibility);

        // Loads the cover cropped to a circle and fades it in over 200 ms.
        Glide
                .with(this)
                .load(item.coverUri)
                .placeholder(errorDrawable)
                .error(errorDrawable)
                .centerCrop()
                .apply(RequestOptions.circleCropTransform())
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(holder.thumbnail);
        holder.root.setOnClickListener(v1 -> openItem(item, v1));
    }

    private void onLoadStateChanged(FolderViewModel model, RecyclerAdapter adapter, LoadState state) {
        // The status text stays hidden after a successful load that returned folders, and is shown
        // while loading, on error, or when the load returned nothing.
        binding.statusText.setVisibility(state == LoadState.LOADING || state == LoadState.ERROR || (state == LoadState.SUCCESS && model.folders.isEmpty()) ? View.VISIBLE : View.GONE);
        // On success this text is only visible when the list is empty, so "No Items." is the only
        // success message needed.
        binding.statusText.setText(state == LoadState.ERROR ? "Error while loading gallery list" : state == LoadState.SUCCESS ? "No Items." : "Loading gallery...");
        if (state == LoadState.SUCCESS) adapter.refresh();
    }

    /**
     * The caller always gets the picker's result code, but this screen closes only on RESULT_OK,
     * so backing out of a folder returns to this list.
     */
    private void onFilePicked(ActivityResult result) {
        setResult(result.getResultCode());
        if (result.getResultCode() == RESULT_OK) finish();
    }
}
