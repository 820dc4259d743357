/*
 * Builds the view for one native ad. It inflates the NativeAdBinding layout, copies the headline,
 * body, call to action and icon into it, and registers those views with its NativeAdView. It then
 * binds the ad and returns the root for AdManager.showNativeAd to attach.
 */
package ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;

import databinding.NativeAdBinding;

public abstract class NativeAdViewFactory {

    public static View createNativeAdView(Context context, NativeAd nativeAd) {
        final NativeAdBinding adBinding = NativeAdBinding.inflate(LayoutInflater.from(context));

        final String adTitle = nativeAd.getHeadline();
        final String adBody = nativeAd.getBody();
        final String adCallToAction = nativeAd.getCallToAction();
        final NativeAd.Image adIcon = nativeAd.getIcon();

        adBinding.adView.setCallToActionView(adBinding.callToAction);
        // The headline text goes into the view named advertiser, which is registered as the
        // headline asset.
        adBinding.adView.setHeadlineView(adBinding.advertiser);
        adBinding.adView.setMediaView(adBinding.mediaView);

        adBinding.advertiser.setText(adTitle);
        adBinding.callToAction.setText(adCallToAction);

        // A missing icon hides the icon view rather than leaving an empty slot.
        if (adIcon != null) {
            adBinding.iconView.setVisibility(View.VISIBLE);
            adBinding.iconView.setImageDrawable(adIcon.getDrawable());
        } else {
            adBinding.iconView.setVisibility(View.GONE);
        }

        adBinding.body.setText(adBody);
        adBinding.adView.setBodyView(adBinding.body);
        // The ad is bound only after all asset views are registered, so the ad view knows every
        // asset it tracks.
        adBinding.adView.setNativeAd(nativeAd);

        return adBinding.getRoot();
    }
}
