/*
 * Shows the repository's photos in a ViewPager2 with fading chrome, a timed slideshow and
 * per-photo actions. onCreate inflates PagerBinding and observes MediaRepository.getAll(). Each
 * emission is filtered to photos by filterPhotos, and onPhotosLoaded builds the pager.
 * ImageViewerListener callbacks supply the current holder, which share, overflow-menu and action
 * clicks work on, and report taps, slide offsets and system-UI changes that drive
 * SystemUiController and the status-bar colour. The slideshow is an Rx interval kept in
 * slideshowDisposable; its subscribe and dispose hooks swap the visible controls, and it advances
 * only while the window has focus.
 */
package com.calculator.vault.activity;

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

import ads.AdManager;

import app.binding.PagerBinding;
import app.gallery.MediaPagerAdapter;
import app.restore.RestoreFragment;

import rx.RxUtils;

import entity.FileItem;

import com.calculator.vault.utility.CommonUtils;
import com.calculator.vault.utility.DialogHelper;
import com.calculator.vault.utility.PreferenceUtils;
import com.calculator.vault.utility.ViewAnimations;
import com.google.common.collect.Lists;

import deletion.DeleteDialogFragment;

import dialogs.StoragePathDialog;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import res.R;

import base.BaseActivity;

import listener.ActionListener;
import listener.ImageViewerListener;
import listener.PermissionCallback;
import listener.SelectionListener;

import systemui.SystemUiController;

import repository.MediaRepository;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import types.ActionResult;
import types.ActionType;
import types.MediaType;

