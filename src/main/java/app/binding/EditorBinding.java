/*
 * Inflates or wraps the editor layout and holds typed references to its two buttons, four text
 * inputs, two panels, view switcher, icon and six text views. Both inflate overloads pass the new
 * root to bind. bind resolves all seventeen child views in one fixed order and builds the binding
 * only after every lookup has succeeded. If one is missing, the lookups that follow it are skipped
 * and a NullPointerException names the one that failed. The fields are public and final, so
 * holders read the views directly and never reassign them after bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import app.LayoutIds;
import app.ResourceIds;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

public final class EditorBinding {
    /**
     * The root is kept private and reached through getRoot. Callers hand that view to an activity
     * or container, while the public fields reach into its children.
     */
    private final LinearLayout rootView;
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;
    public final AppCompatEditText inputOne;
    public final AppCompatEditText inputTwo;
    public final AppCompatEditText inputThree;
    public final AppCompatEditText inputFour;
    public final LinearLayout panelOne;
    public final LinearLayout panelTwo;
    public final ViewSwitcher switcher;
    public final AppCompatImageView iconView;
    public final MaterialTextView textOne;
    public final MaterialTextView textTwo;
    public final MaterialTextView textThree;
    public final MaterialTextView textFour;
    public final MaterialTextView textFive;
    public final MaterialTextView textSix;

    private EditorBinding(LinearLayout rootView,
            MaterialButton primaryButton,
            MaterialButton secondaryButton,
            AppCompatEditText inputOne,
            AppCompatEditText inputTwo,
            AppCompatEditText inputThree,
            AppCompatEditText inputFour,
            LinearLayout panelOne,
            LinearLayout panelTwo,
            ViewSwitcher switcher,
            AppCompatImageView iconView,
            MaterialTextView textOne,
            MaterialTextView textTwo,
            MaterialTextView textThree,
            MaterialTextView textFour,
            MaterialTextView textFive,
            MaterialTextView textSix) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.inputOne = inputOne;
        this.inputTwo = inputTwo;
        this.inputThree = inputThree;
        this.inputFour = inputFour;
        this.panelOne = panelOne;
        this.panelTwo = panelTwo;
        this.switcher = switcher;
        this.iconView = iconView;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
        this.textFour = textFour;
        this.textFive = textFive;
        this.textSix = textSix;
    }

    /**
     * Returns the same LinearLayout that bind cast and stored, so it is the view that inflate
     * created or that the caller passed to bind.
     */
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience form for layouts with no parent at hand: it delegates with a null parent and
     * attachToParent false. The root then gets no layout parameters from a parent, and the caller
     * must add it to a hierarchy.
     */
    public static EditorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always told not to attach, even when attachToParent is true. The parent
     * still shapes the root's layout parameters, and the single addView happens here before bind
     * runs. With attachToParent true, parent must not be null, or addView throws.
     */
    public static EditorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.editor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each nested check both narrows to non-null and records in id which lookup is in progress. If
     * the whole chain succeeds, the method returns a binding with all fields set. If it fails,
     * control falls through to the single throw at the end. ViewBindings.findChildViewById
     * searches the children of view, not view itself, and returns null if view is not a ViewGroup.
     * In that case this method throws for primary_button.
     */
    public static EditorBinding bind(View view) {
        // findChildViewById is generic, so the declared local type sets the expected class. A view
        // with this ID of a different class surfaces as a ClassCastException at this assignment
        // rather than as the missing-view exception.
        int id = ResourceIds.primary_button;
        MaterialButton primaryButton = ViewBindings.findChildViewById(view, id);
        if (primaryButton != null) {
            id = ResourceIds.secondary_button;
            MaterialButton secondaryButton = ViewBindings.findChildViewById(view, id);
            if (secondaryButton != null) {
                id = ResourceIds.input_one;
                AppCompatEditText inputOne = ViewBindings.findChildViewById(view, id);
                if (inputOne != null) {
                    id = ResourceIds.input_two;
                    AppCompatEditText inputTwo = ViewBindings.findChildViewById(view, id);
                    if (inputTwo != null) {
                        id = ResourceIds.input_three;
                        AppCompatEditText inputThree = ViewBindings.findChildViewById(view, id);
                        if (inputThree != null) {
                            id = ResourceIds.input_four;
                            AppCompatEditText inputFour = ViewBindings.findChildViewById(view, id);
                            if (inputFour != null) {
                                // The icon is looked up under editor_icon between the inputs and
                                // the panels. The lookup order decides which missing ID gets
                                // reported when several are absent: with both editor_icon and
                                // text_three missing, only editor_icon is named.
                                id = ResourceIds.editor_icon;
                                AppCompatImageView iconView = ViewBindings.findChildViewById(view, id);
                                if (iconView != null) {
                                    id = ResourceIds.panel_one;
                                    LinearLayout panelOne = ViewBindings.findChildViewById(view, id);
                                    if (panelOne != null) {
                                        id = ResourceIds.panel_two;
                                        LinearLayout panelTwo = ViewBindings.findChildViewById(view, id);
                                        if (panelTwo != null) {
                                            id = ResourceIds.text_one;
                                            MaterialTextView textOne = ViewBindings.findChildViewById(view, id);
                                            if (textOne != null) {
                                                id = ResourceIds.text_two;
                                                MaterialTextView textTwo = ViewBindings.findChildViewById(view, id);
                                                if (textTwo != null) {
                                                    id = ResourceIds.text_three;
                                                    MaterialTextView textThree = ViewBindings.findChildViewById(view, id);
                                                    if (textThree != null) {
                                                        id = ResourceIds.text_four;
                                                        MaterialTextView textFour = ViewBindings.findChildViewById(view, id);
                                                        if (textFour != null) {
                                                            id = ResourceIds.text_five;
                                                            MaterialTextView textFive = ViewBindings.findChildViewById(view, id);
                                                            if (textFive != null) {
                                                                id = ResourceIds.text_six;
                                                                MaterialTextView textSix = ViewBindings.findChildViewById(view, id);
                                                                if (textSix != null) {
                                                                    // The switcher is resolved last even though its
                                                                    // field sits among the panels. Its absence is
                                                                    // therefore reported only once every other view has
                                                                    // been found.
                                                                    id = ResourceIds.switcher;
                                                                    ViewSwitcher switcher = ViewBindings.findChildViewById(view, id);
                                                                    if (switcher != null) {
                                                                        // The arguments are positional, so their order must
                                                                        // match the constructor's parameter list exactly.
                                                                        // The cast to LinearLayout throws ClassCastException
                                                                        // if the layout's root is some other type, and it
                                                                        // comes after all child lookups have passed.
                                                                        return new EditorBinding(
                                                                                (LinearLayout) view,
                                                                                primaryButton,
                                                                                secondaryButton,
                                                                                inputOne,
                                                                                inputTwo,
                                                                                inputThree,
                                                                                inputFour,
                                                                                panelOne,
                                                                                panelTwo,
                                                                                switcher,
                                                                                iconView,
                                                                                textOne,
                                                                                textTwo,
                                                                                textThree,
                                                                                textFour,
                                                                                textFive,
                                                                                textSix);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The message uses the ID stored by the most recent assignment. If text_five is missing,
        // every lookup from text_one to text_four has succeeded, id equals text_five and its
        // resource name is appended. getResourceName needs the ID to exist in the app's resources,
        // or it throws Resources.NotFoundException instead.
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(id)));
    }
}
