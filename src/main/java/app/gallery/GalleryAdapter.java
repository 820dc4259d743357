package app.gallery;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.GalleryItemBinding;
import app.binding.ScrollTextBinding;
import app.vault.viewmodel.FileBrowserViewModel;

import model.FileItem;
import base.BaseViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.calculator.vault.utility.DialogHelper;
import com.calculator.vault.utility.PreferenceUtils;
import com.calculator.vault.utility.ThemeUtils;
import com.calculator.vault.utility.ViewAnimations;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import selection.SelectionTracker;

import res.ColorIds;
import res.IconRes;
import res.ResourceIds;

import callbacks.GalleryListener;
import callbacks.ShowcaseHost;

import media.MediaType;

import reactive.Disposable;
import collections.CollectionUtils;
import async.RxUtils;
import audio.AudioModel;

/**
 * Adapter over state.files in which each row's position is also its selection key. Selection mode
 * is stored in the view model's isBusy flag, not in the adapter, so anything reading that model
 * sees the same mode.
 */
public class GalleryAdapter extends RecyclerView.Adapter {



    private final AppCompatActivity activity;
    private final FileBrowserViewModel state;
    private final GalleryListener listener;
    private final int surfaceColor;
    private final int primaryColor;

    private final ShowcaseHost showCaseHost;
    private final int placeholderRes;
    private SelectionTracker selection;
    /**
     * Atomic so that getAndSet in bindItemView uses up the one-shot long-press hint exactly once,
     * even when set from another thread.
     */
    private final AtomicBoolean longPressPending;

    /**
     * Non-null while a delayed click callback is outstanding. Taps outside selection mode are
     * dropped until it is cleared.
     */
    private Disposable pendingClick;

    public GalleryAdapter(
            AppCompatActivity activity, FileBrowserViewModel state, GalleryListener listener) {
        this.state = state;
        this.activity = activity;
        this.listener = listener;
        this.primaryColor = ThemeUtils.getAccentColor(activity);
        this.surfaceColor =
                ThemeUtils.resolveThemeColor(activity, ColorIds.SURFACE);
        // The activity must also implement ShowcaseHost, or construction fails with a
        // ClassCastException.
        this.showCaseHost = (ShowcaseHost) activity;
        this.longPressPending = new AtomicBoolean(false);
        // Picked once here, so a theme change only shows up in a newly created adapter.
        this.placeholderRes =
                ThemeUtils.isDarkMode(activity)
                        ? IconRes.PLACEHOLDER_DARK
                        : IconRes.PLACEHOLDER_LIGHT;
    }

    public void setLongPressPending(boolean pending) {
        this.longPressPending.set(pending);
    }

    public void setSelection(SelectionTracker tracker) {
        this.selection = tracker;
    }

    public void refreshAll() {
        n(0, this.state.files.size());
    }

    /**
     * A second call while already in selection mode does nothing and does not notify the listener
     * again.
     */
    public void enterSelectionMode() {
        if (this.state.isBusy) return;
        this.state.isBusy = true;
        this.listener.setSelectionActive(true);
    }

    /**
     * Requires setSelection to have been called, since the tracker is cleared whenever selection
     * mode is on.
     */
    public void exitSelectionMode() {
        if (!this.state.isBusy) return;
        this.selection.clear();
        this.state.isBusy = false;
        l();
        this.listener.setSelectionActive(false);
    }

    public boolean isSelectionMode() {
        return this.state.isBusy;
    }

    /**
     * Selection keys are list positions held as Long.
     */
    private FileItem itemAt(Long id) {
        return (FileItem) this.state.files.get(
                (id == null) ? -1 : id.intValue()
        );
    }

    /**
     * Keys are turned back into items by position against the current list. If files change after
     * selecting, a key can point at a different item.
     */
    public List getSelectedItems() {
        return CollectionUtils.map(
                CollectionUtils.toList(this.selection.getSelection()),
                given0 -> this.itemAt((Long) given0));
    }