public class ViewImageActivity extends BaseActivity implements ImageViewerListener,
    ActionListener, SelectionListener, View.OnClickListener {

  /**
   * Blends overlayColor toward fadeEndColor in onSlideOffset.
   */
  private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
  private PagerBinding binding;
  private MediaPagerAdapter pagerAdapter;
  private SystemUiController systemUiController;

  /**
   * Non-null and not disposed exactly while a slideshow runs; isSlideshowRunning checks both.
   */
  private Disposable slideshowDisposable;
  /**
   * Item source for share, overflow menu and action clicks, each of which does nothing while this
   * is null.
   */
  private ImageViewerListener.ImageHolder currentHolder;

  private int overlayColor;
  private int fadeEndColor;

  /**
   * Updated by onWindowFocusChanged and read by advanceSlide to skip ticks while another window
   * has focus.
   */
  private boolean windowFocused;

  /**
   * The callback is registered before the jump, so the selection of startIndex also sets the
   * title. The jump is not animated, and each selection writes the page back into the intent's
   * position extra.
   */
  private void setupPager(final List photos, final int startIndex) {
    pagerAdapter = new MediaPagerAdapter(this, photos);
    binding.pager.setAdapter(pagerAdapter);
    binding.pager.registerOnPageChangeCallback(
        new ViewPager2.OnPageChangeCallback() {
          @Override
          public void onPageSelected(int position) {
            final FileItem item = (FileItem) photos.get(position);
            binding.titleText.setText(item.name);
            getIntent().putExtra("position", position);
          }
        }
    );
    binding.pager.setCurrentItem(startIndex, false);
  }
  /**
   * Runs after the binding is inflated and before setContentView. setContentVisible is handed to
   * SystemUiController to fade the content layout when system UI toggles.
   */
  private void setupWindow() {
    final Window window = getWindow();
    if (CommonUtils.isSdkVersion(Build.VERSION_CODES.KITKAT)) {
      window.addFlags(
              WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
              | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
      );
    }
    if (CommonUtils.isSdkAtLeast(Build.VERSION_CODES.P)) {
      window.getAttributes().layoutInDisplayCutoutMode =
              WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
    fadeEndColor = Color.TRANSPARENT;
    overlayColor = Color.parseColor("#77000000");
    CommonUtils.setStatusBarColorFromHex(this, "#77000000");
    CommonUtils.setNavigationBarColorFromHex(this, "#77000000");
    systemUiController = new SystemUiController(
            this,
            3,
            1, this::setContentVisible
    );
    systemUiController.show();
  }
  private boolean isSlideshowRunning() {
    return slideshowDisposable != null &&
            !slideshowDisposable.isDisposed();
  }
  private void onBackClicked(final View v) {
    onBackPressed();
  }
  /**
   * Returns only the PHOTO items and writes into fileIndex the list index of the last photo at or
   * before position. For items [photo, video, photo], position 1 gives fileIndex 0 and position 2
   * gives 1. With no photo at or before position, fileIndex becomes -1.
   */
  private static List filterPhotos(
          final int position,
          final AtomicInteger fileIndex,
          final List items) {
    final List photos = Lists.newArrayList();
    int currentIndex = 0;
    for (final FileItem item : (List<FileItem>) items) {
      if (item.type == MediaType.PHOTO) {
        photos.add(item);
      }
      if (position == currentIndex) {
        fileIndex.set(photos.size() - 1);
      }
      currentIndex++;
    }
    return photos;
  }
  /**
   * An empty photo list shows a toast and closes the viewer; otherwise the pager is rebuilt from
   * this emission.
   */
  private void onPhotosLoaded(
          final AtomicInteger fileIndex,
          final List photos) {
    if (photos.isEmpty()) {
      CommonUtils.showToast(this, "No images available");
      finish();
    } else {
      setupPager(photos, fileIndex.get());
    }
  }
  private void onDeleteConfirmed(final List paths, final Boolean confirmed) {
    if (confirmed) {
      DeleteDialogFragment.newInstance(paths, true)
          .show(getSupportFragmentManager(), null);
    }
  }
  private boolean onUnlockClicked(final FileItem item, final MenuItem menuItem) {
    final StoragePathDialog dialog =
        StoragePathDialog.newInstance(Lists.newArrayList(item));
    dialog.show(getSupportFragmentManager(), null);
    return true;
  }
  /**
   * The slideshow is stopped first so the pager does not advance while the delete confirmation is
   * open.
   */
  private boolean onDeleteMenuClicked(final FileItem item, final MenuItem menuItem) {
    stopSlideshow();
    final List paths = Lists.newArrayList(item.path);
    confirmDelete(paths);
    return true;
  }
  private boolean onDetailsClicked(final FileItem item, final MenuItem menuItem) {
    DialogHelper.showDetailsDialog(this, item);
    return true;
  }
  /**
   * Shown while a slideshow runs: iconThree replaces iconSeven and iconFour. hideControls restores
   * them when the interval is disposed.
   */
  private void showControls(final Disposable disposable) {
    TransitionManager.beginDelayedTransition(binding.contentLayout);
    binding.iconSeven.setVisibility(View.GONE);
    binding.iconFour.setVisibility(View.GONE);
    binding.iconThree.setVisibility(View.VISIBLE);
  }
  private void hideControls() {
    TransitionManager.beginDelayedTransition(binding.contentLayout);
    binding.iconSeven.setVisibility(View.VISIBLE);
    binding.iconFour.setVisibility(View.VISIBLE);
    binding.iconThree.setVisibility(View.GONE);
  }
  /**
   * Sequential mode wraps at the end. With 5 pages on index 4, next is (4 + 1) % 5 = 0, and that
   * jump is not animated. Shuffle picks any index, possibly the current one, and always animates.
   */
  private void advanceSlide(final boolean shuffle, final Long dummy) {
    if (!windowFocused) {
      return;
    }
    final int count = pagerAdapter.getCount();
    final int next;
    if (shuffle) {
      next = new Random().nextInt(count);
    } else {
      next = (binding.pager.getCurrentItem() + 1) % count;
    }
    binding.pager.setCurrentItem(next, shuffle || next != 0);
  }
  private void confirmDelete(final List paths) {
    DialogHelper.showDeleteDialog(this, "Are you sure you want to delete photo?", true,
            confirmed -> onDeleteConfirmed(paths, (Boolean) confirmed));
  }
  private void showOverflowMenu(final View v) {
    final FileItem item = currentHolder == null ? null : currentHolder.getItem();
    if (item == null) {
      return;
    }
    final PopupMenu menu = new PopupMenu(this, v);
    final Menu menuRaw = menu.getMenu();
    final MenuItem delete = menuRaw.add("Delete");
    final MenuItem unlock = menuRaw.add("Unlock");
    final MenuItem details = menuRaw.add("Details");
    unlock.setOnMenuItemClickListener(menuItem -> onUnlockClicked(item, menuItem));
    delete.setOnMenuItemClickListener(menuItem -> onDeleteMenuClicked(item, menuItem));
    details.setOnMenuItemClickListener(menuItem -> onDetailsClicked(item, menuItem));
    menu.show();
  }
  /**
   * The default interval is 2 seconds; shuffle adds one, giving 3. Observable.interval uses the
   * delay both as the first wait and as the period.
   */
  private void startSlideshow(final boolean random) {
    stopSlideshow();
    final int intervalValue = PreferenceUtils.getInt("interval", 2);
    final long delay = (random ? 1 : 0) + intervalValue;
    // Ticks are produced off the main thread and delivered on it, so advanceSlide and the control
    // swaps touch views on the main thread.
    slideshowDisposable =
            Observable.interval(delay, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(d -> showControls(d))
                    .doOnDispose(this::hideControls)
                    .subscribe(d -> advanceSlide(random, d));
  }
  private void stopSlideshow() {
    RxUtils.dispose(slideshowDisposable);
  }
  /**
   * Does nothing until the binding exists.
   */
  private void setContentVisible(final boolean show) {
    if (binding == null) {
      return;
    }
    if (show) {
      ViewAnimations.fadeIn(binding.contentLayout);
    } else {
      ViewAnimations.fadeOut(binding.contentLayout);
    }
  }
  @Override
  public void onExportResult(
          final ActionType type,
          final ActionResult result) {
    // Only a RELEASED result of a delete or export closes the viewer with RESULT_OK. Other results
    // leave it open.
    final boolean exported = type == ActionType.DELETE || type == ActionType.EXPORT;
    if (exported && result == ActionResult.RELEASED) {
      setResult(RESULT_OK);
      finish();
    }
  }
  @Override
  public void exportWithPermission(final String dest, final List list) {
    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
      @Override
      public void onPermissionGranted() {
        RestoreFragment.newInstance(dest, list)
            .show(getSupportFragmentManager(), null);
      }
    });
  }
  @Override
  public void onSlideOffset(final float slideOffset) {
    // Offsets above 1 are ignored. At 0.25 the status bar is a quarter of the way from
    // overlayColor to transparent, and the content is at 75% alpha.
    if (binding == null || slideOffset > 1.0f) {
      return;
    }
    CommonUtils.setStatusBarColor(this, (Integer) colorEvaluator.evaluate(slideOffset, overlayColor, fadeEndColor));
    binding.contentLayout.setAlpha(1.0f - slideOffset);
  }
  @Override
  public void onTap() {
    systemUiController.toggle();
  }
  @Override
  public void setCurrentHolder(final ImageViewerListener.ImageHolder holder) {
    currentHolder = holder;
  }
  @Override
  public void onSystemUiHidden(boolean hidden) {
    if (hidden) {
      systemUiController.hide();
    } else {
      systemUiController.show();
    }
  }
  @Override
  public void finish() {
    super.finish();
    // Shown as the viewer closes, while it is still alive, and not when it is only rebuilt.
    AdManager.showInterstitial(this, null);
  }
  @Override
  public void onBackPressed() {
    // Hides system UI if it is showing, then performs the normal back handling.
    if (systemUiController != null && !systemUiController.isHidden()) {
      systemUiController.hide();
    }
    super.onBackPressed();
  }
  @Override
  public void onClick(View view) {
    final int buttonId = view.getId();
    if (buttonId == R.id.share_button) {
      final FileItem item = currentHolder == null ? null : currentHolder.getItem();
      if (item == null) {
        return;
      }
      CommonUtils.shareFiles(this, Lists.newArrayList(item));
    } else if (buttonId == R.id.slideshow_button) {
      // Each slideshow button starts its mode only when nothing runs; otherwise it stops whichever
      // slideshow is running.
      if (!isSlideshowRunning()) {
        startSlideshow(false);
      } else {
        stopSlideshow();
      }
    } else if (buttonId == R.id.shuffle_button) {
      if (!isSlideshowRunning()) {
        startSlideshow(true);
      } else {
        stopSlideshow();
      }
    } else if (buttonId == R.id.stop_button) {
      stopSlideshow();
    } else if (buttonId == R.id.action_button) {
      final ImageViewerListener.ImageHolder holder = currentHolder;
      if (holder != null) {
        holder.onActionClicked();
      }
    } else if (buttonId == R.id.more_button) {
      showOverflowMenu(view);
    }
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window animations are set before super.onCreate so they apply to this window from the start.
    getWindow().setWindowAnimations(R.style.WindowAnimationFadeInOut);
    super.onCreate(savedInstanceState);
    binding = PagerBinding.inflate(getLayoutInflater());
    setupWindow();
    final ConstraintLayout.LayoutParams params =
        (ConstraintLayout.LayoutParams) binding.contentLayout.getLayoutParams();
    // The content layout is pushed below the status bar, because setupWindow lets the window draw
    // under it.
    params.topMargin = CommonUtils.getStatusBarHeightSafe(this);
    setContentView(binding.getRoot());
    binding.iconOne.setOnClickListener(this::onBackClicked);
    final int startIndex = getIntent().getIntExtra("position", 0);
    final AtomicInteger fileIndex = new AtomicInteger();
    Transformations
        .map(
            MediaRepository.getAll(),
            items -> filterPhotos(startIndex, fileIndex, (List) items)
        ).observe(
                this,
                photos -> onPhotosLoaded(fileIndex, (List) photos)
                );
    binding.iconSix.setOnClickListener(this);
    binding.iconFour.setOnClickListener(this);
    binding.iconSeven.setOnClickListener(this);
    binding.iconThree.setOnClickListener(this);
    binding.iconFive.setOnClickListener(this);
    binding.iconTwo.setOnClickListener(this);
  }
  @Override
  protected void onDestroy() {
    // Disposes the interval so slideshow ticks stop with the activity.
    stopSlideshow();
    super.onDestroy();
  }
  @Override
  public void onWindowFocusChanged(boolean windowFocused) {
    this.windowFocused = windowFocused;
    super.onWindowFocusChanged(windowFocused);
  }
}
