/*
 * Shows a bar across the bottom of the screen as a system overlay and removes it on its own.
 * onCreate gets the window manager and calls showBar, which adds the bar and starts a thread that
 * stops the service after a delay. onDestroy then removes the view through hideBar. Each start
 * command picks one of two icons from the "showIcon" extra and posts it to the bar's image view.
 */
package calculator.LockService;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calculator.vault.R;

public class Temporary_view_Service extends Service
{
    /**
     * Bar height in pixels from the bar_size dimension, kept in a static field and refreshed on
     * each showBar call.
     */
    public static int barSize;
    public WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    DisplayMetrics metrics;
    public View navBar;
    ImageView iconView;
    int screenHeight;
    int screenWidth;
    public static Spanned fromHtml(final String str) {
        return Html.fromHtml(str);
    }

    private void showBar() {
        this.metrics = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(this.metrics);
        this.screenWidth = this.metrics.widthPixels;
        this.screenHeight = this.metrics.heightPixels;
        Temporary_view_Service.barSize = this.getResources().getDimensionPixelSize(R.dimen.bar_size);
        this.layoutParams = new WindowManager.LayoutParams();
        this.navBar = LayoutInflater.from(this).inflate(R.layout.temporary_nav_bar, null);
        this.iconView = (ImageView)this.navBar.findViewById(R.id.imageView1);
        ((TextView)this.navBar.findViewById(R.id.textView1)).setText(fromHtml(this.getResources().getString(R.string.tempvalue)));
        this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.x = 0;
        this.layoutParams.y = 0;
        // TYPE_SYSTEM_OVERLAY draws above other windows, and FLAG_LAYOUT_NO_LIMITS lets the window
        // extend past the screen bounds. If addView refuses the window, the service stops at once.
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        this.layoutParams.format = PixelFormat.TRANSPARENT;
        this.layoutParams.gravity = Gravity.BOTTOM;
        try {
            this.windowManager.addView(this.navBar, this.layoutParams);
        }
        catch (Exception ex) {
            this.stopSelf();
            return;
        }
        // Removes the bar again after 3.5 seconds
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(3500);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    // Posting to navBar runs the stop on the main thread, and the finally block
                    // makes it happen even if the sleep is interrupted.
                    navBar.post(new Runnable() {
                        @Override
                        public void run() {
                        	stopService(new Intent(getApplicationContext(), Temporary_view_Service.class));
                        }
                    });
                }
            }
        }.start();
    }

    private void hideBar() {
        try {
            // removeView throws for a view that was never attached, such as after a failed
            // addView; the empty catch lets onDestroy finish.
            this.windowManager.removeView(this.navBar);
        }
        catch (Exception ex) {}
    }

    public void initWindow() {
        // "window" is the value of Context.WINDOW_SERVICE.
        this.windowManager = (WindowManager)this.getSystemService("window");
        this.showBar();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.initWindow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.hideBar();
    }

    @Override
    public int onStartCommand(final Intent intent, final int n, final int n2) {
        if (intent == null) {
            // 2 is START_NOT_STICKY, used for a null intent; 1, returned below, is START_STICKY.
            return 2;
        }
        final Drawable icon = intent.getBooleanExtra("showIcon", false) ? ContextCompat.getDrawable(this, R.drawable.icon) : ContextCompat.getDrawable(this, R.drawable.scroll_find);
        // iconView is assigned in showBar before addView, so it exists here even when the bar
        // could not be added.
        this.iconView.post(new Runnable() {
            @Override
            public void run() {
                Temporary_view_Service.this.iconView.setImageDrawable(icon);
            }
        });
        return 1;
    }
}
