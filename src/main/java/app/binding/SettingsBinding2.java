/*
 * Inflates or wraps the settings layout and holds typed references to its container, thirteen
 * section layouts, a scroll view, six switches, an icon, a summary text, a toolbar and fifteen
 * labels. Both inflate overloads hand the new root to bind. bind resolves every view in a fixed
 * order through one deeply nested chain of null checks and builds the binding only when all of
 * them are present. The first lookup that returns null stops the chain, and the ID left in id is
 * named in a NullPointerException. Once built, the public final fields stay tied to that one view
 * tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import app.LayoutIds;
import app.ResourceIds;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;

public final class SettingsBinding2 {
    /**
     * Private so that the root is reached only through getRoot, while children are reached through
     * the public fields. It is the same object bind received, after the cast to LinearLayout.
     */
    private final LinearLayout rootView;
    public final FrameLayout frameContainer;
    public final LinearLayout sectionOne;
    public final LinearLayout sectionTwo;
    public final LinearLayout sectionThree;
    public final LinearLayout sectionFour;
    public final LinearLayout sectionFive;
    public final LinearLayout sectionSix;
    public final LinearLayout sectionSeven;
    public final LinearLayout sectionEight;
    public final LinearLayout sectionNine;
    public final LinearLayout sectionTen;
    public final LinearLayout sectionEleven;
    public final LinearLayout sectionTwelve;
    public final LinearLayout sectionThirteen;
    /**
     * This scroll view is found as a child under scroll_view, so it is a descendant of the
     * LinearLayout root rather than the root itself.
     */
    public final ScrollView scrollView;
    /**
     * summaryText is filled from the title_text ID, the same ID ToolbarFormBinding uses for its
     * titleText, so the field name and the resource name differ here.
     */
    public final MaterialTextView summaryText;
    public final MaterialToolbar toolbar;
    public final SwitchMaterial toggleOne;
    public final SwitchMaterial toggleTwo;
    public final SwitchMaterial toggleThree;
    public final SwitchMaterial toggleFour;
    public final SwitchMaterial toggleFive;
    /**
     * The icon is declared between the fifth and sixth switches, and bind looks it up at that same
     * point in the chain.
     */
    public final AppCompatImageView iconView;
    public final SwitchMaterial toggleSix;
    public final MaterialTextView labelOne;
    public final MaterialTextView labelTwo;
    public final MaterialTextView labelThree;
    public final MaterialTextView labelFour;
    public final MaterialTextView labelFive;
    public final MaterialTextView labelSix;
    public final MaterialTextView labelSeven;
    public final MaterialTextView labelEight;
    public final MaterialTextView labelNine;
    public final MaterialTextView labelTen;
    public final MaterialTextView labelEleven;
    public final MaterialTextView labelTwelve;
    public final MaterialTextView labelThirteen;
    public final MaterialTextView labelFourteen;
    public final MaterialTextView labelFifteen;

    /**
     * The parameter order differs from the field declaration order: summaryText and toolbar come
     * after toggleSix here, although their fields are declared before the switches. Only this
     * parameter list governs the positional call in bind. Because many parameters share a type, a
     * swapped argument would still compile and would bind the wrong view to a field.
     */
    private SettingsBinding2(LinearLayout rootView,
            FrameLayout frameContainer,
            LinearLayout sectionOne,
            LinearLayout sectionTwo,
            LinearLayout sectionThree,
            LinearLayout sectionFour,
            LinearLayout sectionFive,
            LinearLayout sectionSix,
            LinearLayout sectionSeven,
            LinearLayout sectionEight,
            LinearLayout sectionNine,
            LinearLayout sectionTen,
            LinearLayout sectionEleven,
            LinearLayout sectionTwelve,
            LinearLayout sectionThirteen,
            ScrollView scrollView,
            SwitchMaterial toggleOne,
            SwitchMaterial toggleTwo,
            SwitchMaterial toggleThree,
            SwitchMaterial toggleFour,
            SwitchMaterial toggleFive,
            AppCompatImageView iconView,
            SwitchMaterial toggleSix,
            MaterialTextView summaryText,
            MaterialToolbar toolbar,
            MaterialTextView labelOne,
            MaterialTextView labelTwo,
            MaterialTextView labelThree,
            MaterialTextView labelFour,
            MaterialTextView labelFive,
            MaterialTextView labelSix,
            MaterialTextView labelSeven,
            MaterialTextView labelEight,
            MaterialTextView labelNine,
            MaterialTextView labelTen,
            MaterialTextView labelEleven,
            MaterialTextView labelTwelve,
            MaterialTextView labelThirteen,
            MaterialTextView labelFourteen,
            MaterialTextView labelFifteen) {
        // Assignments go by name, so the mismatch between parameter order and field order does not
        // matter here. Each field is written exactly once.
        this.rootView = rootView;
        this.frameContainer = frameContainer;
        this.sectionOne = sectionOne;
        this.sectionTwo = sectionTwo;
        this.sectionThree = sectionThree;
        this.sectionFour = sectionFour;
        this.sectionFive = sectionFive;
        this.sectionSix = sectionSix;
        this.sectionSeven = sectionSeven;
        this.sectionEight = sectionEight;
        this.sectionNine = sectionNine;
        this.sectionTen = sectionTen;
        this.sectionEleven = sectionEleven;
        this.sectionTwelve = sectionTwelve;
        this.sectionThirteen = sectionThirteen;
        this.scrollView = scrollView;
        this.summaryText = summaryText;
        this.toolbar = toolbar;
        this.toggleOne = toggleOne;
        this.toggleTwo = toggleTwo;
        this.toggleThree = toggleThree;
        this.toggleFour = toggleFour;
        this.toggleFive = toggleFive;
        this.iconView = iconView;
        this.toggleSix = toggleSix;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.labelSix = labelSix;
        this.labelSeven = labelSeven;
        this.labelEight = labelEight;
        this.labelNine = labelNine;
        this.labelTen = labelTen;
        this.labelEleven = labelEleven;
        this.labelTwelve = labelTwelve;
        this.labelThirteen = labelThirteen;
        this.labelFourteen = labelFourteen;
        this.labelFifteen = labelFifteen;
    }

    /**
     * Returns the root that bind stored, which is what a caller passes to an activity or container
     * to display this layout.
     */
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with no parent and no attaching. The returned root has no parent-derived layout
     * parameters until the caller adds it somewhere.
     */
    public static SettingsBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent is applied by hand after inflation rather than passed to the inflater, so
     * inflate always returns the layout's own root and bind always sees it. The parent still lets
     * the inflater build matching layout parameters. A true flag with a null parent throws at
     * addView.
     */
    public static SettingsBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Thirty-nine child lookups run one after another, each guarded by a null check that nests the
     * rest. So the chain either reaches the constructor call with every local set or falls out to
     * the throw. ViewBindings.findChildViewById searches only the children of view. If view is not
     * a ViewGroup, every lookup returns null and the method throws for frame_container, the first
     * ID.
     */
    public static SettingsBinding2 bind(View view) {
        // The first ID checked is frame_container, the same ID FrameFormBinding starts with. A
        // failure here means nothing beneath the root was matched.
        int id = ResourceIds.frame_container;
        FrameLayout frameContainer = ViewBindings.findChildViewById(view, id);
        if (frameContainer != null) {
            // The declared type LinearLayout is the expected class for the generic lookup. A view
            // with this ID of another class throws ClassCastException at this assignment rather
            // than reaching the null check.
            id = ResourceIds.section_one;
            LinearLayout sectionOne = ViewBindings.findChildViewById(view, id);
            if (sectionOne != null) {
                id = ResourceIds.section_two;
                LinearLayout sectionTwo = ViewBindings.findChildViewById(view, id);
                if (sectionTwo != null) {
                    id = ResourceIds.section_three;
                    LinearLayout sectionThree = ViewBindings.findChildViewById(view, id);
                    if (sectionThree != null) {
                        id = ResourceIds.section_four;
                        LinearLayout sectionFour = ViewBindings.findChildViewById(view, id);
                        if (sectionFour != null) {
                            id = ResourceIds.section_five;
                            LinearLayout sectionFive = ViewBindings.findChildViewById(view, id);
                            if (sectionFive != null) {
                                id = ResourceIds.section_six;
                                LinearLayout sectionSix = ViewBindings.findChildViewById(view, id);
                                if (sectionSix != null) {
                                    // The sections are checked in ascending order. If
                                    // section_seven is missing, sections one to six were found, id
                                    // is left at section_seven, and sections eight to thirteen and
                                    // everything after them are not searched at all.
                                    id = ResourceIds.section_seven;
                                    LinearLayout sectionSeven = ViewBindings.findChildViewById(view, id);
                                    if (sectionSeven != null) {
                                        id = ResourceIds.section_eight;
                                        LinearLayout sectionEight = ViewBindings.findChildViewById(view, id);
                                        if (sectionEight != null) {
                                            id = ResourceIds.section_nine;
                                            LinearLayout sectionNine = ViewBindings.findChildViewById(view, id);
                                            if (sectionNine != null) {
                                                id = ResourceIds.section_ten;
                                                LinearLayout sectionTen = ViewBindings.findChildViewById(view, id);
                                                if (sectionTen != null) {
                                                    id = ResourceIds.section_eleven;
                                                    LinearLayout sectionEleven = ViewBindings.findChildViewById(view, id);
                                                    if (sectionEleven != null) {
                                                        id = ResourceIds.section_twelve;
                                                        LinearLayout sectionTwelve = ViewBindings.findChildViewById(view, id);
                                                        if (sectionTwelve != null) {
                                                            id = ResourceIds.section_thirteen;
                                                            LinearLayout sectionThirteen = ViewBindings.findChildViewById(view, id);
                                                            if (sectionThirteen != null) {
                                                                // The scroll view is checked only after all thirteen
                                                                // sections. Its absence is therefore reported only
                                                                // when every section exists.
                                                                id = ResourceIds.scroll_view;
                                                                ScrollView scrollView = ViewBindings.findChildViewById(view, id);
                                                                if (scrollView != null) {
                                                                    // Each switch is a SwitchMaterial. A view registered
                                                                    // under toggle_one as a plain switch or another
                                                                    // widget fails with ClassCastException here, not
                                                                    // with the missing-view message.
                                                                    id = ResourceIds.toggle_one;
                                                                    SwitchMaterial toggleOne = ViewBindings.findChildViewById(view, id);
                                                                    if (toggleOne != null) {
                                                                        id = ResourceIds.toggle_two;
                                                                        SwitchMaterial toggleTwo = ViewBindings.findChildViewById(view, id);
                                                                        if (toggleTwo != null) {
                                                                            id = ResourceIds.toggle_three;
                                                                            SwitchMaterial toggleThree = ViewBindings.findChildViewById(view, id);
                                                                            if (toggleThree != null) {
                                                                                id = ResourceIds.toggle_four;
                                                                                SwitchMaterial toggleFour = ViewBindings.findChildViewById(view, id);
                                                                                if (toggleFour != null) {
                                                                                    id = ResourceIds.toggle_five;
                                                                                    SwitchMaterial toggleFive = ViewBindings.findChildViewById(view, id);
                                                                                    if (toggleFive != null) {
                                                                                        // The icon lookup under settings_icon sits between
                                                                                        // the fifth and sixth switches. When both
                                                                                        // settings_icon and toggle_six are absent, only
                                                                                        // settings_icon is named.
                                                                                        id = ResourceIds.settings_icon;
                                                                                        AppCompatImageView iconView = ViewBindings.findChildViewById(view, id);
                                                                                        if (iconView != null) {
                                                                                            id = ResourceIds.toggle_six;
                                                                                            SwitchMaterial toggleSix = ViewBindings.findChildViewById(view, id);
                                                                                            if (toggleSix != null) {
                                                                                                // title_text is resolved into the local summaryText.
                                                                                                // The failure message for this step therefore names
                                                                                                // title_text, not summaryText.
                                                                                                id = ResourceIds.title_text;
                                                                                                MaterialTextView summaryText = ViewBindings.findChildViewById(view, id);
                                                                                                if (summaryText != null) {
                                                                                                // The toolbar is found as a child under the toolbar
                                                                                                // ID, the same ID ToolbarFormBinding uses for its
                                                                                                // own toolbar.
                                                                                                id = ResourceIds.toolbar;
                                                                                                MaterialToolbar toolbar = ViewBindings.findChildViewById(view, id);
                                                                                                if (toolbar != null) {
                                                                                                // The fifteen labels are checked in ascending order
                                                                                                // after the toolbar. A missing label_one is reported
                                                                                                // only when the container, all sections, the scroll
                                                                                                // view, the switches, the icon, the title text and
                                                                                                // the toolbar have been found.
                                                                                                id = ResourceIds.label_one;
                                                                                                MaterialTextView labelOne = ViewBindings.findChildViewById(view, id);
                                                                                                if (labelOne != null) {
                                                                                                id = ResourceIds.label_two;
                                                                                                MaterialTextView labelTwo = ViewBindings.findChildViewById(view, id);
                                                                                                if (labelTwo != null) {
                                                                                                id = ResourceIds.label_three;
                                                                                                MaterialTextView labelThree = ViewBindings.findChildViewById(view, id);
                                                                                                if (labelThree != null) {
                                                                                                id = ResourceIds.label_four;
                                                                                                MaterialTextView labelFour = ViewBindings.findChildViewById(view, id);
                                                                                                if (labelFour != null) {
                                                                                                id = ResourceIds.label_five;
                                                                                                MaterialTextView labelFive = ViewBindings.findChildViewById(view, id);
                                                                                                if (labelFive != null) {
                                                                                                id = ResourceIds.label_six;
                                                                                                MaterialTextView labelSix = ViewBindings.findChildViewById(view, id);
                                                                                                if (labelSix != null) {
                                                                                                // Example of the skip rule: if label_seven and
                                                                                                // label_twelve are both absent, the chain stops at
                                                                                                // label_seven, and label_twelve is never searched,
                                                                                                // so its absence goes unreported until label_seven
                                                                                                // exists.
                                                                                                id = ResourceIds.label_seven;
                                                                                                MaterialTextView labelSeven = ViewBindings.findChildViewById(view, id);
                                                                                                if (labelSeven != null) {
                                                                                                id = ResourceIds.label_eight;
                                                                                                MaterialTextView labelEight = ViewBindings.findChildViewById(view, id);
                                                                                                if (labelEight != null) {
                                                                                                id = ResourceIds.label_nine;
                                                                                                MaterialTextView labelNine = ViewBindings.findChildViewById(view, id);
                                                                                                if (labelNine != null) {
                                                                                                id = ResourceIds.label_ten;
                                                                                                MaterialTextView labelTen = ViewBindings.findChildViewById(view, id);
                                                                                                if (labelTen != null) {
                                                                                                id = ResourceIds.label_eleven;
                                                                                                MaterialTextView labelEleven = ViewBindings.findChildViewById(view, id);
                                                                                                if (labelEleven != null) {
                                                                                                id = ResourceIds.label_twelve;
                                                                                                MaterialTextView labelTwelve = ViewBindings.findChildViewById(view, id);
                                                                                                if (labelTwelve != null) {
                                                                                                id = ResourceIds.label_thirteen;
                                                                                                MaterialTextView labelThirteen = ViewBindings.findChildViewById(view, id);
                                                                                                if (labelThirteen != null) {
                                                                                                id = ResourceIds.label_fourteen;
                                                                                                MaterialTextView labelFourteen = ViewBindings.findChildViewById(view, id);
                                                                                                if (labelFourteen != null) {
                                                                                                // label_fifteen is the last lookup. Once it
                                                                                                // succeeds, every local in the chain is non-null and
                                                                                                // the constructor call below cannot receive a null
                                                                                                // view.
                                                                                                id = ResourceIds.label_fifteen;
                                                                                                MaterialTextView labelFifteen = ViewBindings.findChildViewById(view, id);
                                                                                                if (labelFifteen != null) {
                                                                                                    // The arguments follow the constructor's parameter
                                                                                                    // order, with summaryText and toolbar after
                                                                                                    // toggleSix, not the field declaration order. The
                                                                                                    // cast of the root to LinearLayout runs only now, so
                                                                                                    // a root of another type throws ClassCastException
                                                                                                    // only after all thirty-nine lookups have succeeded.
                                                                                                    return new SettingsBinding2(
                                                                                                            (LinearLayout) view,
                                                                                                            frameContainer,
                                                                                                            sectionOne,
                                                                                                            sectionTwo,
                                                                                                            sectionThree,
                                                                                                            sectionFour,
                                                                                                            sectionFive,
                                                                                                            sectionSix,
                                                                                                            sectionSeven,
                                                                                                            sectionEight,
                                                                                                            sectionNine,
                                                                                                            sectionTen,
                                                                                                            sectionEleven,
                                                                                                            sectionTwelve,
                                                                                                            sectionThirteen,
                                                                                                            scrollView,
                                                                                                            toggleOne,
                                                                                                            toggleTwo,
                                                                                                            toggleThree,
                                                                                                            toggleFour,
                                                                                                            toggleFive,
                                                                                                            iconView,
                                                                                                            toggleSix,
                                                                                                            summaryText,
                                                                                                            toolbar,
                                                                                                            labelOne,
                                                                                                            labelTwo,
                                                                                                            labelThree,
                                                                                                            labelFour,
                                                                                                            labelFive,
                                                                                                            labelSix,
                                                                                                            labelSeven,
                                                                                                            labelEight,
                                                                                                            labelNine,
                                                                                                            labelTen,
                                                                                                            labelEleven,
                                                                                                            labelTwelve,
                                                                                                            labelThirteen,
                                                                                                            labelFourteen,
                                                                                                            labelFifteen);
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
                                }
                            }
                        }
                    }
                }
            }
        }

        // id is reassigned just before each lookup, so at this point it holds the ID whose lookup
        // returned null, and getResourceName turns it into a readable name for the message.
        // getResourceName throws Resources.NotFoundException instead if the ID is unknown to the
        // app's resources.
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(id)));
    }
}