    @Override
    public int getItemCount() {
        return this.state.files.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // Grid layout uses view type 2 and list layout uses 3. onCreateViewHolder relies on these
        // values.
        return ((!this.state.isGrid) ? 3 : 2);
    }

    @Override
    public GalleryAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GalleryAdapter.ItemViewHolder holder;
        GalleryItemBinding binding = GalleryItemBinding.inflate(LayoutInflater.from(this.activity), parent, false);
        holder = this.new ItemViewHolder(binding);
        // 8 is View.GONE and 0 is View.VISIBLE, so the header shows only in list layout.
        holder.binding.headerView.setVisibility(((viewType == 2) ? 8 : 0));

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ItemViewHolder) holder, position);
    }


    public void bindItemView(GalleryAdapter.ItemViewHolder holder, int pos) {
        FileItem item = (FileItem) this.state.files.get(pos);
        // Leftover selection is not drawn once selection mode ends, and a missing tracker counts
        // as unselected.
        boolean isSelected = this.state.isBusy && this.selection != null && this.selection.isSelected((long) pos);
        holder.bindData(item);
        holder.binding.playIcon.setVisibility(((item.mediaType == MediaType.VIDEO) ? 0 : 8));

        // Folders get the theme-dependent placeholder. Other known types get their own icon, and
        // everything else gets IconRes.FILE.
        int placeholder = (item.isFolder ? this.placeholderRes :
                (item.mediaType == MediaType.VIDEO) ? IconRes.VIDEO :
                        (item.mediaType == MediaType.PHOTO) ? IconRes.PHOTO :
                                (item.mediaType == MediaType.AUDIO) ? IconRes.AUDIO :
                                        IconRes.FILE);

        // Only photo, video and audio thumbnails are loaded. Other files keep the static
        // placeholder.
        boolean loadThumbnail = MediaType.PHOTO == item.mediaType || MediaType.VIDEO == item.mediaType || MediaType.AUDIO == item.mediaType;

        holder.binding.thumbnail.setBackgroundDrawable(new ColorDrawable(item.isFolder ? this.primaryColor : this.surfaceColor));
        // Reset on every bind because a recycled holder may still have CENTER_CROP from an earlier
        // loaded image.
        holder.binding.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (loadThumbnail) {
            // Audio is requested through an AudioModel wrapper, while photo and video use the bare
            // path.
            RequestBuilder<Drawable> requestBuilder = Glide.with(this.activity).t((item.mediaType == MediaType.AUDIO) ? new AudioModel(item.path) : item.path).c0(placeholder).m(placeholder);
            requestBuilder.H0(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // On failure the placeholder stays centred and uncropped. Returning false lets
                    // Glide still apply its own failure handling.
                    holder.binding.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // A loaded thumbnail fills the cell by cropping. Returning false leaves
                    // display to Glide.
                    holder.binding.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    return false;
                }
            }).into(holder.binding.thumbnail);
        } else {
            holder.binding.thumbnail.setImageResource(placeholder);
        }


        holder.binding.selectedIndicator.setVisibility(isSelected ? 0 : 8);
        // The hint goes to the first non-folder item bound after setLongPressPending(true). The
        // stored preference is turned off so it is not requested again.
        if (!item.isFolder && this.longPressPending.getAndSet(false)) {
            this.showCaseHost.showShowcase(holder.itemView, "Long press", "Press & hold to start multiple selection", 300L);
            PreferenceUtils.putBoolean2("longPressShowCase", false);
        }
    }


    /**
     * The popup is dismissed first, even for views matching no action. Rename and details take the
     * item itself, and every other action takes a one-element list.
     */
    private void onMenuItemClicked(PopupWindow popup, FileItem item, View v) {
        popup.dismiss();
        List<FileItem> singleton = CollectionUtils.listOf(item);
        int id = v.getId();
        if (id == ResourceIds.actionShare) {
            this.listener.share(singleton);
        } else if (id == ResourceIds.actionRename) {
            this.listener.rename(item);
        } else if (id == ResourceIds.actionDelete) {
            this.listener.delete(singleton);
        } else if (id == ResourceIds.actionHide) {
            this.listener.hide(singleton);
        } else if (id == ResourceIds.actionMove) {
            this.listener.moveTo(singleton);
        } else if (id == ResourceIds.actionDetails) {
            DialogHelper.showDetailsDialog(this.activity, item);
        }
    }

    /**
     * A transparent background, outside touch and focus let a tap outside close the popup. The -20
     * offset pulls it 20 px up over the anchor.
     */
    private void showPopupMenu(View anchorView, FileItem item) {
        ScrollTextBinding binding = ScrollTextBinding.inflate(this.activity.getLayoutInflater());
        PopupWindow popup = new PopupWindow(this.activity);
        popup.setContentView(binding.getRootView());
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.showAsDropDown(anchorView, 0, -20);
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onMenuItemClicked(popup, item, view);
            }
        };

        // All six rows share one listener, and onMenuItemClicked tells them apart by view id.
        binding.detailThree.setOnClickListener(clickListener);
        binding.detailTwo.setOnClickListener(clickListener);
        binding.detailOne.setOnClickListener(clickListener);
        binding.titleText.setOnClickListener(clickListener);
        binding.footerText.setOnClickListener(clickListener);
        binding.subtitleText.setOnClickListener(clickListener);
    }

    /**
     * Keeps the bound item so click handlers act on what the recycled row currently shows.
     */
    public class ItemViewHolder extends BaseViewHolder {

        private FileItem item;
        public GalleryItemBinding binding;

        ItemViewHolder(GalleryItemBinding itemBinding) {
            super(itemBinding.getRootView());
            this.binding = itemBinding;
        }

        private void bindData(FileItem item) {
            this.item = item;
            binding.titleText.setText(item.name);
            binding.detailText.setText(item.subtitle);


            // Reassigned on every bind so the lambdas capture this bind's item, not one from an
            // earlier position.
            binding.moreButton.setOnClickListener(v -> onMoreClicked(item, v));
            binding.overflowButton.setOnClickListener(v -> onOverflowClicked(item, v));


            // Set for every item but visible only for folders.
            binding.countText.setText(String.format("(%s)", item.childCount));
            binding.countText.setVisibility(item.isFolder ? 0 : 8);

            // The badge is visible only in grid layout, and there only for folders and non-photo
            // files.
            boolean hideInfoBadge = item.isFolder || item.mediaType != MediaType.PHOTO;
            hideInfoBadge = hideInfoBadge && state.isGrid;
            binding.infoBadge.setVisibility(hideInfoBadge ? 0 : 8);
            binding.nameText.setText(item.name);

            itemView.setOnClickListener(v -> onItemClicked(v));
        }

        private void onMoreClicked(FileItem item, View anchor) {
            showPopupMenu(anchor, item);
        }

        private void onOverflowClicked(FileItem item, View anchor) {
            showPopupMenu(anchor, item);
        }

        private void onItemClicked(View v) {
            this.toggleSelection(this.k());
        }

        /**
         * Does nothing before the first bind. In selection mode a tap toggles the position.
         * Otherwise the listener is called after 200 ms, and taps in between are ignored.
         */
        public void toggleSelection(int pos) {
            if (this.item == null) return;

            if (state.isBusy) {
                if (selection.isSelected(pos)) {
                    selection.deselect((long) pos);
                } else {
                    selection.select((long) pos);
                }
            } else {
                // Ignore further clicks until the delayed callback has run
                if (GalleryAdapter.this.pendingClick != null) return;

                GalleryAdapter.this.pendingClick = RxUtils.postDelayed(
                        200L,
                        i -> onLongPressConfirmed(pos, (Boolean) i));
                 // Visual feedback starts at once, ahead of the delayed callback.
                 ViewAnimations.pulseScale(itemView, 0.95F);
            }
        }

        /**
         * Clearing pendingClick after notifying the listener lets the next tap through.
         */
        private void onLongPressConfirmed(int position, Boolean confirmed) {
            GalleryAdapter.this.listener.onItemLongPress(this.item, position);
            GalleryAdapter.this.pendingClick = null;
        }

    }


}
