/*
 * Shows the view model's files as grid or list rows, loads thumbnails through ImageLoader and
 * handles taps in two ways. Outside selection mode a tap is delayed 200 ms and then reported to
 * the FileItemListener. In selection mode a tap toggles the row in the SelectionTracker, and a
 * long press always selects. Each row's more and overflow buttons open a popup whose actions go to
 * the FileMenuListener with just that item. The host activity must implement three listener
 * interfaces, and setSelectionTracker must run before any long press or getSelectedItems.
 */
package adapters;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import databinding.GalleryItemBinding;
import databinding.PopupFileMenuBinding;
import viewmodel.VaultViewModel;

import model.VaultFile;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import calculator.utility.ButtonAnimator;
import calculator.utility.DialogUtils;
import calculator.utility.PrefUtils;
import calculator.utility.ThemeUtils;

import com.calculator.vault.R;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import selection.SelectionTracker;

import listener.FileItemListener;
import listener.FileMenuListener;
import listener.SelectionModeListener;
import listener.ShowcaseListener;

import model.MediaType;

import io.reactivex.rxjava3.disposables.Disposable;
import rx.RxUtils;
import artwork.AudioArtwork;
import imaging.ImageLoader;

/**
 * Adapter over state.files in which each row's position is also its selection key. Selection mode
 * is stored in the view model's selectionMode flag, not in the adapter, so anything reading that model
 * sees the same mode.
 */
public class FileAdapter extends RecyclerView.Adapter {



    /**
     * Used to inflate views, start image loads and show the details dialog.
     */
    private final AppCompatActivity activity;
    /**
     * Shared view model. Its files list and its isGrid and selectionMode flags drive every bind
     * and every click.
     */
    private final VaultViewModel state;
    /**
     * Gets the popup's share, rename, delete, hide and move actions, each for the single tapped
     * item.
     */
    private final FileMenuListener listener;
    /**
     * The activity itself, told about taps made outside selection mode.
     */
    private final FileItemListener itemListener;
    /**
     * The activity itself, told each time selection mode turns on or off.
     */
    private final SelectionModeListener selectionListener;
    /**
     * Thumbnail background for non-folder items, resolved from the theme once in the constructor.
     */
    private final int surfaceColor;
    /**
     * Thumbnail background for folders, resolved the same way.
     */
    private final int primaryColor;

    /**
     * The activity itself. It shows the one-time long-press hint anchored on a row.
     */
    private final ShowcaseListener showCaseHost;
    private final int placeholderRes;
    /**
     * Null until setSelectionTracker runs. bindItemView treats null as nothing selected, but the
     * long-press handler, getSelectedItems and taps in selection mode use it directly.
     */
    private SelectionTracker<Long> selection;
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

    /**
     * Works out the colours, casts and placeholder once. Nothing here reads the file list, which
     * is read only at bind time.
     */
    public FileAdapter(
            AppCompatActivity activity, VaultViewModel state, FileMenuListener listener) {
        this.state = state;
        this.activity = activity;
        this.listener = listener;
        this.primaryColor = ThemeUtils.getAttrColor(activity, R.attr.colorPrimary);
        this.surfaceColor =
                ThemeUtils.getAttrColor(activity, R.attr.colorSurface);
        // The activity must also implement ShowcaseListener, FileItemListener and
        // SelectionModeListener, or construction fails with a ClassCastException.
        this.showCaseHost = (ShowcaseListener) activity;
        this.itemListener = (FileItemListener) activity;
        this.selectionListener = (SelectionModeListener) activity;
        this.longPressPending = new AtomicBoolean(false);
        // Picked once here, so a theme change only shows up in a newly created adapter.
        this.placeholderRes =
                ThemeUtils.isDarkMode(activity)
                        ? R.drawable.folder_dark
                        : R.drawable.folder_light;
    }

    /**
     * Only arms or disarms the hint. No row is redrawn, so the hint shows at the next bind of a
     * non-folder row, for example when that row scrolls in or the data is refreshed.
     */
    public void setShowLongPressHint(boolean pending) {
        this.longPressPending.set(pending);
    }

