/*
 * Full-screen viewer that pages through the photos among the vault's media, with share, rotate, a
 * timed or shuffled slideshow, and a menu to delete, unlock or show details. onCreate watches
 * MediaRepository's media list, filters it to photos and hands each result to onImagesLoaded,
 * which rebuilds the ViewPager2. Pages report the photo shown through onCurrentMediaChanged, and
 * that reference is what share, rotate and the menu act on. An OverlayController built in
 * setupWindow shows and hides the top bar; image taps toggle it and fullscreen changes start or
 * stop it. The slideshow is an Rx interval that only turns pages while the window has focus, and
 * an interstitial loaded after a delay is shown from finish.
 */
package calculator.activity;

import base.BaseActivity;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Transformations;
import androidx.transition.TransitionManager;
import androidx.viewpager2.widget.ViewPager2;

import adapter.ImagePagerAdapter;

import ads.AdManager;

import calculator.other.LeakHelper;
import calculator.utility.ButtonAnimator;
import calculator.utility.DialogUtils;
import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.common.collect.Lists;

import deletion.DeleteDialog;

import export.ExportDialog;

import listener.ActionListener;
import listener.FileActionListener;
import listener.MediaPageListener;
import listener.PermissionCallback;
import listener.WindowListener;

import dialog.RestoreDialog;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import action.ActionResult;
import action.ActionType;

import model.MediaType;
import model.VaultFile;

import manager.MediaRepository;

import overlay.OverlayController;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import rx.RxUtils;

import databinding.ViewImageBinding;

