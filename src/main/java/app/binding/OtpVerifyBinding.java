/*
 * Holds the views of a LinearLayout-rooted verification screen: three buttons, a custom
 * OtpEditText input, a circular progress indicator, and title and message texts. inflate builds
 * the layout and passes its root to bind. bind looks up seven children in order and throws
 * NullPointerException naming the first one that is missing. footer is the root itself cast to
 * LinearLayout, not a separate child view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.calculator.vault.views.OtpEditText;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import res.LayoutIds;
import res.ResourceIds;

public final class OtpVerifyBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton firstButton;

    @NonNull
    public final MaterialButton secondButton;

    @NonNull
    public final MaterialButton thirdButton;

    @NonNull
    public final OtpEditText otpInput;

    /**
     * This is the root view, not a child found by id, so footer and getRootView return the same
     * LinearLayout.
     */
    @NonNull
    public final LinearLayout footer;

    @NonNull
    public final CircularProgressIndicator progressIndicator;

    @NonNull
    public final MaterialTextView titleText;

    @NonNull
    public final MaterialTextView messageText;

    private OtpVerifyBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton firstButton,
                             @NonNull MaterialButton secondButton, @NonNull MaterialButton thirdButton,
                             @NonNull OtpEditText otpInput, @NonNull LinearLayout footer,
                             @NonNull CircularProgressIndicator progressIndicator,
                             @NonNull MaterialTextView titleText, @NonNull MaterialTextView messageText) {
        this.rootView = rootView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.otpInput = otpInput;
        this.footer = footer;
        this.progressIndicator = progressIndicator;
        this.titleText = titleText;
        this.messageText = messageText;
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static OtpVerifyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                           boolean attachToParent) {
        // The root is inflated unattached so it can be returned and bound. When attachToParent is
        // true, parent must be non-null or addView throws.
        View root = inflater.inflate(LayoutIds.otpVerify, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OtpVerifyBinding bind(@NonNull View rootView) {
        int id;

        // id is overwritten before each search. If the three buttons exist but the OTP input is
        // missing, the break leaves id at ResourceIds.otpInput and the exception names that view.
        missingId:
        {
            id = ResourceIds.firstButton;
            MaterialButton firstButton = ViewBindings.findChildViewById(rootView, id);
            if (firstButton == null) {
                break missingId;
            }

            id = ResourceIds.secondButton;
            MaterialButton secondButton = ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }

            id = ResourceIds.thirdButton;
            MaterialButton thirdButton = ViewBindings.findChildViewById(rootView, id);
            if (thirdButton == null) {
                break missingId;
            }

            id = ResourceIds.otpInput;
            // The view under ResourceIds.otpInput must be an OtpEditText or a subclass of it.
            // Otherwise the generic lookup fails with ClassCastException on assignment.
            OtpEditText otpInput = ViewBindings.findChildViewById(rootView, id);
            if (otpInput == null) {
                break missingId;
            }

            // The root cast happens after the first four lookups. A root that is not a
            // LinearLayout throws ClassCastException only once the buttons and input were found.
            LinearLayout footer = (LinearLayout) rootView;

            id = ResourceIds.progressIndicator;
            CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
            if (progressIndicator == null) {
                break missingId;
            }

            id = ResourceIds.otpTitle;
            MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.otpMessage;
            MaterialTextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            // The same root is passed twice, as rootView and as footer.
            return new OtpVerifyBinding((LinearLayout) rootView, firstButton, secondButton, thirdButton, otpInput,
                    footer, progressIndicator, titleText, messageText);
        }
        // getResourceName produces the resource name for the message and throws if id is not a
        // known resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