    /**
     * Replaces the tracker without redrawing rows, so indicators change only at each row's next
     * bind.
     */
    public void setSelectionTracker(SelectionTracker<Long> tracker) {
        this.selection = tracker;
    }

    /**
     * Rebinds every row after the layout mode flips, so bindData re-evaluates the grid-only info
     * badge and each row's view type is requested again.
     */
    public void onLayoutModeChanged() {
        notifyItemRangeChanged(0, this.state.files.size());
    }

    /**
     * A second call while already in selection mode does nothing and does not notify the listener
     * again.
     */
    public void enterSelectionMode() {
        if (this.state.selectionMode) return;
        // Only the flag changes here. No row is rebound, so indicators appear as rows are next
        // bound.
        this.state.selectionMode = true;
        this.selectionListener.onSelectionModeChanged(true);
    }

    /**
     * Requires setSelectionTracker to have been called, since the tracker is cleared whenever
     * selection mode is on.
     */
    public void clearSelection() {
        if (!this.state.selectionMode) return;
        // Every key is deselected first, and then the flag is dropped.
        this.selection.clearSelection();
        this.state.selectionMode = false;
        // A full rebind hides every indicator, since bindItemView now sees selectionMode as false.
        notifyDataSetChanged();
        // The listener is told last, after both the tracker and the flag have been reset.
        this.selectionListener.onSelectionModeChanged(false);
    }

    public boolean isInSelectionMode() {
        return this.state.selectionMode;
    }

    /**
     * Selection keys are list positions held as Long.
     */
    private VaultFile itemAt(Long id) {
        // A key of 3L gives the file at position 3. A null key becomes index -1, which List.get
        // rejects with an IndexOutOfBoundsException.
        return this.state.files.get(
                (id == null) ? -1 : id.intValue()
        );
    }

    /**
     * Keys are turned back into items by position against the current list. If files change after
     * selecting, a key can point at a different item.
     */
    public List<VaultFile> getSelectedItems() {
        // The selection is copied into a list, mapped lazily through itemAt, and the mapped view
        // is copied again. The returned list is therefore a standalone snapshot in the order the
        // tracker yields its keys, so keys 2 then 0 give files[2] then files[0].
        return Lists.newArrayList(Lists.transform(
                Lists.newArrayList(this.selection.getSelection()),
                key -> this.itemAt(key)));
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
    public FileAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FileAdapter.ItemViewHolder holder;
        // Both view types inflate the same layout. Only the header's visibility differs between
        // them.
        GalleryItemBinding binding = GalleryItemBinding.inflate(LayoutInflater.from(this.activity), parent, false);
        // ItemViewHolder is an inner class, so each holder reaches this adapter's state, tracker
        // and listeners.
        holder = this.new ItemViewHolder(binding);
        // The header shows only in list layout.
        holder.binding.headerView.setVisibility(((viewType == 2) ? View.GONE : View.VISIBLE));

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
        bindItemView((ItemViewHolder) holder, position);
    }


