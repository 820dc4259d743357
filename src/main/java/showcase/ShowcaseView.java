/*
 * A full-window overlay, built by its Builder and added to the activity's decor view. Layout
 * records where the target sits relative to the overlay. Drawing fills the dim colour and clears a
 * circle over the target. Touch and key handling decide whether a touch passes through to the
 * target and when to dismiss. Builder.show checks and records the showcase id in the preferences,
 * then posts attach after the delay. hide fades out when fading is set, then detaches the view.
 * The target must be set before layout or drawing, because every geometry method reads it.
 */
package showcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import calculator.utility.PrefUtils;

/**
 * A first-run hint over the whole window: a dimmed layer with a clear circle round the target
 * view, a title and a description. A showcase id is shown only once.
 */
public class ShowcaseView extends FrameLayout {
    /**
     * CLEAR mode erases the pixels under the circle to transparent instead of painting them with a
     * colour.
     */
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both arrays hold window coordinates and are filled in onLayout. Their difference gives the
     * target's position inside this view.
     */
    private final int[] targetLocation = new int[2];
    private final int[] ownLocation = new int[2];
    private final LinearLayout textBlock;
    private final TextView titleView;
    private final TextView descriptionView;
    private View target;
    private int backgroundColor;
    private long fadeInDuration;
    private long fadeOutDuration;
    private long delay;
    private boolean fadeAnimation;
    private boolean dismissOnTouch;
    private boolean dismissOnBackPress;
    private boolean targetTouchable;
    private boolean dismissOnTargetTouch;
    private String showcaseId;

