/*
 * Lists the gallery folders of one media type and opens the chosen folder in MediaFileActivity.
 * onCreate reads the media type and target directory from its intent, builds an adapter over
 * GalleryViewModel.folders, and starts loading; the adapter calls onItemClick to bind each row.
 * Each opened folder is launched for a result, and a RESULT_OK from it is passed on and closes
 * this screen too. Finishing the screen also requests an interstitial ad.
 */
package com.calculator.vault.mediaPicker.folder;

import app.gallery.model.FolderItem;
import app.gallery.model.GalleryViewModel;

import ads.AdManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.calculator.vault.mediaPicker.file.MediaFileActivity;

import app.adapter.ItemAdapter;

import app.resources.DrawableIds;
import app.resources.LayoutIds;

import app.base.BaseActivity;

import app.binding.ImageTripleBinding;
import app.binding.ListScreenBinding;

import app.types.LoadState;
import app.types.MediaType;

public class MediaFolderActivity extends BaseActivity implements ItemAdapter.OnItemClickListener {


    private ListScreenBinding binding;


    /**
     * Per-type display settings, chosen once in onCreate and reused by every row bind.
     */
    private int placeholderRes;
    private int checkVisibility;
    private String titleFormat;

    private MediaType mediaType;
    private String currentDir;

    /**
     * Registered in onCreate; openFolder launches file screens through it.
     */
    private ActivityResultLauncher<Intent> pickerLauncher;

    /**
     * Forwards the folder, the target directory and the media type, which are the extras
     * MediaFileActivity reads in its onCreate.
     */
    private void openFolder(FolderItem item, View view) {
        Intent intent = new Intent(this, MediaFileActivity.class);
        intent.putExtra("item", item);
        intent.putExtra("currentDir", currentDir);
        mediaType.applyTo(intent);
        pickerLauncher.launch(intent);
    }

    private void onNavigateUp(View view) {
        onBackPressed();
    }

    /**
     * The title text shows while loading, on error, or after a successful load with no folders;
     * only SUCCESS refreshes the list.
     */
    private void renderState(GalleryViewModel galleryViewModel, ItemAdapter adapter, LoadState state) {
        binding.titleText.setVisibility(
                (state == LoadState.LOADING
                        || (state == LoadState.ERROR || (state == LoadState.SUCCESS && galleryViewModel.folders.isEmpty())))
                        ? View.VISIBLE : View.GONE
        );

        binding.titleText.setText(
                (state == LoadState.ERROR) ? "Error while loading gallery list" :
                        (state == LoadState.SUCCESS) ? "No Items." : "Loading gallery..."
        );

        if (state == LoadState.SUCCESS)
            adapter.refresh();
    }

    /**
     * Copies the file screen's result code; only RESULT_OK closes this screen, so backing out of a
     * folder returns to the list.
     */
    private void handlePickerResult(ActivityResult result) {
        setResult(result.getResultCode());
        if (result.getResultCode() == RESULT_OK) finish();
    }

    @Override
    public void finish() {
        super.finish();
        AdManager.showInterstitial(this, null);
    }


    @Override
    public void onItemClick(View view, Object obj, int position) {
        bindFolder(view, (FolderItem) obj, position);
    }

    /**
     * Fills one row; for example, 12 items with PHOTO gives '12 Photos'. labelTwo appears only for
     * folders on the SD card, and imageThree only for videos.
     */
    public void bindFolder(View view, FolderItem item, int index) {
        ImageTripleBinding binding = ImageTripleBinding.bind(view);
        binding.labelThree.setText(item.name);
        binding.labelOne.setText(String.format(titleFormat, item.itemCount));
        binding.labelTwo.setVisibility(item.onSdCard ? View.VISIBLE : View.GONE);
        binding.imageThree.setVisibility(checkVisibility);

        Glide.with(this)
                .load(item.coverUri)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .centerCrop()
                .apply(RequestOptions.circleCropTransform())
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(binding.imageTwo);

        // The listener captures this row's FolderItem, so a tap opens the folder bound here.
        binding.container.setOnClickListener(iView -> openFolder(item, iView));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ListScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener(this::onNavigateUp);
        currentDir = getIntent().getStringExtra("currentDir");
        mediaType = MediaType.fromIntent(getIntent());
        titleFormat = mediaType == MediaType.VIDEO
                ? "%s Videos"
                : mediaType == MediaType.PHOTO
                ? "%s Photos"
                : mediaType == MediaType.AUDIO ? "%s Audios" : "%s Files";
        checkVisibility = mediaType == MediaType.VIDEO ? View.VISIBLE : View.GONE;
        placeholderRes = mediaType == MediaType.VIDEO ? DrawableIds.videoPlaceholder : DrawableIds.mediaPlaceholder;


        GalleryViewModel galleryViewModel = new ViewModelProvider(this).get(GalleryViewModel.class);
        binding.itemList.setLayoutManager(new LinearLayoutManager(this));

        // The adapter is local and reaches renderState only through the observer lambda below.
        ItemAdapter adapter = ItemAdapter.create(this, galleryViewModel.folders, LayoutIds.mediaFolderItem, this);
        binding.itemList.setAdapter(adapter);
        galleryViewModel.status.observe(this, s -> renderState(galleryViewModel, adapter, s));

        galleryViewModel.loadFolders(mediaType);

        // registerForActivityResult has to be called before the activity is started, which is why
        // it happens in onCreate.
        pickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handlePickerResult);
        AdManager.loadBanner(this, this, binding.frameContainer);
    }


}