    /**
     * Each call sets every per-item view property, to shown or to hidden, because a recycled
     * holder may still show an earlier item.
     */
    public void bindItemView(FileAdapter.ItemViewHolder holder, int pos) {
        VaultFile item = this.state.files.get(pos);
        // Leftover selection is not drawn once selection mode ends, and a missing tracker counts
        // as unselected.
        boolean isSelected = this.state.selectionMode && this.selection != null && this.selection.isSelected((long) pos);
        holder.bindData(item);
        // The play overlay is cleared on non-video rows for the same recycling reason.
        holder.binding.playIcon.setVisibility(((item.type == MediaType.VIDEO) ? View.VISIBLE : View.GONE));

        // Folders get the theme-dependent placeholder. Other known types get their own icon, and
        // everything else gets R.drawable.file_placeholder.
        int placeholder = (item.isFolder ? this.placeholderRes :
                (item.type == MediaType.VIDEO) ? R.drawable.video_placeholder :
                        (item.type == MediaType.PHOTO) ? R.drawable.photo_placeholder :
                                (item.type == MediaType.AUDIO) ? R.drawable.audio_placeholder :
                                        R.drawable.file_placeholder);

        // Only photo, video and audio thumbnails are loaded. Other files keep the static
        // placeholder.
        boolean loadThumbnail = MediaType.PHOTO == item.type || MediaType.VIDEO == item.type || MediaType.AUDIO == item.type;

        // Folders sit on the primary colour and files on the surface colour. It is set on every
        // bind, so a recycled cell never keeps the other colour.
        holder.binding.thumbnail.setBackgroundDrawable(new ColorDrawable(item.isFolder ? this.primaryColor : this.surfaceColor));
        // Reset on every bind because a recycled holder may still have CENTER_CROP from an earlier
        // loaded image.
        holder.binding.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The load decision uses only the type. A folder typed PHOTO, VIDEO or AUDIO still
        // requests a thumbnail, but its placeholder is the folder icon because isFolder is tested
        // first.
        if (loadThumbnail) {
            // Audio is requested through an AudioArtwork wrapper, while photo and video use the bare
            // path.
            RequestBuilder<Drawable> requestBuilder = ImageLoader.with(this.activity).load((item.type == MediaType.AUDIO) ? new AudioArtwork(item.path) : item.path).placeholder(placeholder).error(placeholder);
            requestBuilder.listener(new RequestListener<Drawable>() {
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
            // Other files get the placeholder set directly, with no image request.
            holder.binding.thumbnail.setImageResource(placeholder);
        }


        // Driven by isSelected above, so it is hidden whenever selection mode is off.
        holder.binding.selectedIndicator.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        // The hint goes to the first non-folder item bound after setShowLongPressHint(true). The
        // stored preference is turned off so it is not requested again.
        if (!item.isFolder && this.longPressPending.getAndSet(false)) {
            // Anchored on this row's view. The texts and 300L are passed to the host as they are.
            this.showCaseHost.showShowcase(holder.itemView, "Long press", "Press & hold to start multiple selection", 300L);
            PrefUtils.putBoolean("longPressShowCase", false);
        }
    }


    /**
     * The popup is dismissed first, even for views matching no action. Rename and details take the
     * item itself, and every other action takes a one-element list.
     */
    private void onMenuItemClicked(PopupWindow popup, VaultFile item, View v) {
        popup.dismiss();
        List<VaultFile> singleton = Lists.newArrayList(item);
        int id = v.getId();
        if (id == R.id.action_share) {
            this.listener.shareFiles(singleton);
        } else if (id == R.id.action_rename) {
            this.listener.showRenameDialog(item);
        } else if (id == R.id.action_delete) {
            this.listener.deleteFiles(singleton);
        } else if (id == R.id.action_hide) {
            // The hide row is wired to restoreFiles.
            this.listener.restoreFiles(singleton);
        } else if (id == R.id.action_move) {
            this.listener.moveFiles(singleton);
        } else if (id == R.id.action_details) {
            // Details is the only action handled here directly rather than through the listener.
            DialogUtils.showDetails(this.activity, item);
        }
    }

    /**
     * A transparent background, outside touch and focus let a tap outside close the popup. The -20
     * offset pulls it 20 px up over the anchor.
     */
    private void showPopupMenu(View anchorView, VaultFile item) {
        // A new binding and popup are built on every tap. Nothing is kept, so each popup lives
        // only until it is dismissed.
        PopupFileMenuBinding binding = PopupFileMenuBinding.inflate(this.activity.getLayoutInflater());
        PopupWindow popup = new PopupWindow(this.activity);
        popup.setContentView(binding.getRoot());
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.showAsDropDown(anchorView, 0, -20);
        // The listener captures this popup and item, so whichever row is tapped dismisses this
        // popup and acts on the item the menu was opened for.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onMenuItemClicked(popup, item, view);
            }
        };

        // All six rows share one listener, and onMenuItemClicked tells them apart by view id.
        binding.actionShare.setOnClickListener(clickListener);
        binding.actionRename.setOnClickListener(clickListener);
        binding.actionDelete.setOnClickListener(clickListener);
        binding.actionHide.setOnClickListener(clickListener);
        binding.actionMove.setOnClickListener(clickListener);
        binding.actionDetails.setOnClickListener(clickListener);
    }