    private ShowcaseView(Activity activity) {
        super(activity);
        // A ViewGroup skips onDraw by default. This call turns drawing on, so the dim layer and
        // the circle are painted.
        setWillNotDraw(false);
        // The clear circle needs an offscreen layer to punch through the dimmed colour.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Focus lets dispatchKeyEvent receive the back key while the overlay is up.
        setFocusableInTouchMode(true);

        textBlock = new LinearLayout(activity);
        textBlock.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(24);
        textBlock.setPadding(padding, padding, padding, padding);
        titleView = new TextView(activity);
        descriptionView = new TextView(activity);
        textBlock.addView(titleView);
        textBlock.addView(descriptionView);
        addView(textBlock, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float targetCenterX() {
        // For example, a target at window x 100 with width 60, over an overlay at window x 0,
        // gives a centre x of 100 - 0 + 30 = 130.
        return targetLocation[0] - ownLocation[0] + target.getWidth() / 2f;
    }

    private float targetCenterY() {
        return targetLocation[1] - ownLocation[1] + target.getHeight() / 2f;
    }

    private float targetRadius() {
        // The radius is half the larger side plus a 12 dp margin. A 60 by 40 px target gets 30 px
        // plus 12 dp.
        return Math.max(target.getWidth(), target.getHeight()) / 2f + dp(12);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        // The text goes in the half of the screen away from the target.
        LayoutParams params = (LayoutParams) textBlock.getLayoutParams();
        // For example, on an overlay 2000 px tall, a target centred at 1500 puts the text at the
        // top. A target centred at exactly 1000 puts it at the bottom.
        int gravity = targetCenterY() > (bottom - top) / 2f ? Gravity.TOP : Gravity.BOTTOM;
        // setLayoutParams requests another layout, so it is called only when the gravity actually
        // changes, to avoid a layout loop.
        if (params.gravity != gravity) {
            params.gravity = gravity;
            textBlock.setLayoutParams(params);
        }
        // The superclass places the children after the gravity is settled, so the new gravity
        // takes effect in this same pass.
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        // The circle is drawn after the fill, so it cuts a hole through which the target shows.
        canvas.drawCircle(targetCenterX(), targetCenterY(), targetRadius(), clearPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test measures distance from the circle's centre, not the target's rectangle.
        boolean onTarget = Math.hypot(event.getX() - targetCenterX(), event.getY() - targetCenterY()) <= targetRadius();
        if (onTarget) {
            // Dismissal happens when the finger lifts.
            if (dismissOnTargetTouch && event.getAction() == MotionEvent.ACTION_UP) hide();
            // Not consuming the touch lets it reach the target under this layer.
            return !targetTouchable;
        }
        // Outside the circle every touch is consumed, which blocks the views underneath.
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) hide();
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (dismissOnBackPress && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) hide();
            // Both the down and the up of the back key are consumed, so the activity never sees
            // this back press while the overlay is up.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void attach(Activity activity) {
        // attach runs later from a delayed post, so an activity that is finishing or destroyed by
        // then gets no overlay.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        requestFocus();
        if (fadeAnimation) {
            // Starting from alpha 0 makes the animation a fade-in.
            setAlpha(0f);
            animate().alpha(1f).setDuration(fadeInDuration);
        }
    }

    /**
     * Fades out (when set) and leaves the window.
     */
    public void hide() {
        Runnable remove = () -> {
            // The parent check makes a second hide harmless once the view has been removed.
            if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        };
        if (fadeAnimation) {
            // withEndAction removes the view only after the fade has finished.
            animate().alpha(0f).setDuration(fadeOutDuration).withEndAction(remove);
        } else {
            remove.run();
        }
    }

    /**
     * Each setter writes straight into the fields of the view being built. show is meant to be the
     * last call.
     */
    public static class Builder {
        private final Activity activity;
        private final ShowcaseView view;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new ShowcaseView(activity);
        }

        public Builder setFadeInDuration(long millis) {
            view.fadeInDuration = millis;
            return this;
        }

        public Builder setFadeAnimation(boolean fade) {
            view.fadeAnimation = fade;
            return this;
        }

        public Builder setFadeOutDuration(long millis) {
            view.fadeOutDuration = millis;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            view.titleView.setTypeface(typeface);
            return this;
        }

        public Builder setTitleTextSize(int sp) {
            view.titleView.setTextSize(sp);
            return this;
        }

        public Builder setTitle(String title) {
            view.titleView.setText(title);
            return this;
        }

        public Builder setShowcaseId(String id) {
            view.showcaseId = id;
            return this;
        }

        public Builder setTitleColor(int color) {
            view.titleView.setTextColor(color);
            return this;
        }

        public Builder setDescriptionTextSize(int sp) {
            view.descriptionView.setTextSize(sp);
            return this;
        }

        public Builder setDescription(String description) {
            view.descriptionView.setText(description);
            return this;
        }

        public Builder setBackgroundColor(int color) {
            view.backgroundColor = color;
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setDelay(long millis) {
            view.delay = millis;
            return this;
        }

        public Builder setDescriptionColor(int color) {
            view.descriptionView.setTextColor(color);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismiss) {
            view.dismissOnTouch = dismiss;
            return this;
        }

        public Builder setDismissOnBackPress(boolean dismiss) {
            view.dismissOnBackPress = dismiss;
            return this;
        }

        public Builder setTargetTouchable(boolean touchable) {
            view.targetTouchable = touchable;
            return this;
        }

        public Builder setDismissOnTargetTouch(boolean dismiss) {
            view.dismissOnTargetTouch = dismiss;
            return this;
        }

        /**
         * Does nothing for an id already shown; otherwise the id is marked shown and the view
         * comes up after the delay.
         */
        public ShowcaseView show() {
            String key = "showcase_" + view.showcaseId;
            // With a null id the preference check is skipped, so the overlay comes up every time.
            if (view.showcaseId != null) {
                if (PrefUtils.getBoolean(key, false)) return view;
                // The id is marked shown when the request is made, before the delay. It therefore
                // counts as shown even if attach later skips an activity that is finishing.
                PrefUtils.putBoolean(key, true);
            }
            // A main-looper handler runs attach on the UI thread after the delay. A delay of 0
            // still posts the call instead of running it inline.
            new Handler(Looper.getMainLooper()).postDelayed(() -> view.attach(activity), view.delay);
            return view;
        }
    }
}
