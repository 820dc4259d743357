/*
 * Binds a native ad layout whose root is a NativeAdView. It exposes the headline, body,
 * call-to-action button, icon, media view, advertiser text and two inner containers. Both inflate
 * overloads build the layout and hand its root to bind. bind resolves eight children by id in a
 * fixed order and throws NullPointerException naming the first one that is missing. This class
 * does not register these views with the NativeAdView; it only looks them up and holds the
 * references.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import res.LayoutIds;
import res.ResourceIds;

public final class NativeAdBinding {
    @NonNull
    private final NativeAdView rootView;

    @NonNull
    public final MaterialTextView headline;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final MaterialTextView body;

    @NonNull
    public final MaterialButton callToAction;

    @NonNull
    public final AppCompatImageView iconView;

    @NonNull
    public final MediaView mediaView;

    /**
     * bind fills this with the root cast to NativeAdView, so adView and getRootView refer to the
     * same object.
     */
    @NonNull
    public final NativeAdView adView;

    @NonNull
    public final MaterialTextView advertiser;

    @NonNull
    public final LinearLayout extraContainer;

    private NativeAdBinding(@NonNull NativeAdView rootView, @NonNull MaterialTextView headline,
                            @NonNull ConstraintLayout container, @NonNull MaterialTextView body,
                            @NonNull MaterialButton callToAction, @NonNull AppCompatImageView iconView,
                            @NonNull MediaView mediaView, @NonNull NativeAdView adView,
                            @NonNull MaterialTextView advertiser, @NonNull LinearLayout extraContainer) {
        this.rootView = rootView;
        this.headline = headline;
        this.container = container;
        this.body = body;
        this.callToAction = callToAction;
        this.iconView = iconView;
        this.mediaView = mediaView;
        this.adView = adView;
        this.advertiser = advertiser;
        this.extraContainer = extraContainer;
    }

    @NonNull
    public NativeAdView getRootView() {
        return rootView;
    }

    @NonNull
    public static NativeAdBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToParent false yields a detached root whose XML layout params
        // are not applied until it is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NativeAdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                          boolean attachToParent) {
        // The layout is inflated detached and then added by hand, so attachToParent true requires
        // a non-null parent.
        View root = inflater.inflate(LayoutIds.nativeAd, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NativeAdBinding bind(@NonNull View rootView) {
        int id;

        // id is set before each lookup, so it always names the view that failed. For example, if
        // the headline, container and body are found but the call-to-action button is not, the
        // message names ResourceIds.adCallToAction.
        missingId:
        {
            id = ResourceIds.adHeadline;
            MaterialTextView headline = ViewBindings.findChildViewById(rootView, id);
            if (headline == null) {
                break missingId;
            }

            id = ResourceIds.adContainer;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = ResourceIds.adBody;
            MaterialTextView body = ViewBindings.findChildViewById(rootView, id);
            if (body == null) {
                break missingId;
            }

            id = ResourceIds.adCallToAction;
            MaterialButton callToAction = ViewBindings.findChildViewById(rootView, id);
            if (callToAction == null) {
                break missingId;
            }

            id = ResourceIds.adIcon;
            AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = ResourceIds.adMedia;
            // The view under ResourceIds.adMedia must be a MediaView from the Google Mobile Ads
            // library, or the generic lookup fails with ClassCastException on assignment.
            MediaView mediaView = ViewBindings.findChildViewById(rootView, id);
            if (mediaView == null) {
                break missingId;
            }

            // This cast sits between lookups. A root that is not a NativeAdView throws
            // ClassCastException only if the six earlier children were found.
            NativeAdView adView = (NativeAdView) rootView;

            id = ResourceIds.adAdvertiser;
            MaterialTextView advertiser = ViewBindings.findChildViewById(rootView, id);
            if (advertiser == null) {
                break missingId;
            }

            id = ResourceIds.adExtraContainer;
            LinearLayout extraContainer = ViewBindings.findChildViewById(rootView, id);
            if (extraContainer == null) {
                break missingId;
            }

            return new NativeAdBinding((NativeAdView) rootView, headline, container, body, callToAction, iconView,
                    mediaView, adView, advertiser, extraContainer);
        }
        // getResourceName turns the failing id into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
