/*
 * Checks that under Robolectric, where the ad network serves no ad, AdManager leaves banners empty
 * and never reports an interstitial as shown. It also checks that once hideAd is set, the default
 * banner hides its container.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import calculator.utility.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Built through the full lifecycle by setup; it is passed as both of the first two arguments
     * in the ad calls.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void bannerStaysHiddenWhenAdFreeAndEmptyOnNoFill() {
        FrameLayout container = new FrameLayout(activity);
        AdManager.loadBanner(activity, activity, container, null);
        // Runs the queued main-thread work, so any load callback would already have added a view
        // before the count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, container.getChildCount()); // the network had no ad

        // hideAd is stored before loadDefaultBanner is called; the reused container is then
        // expected to be GONE.
        PrefUtils.putBoolean("hideAd", true);
        AdManager.loadDefaultBanner(activity, activity, container, null);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void interstitialsReportNotShown() {
        List<Object> loaded = new ArrayList<>();
        // loaded stays empty when the callback never receives an ad.
        AdManager.loadInterstitial(activity, null, loaded::add);
        ShadowLooper.idleMainLooper();
        assertEquals(0, loaded.size());
        // The cast and the typed null pick the overload that takes an ad object; with no ad it
        // returns false.
        assertFalse(AdManager.showInterstitial((Activity) activity, (com.google.android.gms.ads.interstitial.InterstitialAd) null));

        List<Boolean> finished = new ArrayList<>();
        AdManager.showInterstitial(activity, finished::add);
        AdManager.showInterstitial(activity, finished::add);
        assertEquals(List.of(false, false), finished); // skipped every other call, else nothing loaded
    }
}