public class ViewImageActivity extends BaseActivity implements MediaPageListener,
        WindowListener,
        ActionListener,
        FileActionListener,
        View.OnClickListener {

    private ViewImageBinding binding;
    private ImagePagerAdapter pagerAdapter;
    private Disposable slideshowDisposable;
    private OverlayController overlayController;
    /**
     * Kept current by onWindowFocusChanged; while false, slideshow ticks are skipped, so a dialog
     * or menu on top pauses paging without stopping the timer.
     */
    private boolean windowFocused;
    /**
     * Null until a page reports in, and share, rotate and the menu do nothing while it is null.
     */
    private MediaPageListener.MediaItemRef currentMedia;
    /**
     * Held so that setupPager can unregister it before registering the callback for a new list.
     */
    private ViewPager2.OnPageChangeCallback pageCallback;
    /**
     * Blends startColor into endColor for the drag-to-dismiss background in onDragProgress; both
     * colors are set in setupWindow.
     */
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private int startColor;
    private int endColor;
    /**
     * Null until the delayed load delivers an ad through setInterstitial.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setWindowAnimations(R.style.FadeAnimationStyle);
        super.onCreate(savedInstanceState);
        binding = ViewImageBinding.inflate(getLayoutInflater());
        // Runs before the content view is set and creates overlayController, which the tap,
        // fullscreen and back handlers rely on; its translucent status flag lets content draw
        // under the status bar, which is why the top bar gets a top margin of the status bar
        // height.
        setupWindow();
        ((ConstraintLayout.LayoutParams) binding.topBar.getLayoutParams()
        ).topMargin = UiUtils.getStatusBarHeight(this);
        setContentView(binding.getRoot());
        binding.ivBack.setOnClickListener(this::onBackClicked);

        // =================== LOAD PHOTOS, STARTING AT THE INTENT'S POSITION ==================

        int initialPosition = getIntent().getIntExtra("position", 0);
        // The intent's position indexes all media, videos included, so it is converted to an index
        // in the photo-only list; for all = [video, photoA, photoB] and position 2, the filtered
        // list has 2 items at that step, giving 1 (photoB). A position on a non-photo lands on the
        // last photo before it. The AtomicInteger lets the mapping lambda write a value that the
        // observer lambda later reads.
        AtomicInteger actualInitialPosition = new AtomicInteger();
        // The mapping runs again each time the repository's list changes, so onImagesLoaded may be
        // called many times during one visit.
        Transformations.map(MediaRepository.getAllMedia(), (all) -> {
            List<VaultFile> filtered = Lists.newArrayList();
            int position = 0;
            for (VaultFile item : all) {
                if (item.type == MediaType.PHOTO) {
                    filtered.add(item);
                }
                if (initialPosition == position) {
                    actualInitialPosition.set(filtered.size() - 1);
                }
                position++;
            }
            return filtered;
        }).observe(this, (items) -> onImagesLoaded(actualInitialPosition, items));

        // ====================== CLICK LISTENERS ====================
        binding.ivShare.setOnClickListener(this);
        binding.ivPlay.setOnClickListener(this);
        binding.ivShuffle.setOnClickListener(this);
        binding.ivPause.setOnClickListener(this);
        binding.ivRotate.setOnClickListener(this);
        binding.ivMore.setOnClickListener(this);

        // Binding the delayed load to the activity's destruction keeps a late timer from loading
        // an ad for a closed viewer.
        LeakHelper.releaseOnDestroy(this, RxUtils.delay(15_000, this::loadInterstitialAd));
    }

    // ======================================================
    // UI CALLBACKS
    // ======================================================

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onImagesLoaded(AtomicInteger actualInitialPosition, List<VaultFile> items) {
        // A list that becomes empty closes the viewer, for example after its last photo is
        // deleted.
        if (items.isEmpty()) {
            UiUtils.showToast(this, "No images available");
            finish();
        } else {
            // A later list keeps the photo in front where it is still listed.
            int kept = currentMedia == null ? -1 : Lists.transform(items, item -> item.path).indexOf(currentMedia.getItem().path);
            // With current path p and a new list [x, p], kept is 1; if p is gone, the position
            // worked out in onCreate is used.
            setupPager(items, kept >= 0 ? kept : actualInitialPosition.get());
        }
    }

    private void loadInterstitialAd(Boolean rewardGranted) {
        // The loaded ad arrives later through setInterstitial and is only shown when finish is
        // called.
        AdManager.loadInterstitial(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", this::setInterstitial);
    }

    private void setInterstitial(InterstitialAd ad) {
        interstitialAd = ad;
    }

    @Override
    protected void onDestroy() {
        // Disposing the interval stops ticks from reaching pager views that are being torn down.
        stopSlideshow();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Any loaded interstitial appears as the viewer closes, while it is still alive, and not
        // when the screen is only rebuilt.
        AdManager.showInterstitial(this, interstitialAd);
    }


    // ======================================================
    // VIEW PAGER
    // ======================================================

    private void setupPager(List<VaultFile> items, int startIndex) {
        // A later list replaces the earlier list's page callback, so one callback is registered.
        if (pageCallback != null) binding.viewPager.unregisterOnPageChangeCallback(pageCallback);
        // Each list gets a fresh adapter rather than an update of the old one.
        pagerAdapter = new ImagePagerAdapter(this, items);
        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.registerOnPageChangeCallback(pageCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The title tracks the selected page by name.
                binding.tvTitle.setText(items.get(position).name);
                // Stores the photo's index in all media back into the intent, as onCreate reads it.
                getIntent().putExtra("position", MediaRepository.getAllMedia().getValue().indexOf(items.get(position)));
            }
        });
        // No smooth scroll here, so opening on a far photo does not animate past the photos before
        // it.
        binding.viewPager.setCurrentItem(startIndex, false);
    }


    // ======================================================
    // MEDIA ITEM LISTENER
    // ======================================================

    @Override
    public void onCurrentMediaChanged(MediaPageListener.MediaItemRef mediaItemRef) {
        currentMedia = mediaItemRef;
    }

    // ======================================================
    // DELETE FLOW
    // ======================================================

    private void confirmDelete(List<String> paths) {
        // Only a true value from the confirm callback opens DeleteDialog; any other answer does
        // nothing.
        DialogUtils.showConfirmDialog(this, "Are you sure you want to delete photo?", true,
                (Boolean customTextField) -> deleteConfirmed(paths, customTextField)
        );
    }

    private void deleteConfirmed(
            List<String> paths, Boolean customTextField
    ) {
        if (customTextField) {
            DeleteDialog.newInstance(paths, true).show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onAction(ActionType action, ActionResult finalState) {
        // The viewer closes, with RESULT_OK for the caller, only when a delete or export reaches
        // RELEASED; all other actions and states leave it open.
        if ((action == ActionType.DELETE || action == ActionType.EXPORT) && finalState == ActionResult.RELEASED) {
            setResult(RESULT_OK);
            finish();
        }
    }

    // ======================================================
    // ⋮ MENU
    // ======================================================

    private void showMenu(View anchor) {
        // The item is captured when the menu opens, so every menu choice acts on that photo even
        // if the slideshow turns the page meanwhile.
        VaultFile item = currentMedia == null ? null : currentMedia.getItem();
        if (item == null) return;

        PopupMenu popup = new PopupMenu(this, anchor);
        Menu menu = popup.getMenu();

        MenuItem delete = menu.add("Delete");
        MenuItem unlock = menu.add("Unlock");
        MenuItem details = menu.add("Details");
        // Each handler returns true, marking the click as consumed.
        unlock.setOnMenuItemClickListener((i) -> unlockPhoto(item, i));

        delete.setOnMenuItemClickListener((i) -> deletePhoto(item, i));
        details.setOnMenuItemClickListener(
                (i) -> showDetails(item, i));

        popup.show();
    }

    private boolean unlockPhoto(VaultFile item, MenuItem i) {
        RestoreDialog.newInstance(Lists.newArrayList(new VaultFile[]{item})).show(getSupportFragmentManager(), null);
        return true;
    }


    private boolean deletePhoto(VaultFile item, MenuItem i) {
        // The slideshow is stopped first so the pages do not move while the user confirms the
        // delete.
        stopSlideshow();
        confirmDelete(Lists.newArrayList(new String[]{item.path}));
        return true;
    }

    private boolean showDetails(VaultFile item, MenuItem i) {
        DialogUtils.showDetails(this, item);
        return true;
    }

    // ======================================================
    // CLICK HANDLING
    // ======================================================

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivShare) {
            VaultFile item = currentMedia == null ? null : currentMedia.getItem();
            if (item == null) return;
            UiUtils.shareFiles(
                    this,
                    Lists.newArrayList(new VaultFile[]{item}));
        } else if (id == R.id.ivPlay) {
            // Play and shuffle both act as stop while a slideshow is running, so a second tap ends
            // it instead of restarting it.
            if (isSlideshowRunning()) {
                stopSlideshow();
                return;
            }
            startSlideshow(false);
        } else if (id == R.id.ivShuffle) {
            if (isSlideshowRunning()) {
                stopSlideshow();
                return;
            }
            startSlideshow(true);
        } else if (id == R.id.ivPause) {
            stopSlideshow();
        } else if (id == R.id.ivRotate) {
            if (currentMedia != null) {
                currentMedia.rotate();
            }
        } else if (id == R.id.ivMore) {
            showMenu(view);
        }
    }

    // ======================================================
    // CONTROLS VISIBILITY
    // ======================================================

    @Override
    public void onFullscreenChanged(boolean fullscreen) {
        if (fullscreen) {
            overlayController.stop();
        } else {
            overlayController.start();
        }
    }


    // ======================================================
    // SLIDESHOW
    // ======================================================

    private boolean isSlideshowRunning() {
        // Running means a subscription exists and has not been disposed; before the first start
        // the field is null.
        return slideshowDisposable != null && !slideshowDisposable.isDisposed();
    }

    private void startSlideshow(boolean shuffleMode) {
        // Any running slideshow is disposed first, so there is only ever one interval.
        stopSlideshow();

        // The interval is in seconds, taken from the "interval" preference with a default of 2,
        // plus 1 in shuffle mode: with the default, play turns pages every 2 s and shuffle every 3
        // s.
        int interval = PrefUtils.getInt("interval", 2)
                + (shuffleMode ? 1 : 0);

        // The first tick comes one interval after start; ticks are handed to the main thread,
        // where the pager is changed, and doFinally shows the controls again when the subscription
        // is disposed.
        slideshowDisposable = Observable.interval(
                        interval, TimeUnit.SECONDS
                ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(
                        (disposable) -> hideControls(disposable)
                )
                .doFinally(() -> showControls())
                .subscribe(
                        (tick) -> advanceSlide(shuffleMode, tick)
                );
    }

    private void hideControls(Disposable disposable) {
        // Swaps play and shuffle for pause, with the visibility change animated across the top
        // bar.
        TransitionManager.beginDelayedTransition(binding.topBar);
        binding.ivShuffle.setVisibility(View.GONE);
        binding.ivPlay.setVisibility(View.GONE);
        binding.ivPause.setVisibility(View.VISIBLE);
    }

    private void showControls() {
        TransitionManager.beginDelayedTransition(binding.topBar);
        binding.ivShuffle.setVisibility(View.VISIBLE);
        binding.ivPlay.setVisibility(View.VISIBLE);
        binding.ivPause.setVisibility(View.GONE);
    }


    private void advanceSlide(boolean shuffleMode, Long tick) {
        if (!windowFocused) return;
        int count = pagerAdapter.getItemCount();
        // Play wraps around: with 5 photos and page 4 showing, next is (4+1)%5 = 0. Shuffle picks
        // any index, the current one included.
        int next = shuffleMode
                ? new Random().nextInt(count)
                : (binding.viewPager.getCurrentItem() + 1) % count;
        // A wrap back to 0 jumps without scrolling instead of sliding back over every photo;
        // shuffle moves always scroll.
        binding.viewPager.setCurrentItem(
                next,
                shuffleMode || next != 0
        );
    }

    private void stopSlideshow() {
        // Disposing the subscription triggers its doFinally, which brings back play and shuffle.
        RxUtils.dispose(slideshowDisposable);
    }

    // ======================================================
    // WINDOW / UI LISTENERS
    // ======================================================

    @Override
    public void onImageTap() {
        // A single tap shows or hides the top bar through the overlay controller.
        overlayController.toggle();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        windowFocused = hasFocus;
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onDragProgress(float slideOffset) {
        // The drag can report before the binding is set, and offsets above 1 are ignored.
        if (binding == null) return;
        if (slideOffset > 1.0f) return;
        // The offset runs from 0, the semi-transparent black start color with a fully shown bar,
        // to 1, transparent with the bar hidden; at 0.5 both the color and the bar's alpha are
        // halfway.
        UiUtils.setBackgroundColor(
                this,
                (Integer) argbEvaluator.evaluate(
                        slideOffset,
                        startColor,
                        endColor
                )
        );
        binding.topBar.setAlpha(1.0f - slideOffset);
    }

    // ======================================================
    // WINDOW / FULLSCREEN
    // ======================================================

    private void setupWindow() {
        Window window = getWindow();

        // The translucent status and navigation flags are only set from KitKat on.
        if (UiUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            );
        }
        // From Android P on, the window is also allowed to draw into the display cutout on the
        // short edges.
        if (UiUtils.isSdkAtLeast(Build.VERSION_CODES.P)) {
            window.getAttributes()
                    .layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams
                            .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        endColor = Color.TRANSPARENT;
        startColor = Color.parseColor("#77000000");
        UiUtils.setStatusBarColor(this, "#77000000");
        UiUtils.setNavigationBarColor(this, "#77000000");
        // The controller's callback passes its visibility to setFullscreen, which animates the top
        // bar in or out.
        overlayController = new OverlayController(
                this, 3, 1,
                (Boolean isVisible) -> setFullscreen(isVisible)
        );
        overlayController.start();
    }

    private void setFullscreen(boolean visible) {
        if (binding == null) return;
        if (visible) {
            ButtonAnimator.animateIn(binding.topBar);
        } else {
            ButtonAnimator.animateOut(binding.topBar);
        }
    }

    @Override
    public void onBackPressed() {
        // The overlay controller is stopped before leaving, if it is still running.
        if (overlayController != null) {
            if (!overlayController.isStopped()) {
                overlayController.stop();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onFileAction(String folderPath, List items) {
        // Exporting writes to external storage, so the export dialog only opens once that
        // permission is granted.
        requestPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        ExportDialog.newInstance(folderPath, items)
                                .show(getSupportFragmentManager(), null);
                    }
                }
        );
    }
}
