/*
 * An ImageView whose image matrix is set by a gesture controller. Touch events go to the
 * controller, and each state change or reset it reports becomes a matrix applied to the image. The
 * controller needs two sizes to build a sensible state: the viewport, which is the view size minus
 * padding, and the image size, which comes from the drawable. Drawing is wrapped in two clip
 * helpers, one set by clipView and one by clipBounds, with an optional debug overlay drawn on top.
 */
package com.calculator.vault.libs.gestureViews.views;

import debug.DebugFlags;

import gestures.GestureController;

import interfaces.AnimatableView;
import interfaces.BoundsClippableView;
import interfaces.ClippableView;
import interfaces.GestureView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class GestureImageView extends ImageView implements GestureView, ClippableView, BoundsClippableView, AnimatableView {
    /**
     * Clip set through clipView; while drawing it sits inside the bounds clip.
     */
    private final clip.ClipHelper primaryOverlay = new clip.ClipHelper(this);
    /**
     * Clip set through clipBounds with position 0; it wraps the primary clip in draw.
     */
    private final clip.ClipHelper secondaryOverlay = new clip.ClipHelper(this);
    private final Matrix transformMatrix = new Matrix();
    private GestureController controller;
    private animation.PositionAnimator positionAnimator;

    public GestureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureImageView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The ImageView constructor may call setImageDrawable before this body runs, so the
        // controller is created lazily both here and there.
        ensureController();
        controller.getSettings().initFromAttributes(context, attrs);
        controller.addOnStateChangeListener(new gestures.BaseGestureController.OnStateChangeListener() {
            @Override
            public void onStateReset(gestures.ViewState previousState, gestures.ViewState newState) {
                applyTransform(newState);
            }

            @Override
            public void onStateChanged(gestures.ViewState state) {
                applyTransform(state);
            }
        });
        // The MATRIX scale type is what makes the matrix passed to setImageMatrix take effect.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    private void ensureController() {
        if (controller == null) {
            controller = new GestureController(this);
        }
    }

    @Override
    public GestureController getController() {
        return controller;
    }

    /**
     * Copies the state into the reused matrix and hands it to the ImageView, for every change and
     * every reset.
     */
    protected void applyTransform(gestures.ViewState transform) {
        transform.get(transformMatrix);
        setImageMatrix(transformMatrix);
    }

    @Override
    public void clipView(RectF startRect, float startPosition) {
        primaryOverlay.clipView(startRect, startPosition);
    }

    @Override
    public void clipBounds(RectF r) {
        secondaryOverlay.clipView(r, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        // Clips are entered outermost first and left in reverse order, so each pre/post pair stays
        // nested around the image drawing.
        secondaryOverlay.onPreDraw(canvas);
        primaryOverlay.onPreDraw(canvas);

        super.draw(canvas);

        primaryOverlay.onPostDraw(canvas);
        secondaryOverlay.onPostDraw(canvas);
        if (DebugFlags.isOverlayEnabled()) {
            debug.DebugOverlay.draw(this, canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A 400x300 view with 10 px padding on every side gives a 380x280 viewport. The state is
        // then reset to fit the new size.
        int availableWidth = w - getPaddingLeft() - getPaddingRight();
        int availableHeight = h - getPaddingTop() - getPaddingBottom();
        controller.getSettings().setViewport(availableWidth, availableHeight);
        controller.resetState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is handed to the controller, and its result tells the framework whether the
        // event was consumed.
        return controller.onTouch(this, event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ensureController();
        gestures.GestureSettings settings = this.controller.getSettings();
        float oldDrawableWidth = settings.getImageWidth();
        float oldDrawableHeight = settings.getImageHeight();
        // A missing drawable means a 0x0 image. A drawable that reports -1 for its intrinsic size
        // is treated as filling the viewport.
        if (drawable == null) {
            settings.setImage(0, 0);
        } else if (drawable.getIntrinsicWidth() == -1 || drawable.getIntrinsicHeight() == -1) {
            settings.setImage(settings.getViewportWidth(), settings.getViewportHeight());
        } else {
            settings.setImage(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        float newDrawableWidth = settings.getImageWidth();
        float newDrawableHeight = settings.getImageHeight();

        // Keep the visible zoom when the image size changes, otherwise start over
        if (newDrawableWidth > 0 && newDrawableHeight > 0 && oldDrawableWidth > 0 && oldDrawableHeight > 0) {
            // Ratio of old size to new size. Swapping a 200x100 image for an 800x400 one gives
            // 0.25 on each axis; the smaller of the two ratios is used.
            float scaleX = oldDrawableWidth / newDrawableWidth;
            float scaleY = oldDrawableHeight / newDrawableHeight;
            float scale = Math.min(scaleX, scaleY);
            // The patch is set only for this one updateState call and reset to 0 right after, so
            // later updates are not scaled.
            this.controller.getStateController().setZoomPatch(scale);
            controller.updateState();
            controller.getStateController().setZoomPatch(0f);
        } else {
            // With a zero size on either side there is no zoom to keep, so the state is rebuilt
            // from scratch.
            this.controller.resetState();
        }
    }

    @Override
    public void setImageResource(int resId) {
        Drawable drawable = getCompatDrawable(getContext(), resId);
        setImageDrawable(drawable);
    }

    @Override
    public animation.PositionAnimator getPositionAnimator() {
        // Created on first request, then reused.
        if (positionAnimator == null) {
            positionAnimator = new animation.PositionAnimator(this);
        }
        return positionAnimator;
    }

    private static Drawable getCompatDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