    /**
     * Keeps the bound item so click handlers act on what the recycled row currently shows.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Null until the first bindData. toggleSelection uses that to ignore taps on a holder that
         * is not yet bound.
         */
        private VaultFile item;
        /**
         * Public so the adapter's create and bind code can reach the row's views.
         */
        public GalleryItemBinding binding;

        ItemViewHolder(GalleryItemBinding itemBinding) {
            super(itemBinding.getRoot());
            this.binding = itemBinding;
        }

        private void bindData(VaultFile item) {
            this.item = item;
            // titleText and detailText take the item's name and subtitle. nameText below takes the
            // name as well.
            binding.titleText.setText(item.name);
            binding.detailText.setText(item.subtitle);


            // Reassigned on every bind so the lambdas capture this bind's item, not one from an
            // earlier position.
            binding.moreButton.setOnClickListener(v -> onMoreClicked(item, v));
            binding.overflowButton.setOnClickListener(v -> onOverflowClicked(item, v));


            // Set for every item but visible only for folders.
            binding.countText.setText(String.format("(%s)", item.childCount));
            binding.countText.setVisibility(item.isFolder ? View.VISIBLE : View.GONE);

            // The badge is visible only in grid layout, and there only for folders and non-photo
            // files.
            boolean showInfoBadge = item.isFolder || item.type != MediaType.PHOTO;
            showInfoBadge = showInfoBadge && state.isGrid;
            binding.infoBadge.setVisibility(showInfoBadge ? View.VISIBLE : View.GONE);
            binding.nameText.setText(item.name);

            // Clicks pass the live adapter position, so they follow the row when items shift. That
            // position is -1 (RecyclerView.NO_POSITION) if the row was removed but not yet
            // rebound.
            itemView.setOnClickListener(v -> onItemClicked(v));
            // A long press selects the row, which starts selection mode (as the long-press hint
            // says).
            itemView.setOnLongClickListener(v -> {
                // Returning true consumes the long press, so no click follows it.
                selection.select((long) getBindingAdapterPosition());
                return true;
            });
        }

        /**
         * The more and overflow buttons behave the same. Each one anchors the popup on the button
         * that was tapped.
         */
        private void onMoreClicked(VaultFile item, View anchor) {
            showPopupMenu(anchor, item);
        }

        private void onOverflowClicked(VaultFile item, View anchor) {
            showPopupMenu(anchor, item);
        }

        private void onItemClicked(View v) {
            this.toggleSelection(this.getBindingAdapterPosition());
        }

        /**
         * Does nothing before the first bind. In selection mode a tap toggles the position.
         * Otherwise the listener is called after 200 ms, and taps in between are ignored.
         */
        public void toggleSelection(int pos) {
            if (this.item == null) return;

            if (state.selectionMode) {
                // For example, tapping position 3 twice in selection mode selects key 3L and then
                // deselects it.
                if (selection.isSelected((long) pos)) {
                    selection.deselect((long) pos);
                } else {
                    selection.select((long) pos);
                }
            } else {
                // Ignore further clicks until the delayed callback has run
                if (FileAdapter.this.pendingClick != null) return;

                // pendingClick belongs to the adapter, not the holder, so one pending tap blocks
                // every row. For example, tapping row 2 at 0 ms and row 5 at 100 ms reports only
                // row 2, about 200 ms after the first tap. The position is fixed at tap time.
                FileAdapter.this.pendingClick = RxUtils.delay(
                        200L,
                        ignored -> onDelayedClick(pos));
                 // Visual feedback starts at once, ahead of the delayed callback.
                 ButtonAnimator.animateClick(itemView, 0.95F);
            }
        }

        /**
         * Clearing pendingClick after notifying the listener lets the next tap through.
         */
        private void onDelayedClick(int position) {
            // The listener gets the holder's currently bound item and the position captured at tap
            // time.
            FileAdapter.this.itemListener.onItemClick(this.item, position);
            FileAdapter.this.pendingClick = null;
        }

    }


}
