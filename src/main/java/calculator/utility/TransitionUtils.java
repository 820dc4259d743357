package calculator.utility;

import android.app.SharedElementCallback;
import android.transition.ArcMotion;
import android.transition.ChangeBounds;
import android.transition.Transition;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import androidx.core.app.ActivityOptionsCompat;



/**
 * Shared-element window transitions (members taken from com.calculator.vault.utility.TransitionUtils
 * as the program calls them).
 */
public abstract class TransitionUtils {

    /**
     * The transition name set on the content view must match the name the launching activity
     * passes to makeSceneTransition. Window features must be requested before the activity's
     * content is set.
     */
    public static void setup(AppCompatActivity activity, String transitionName) {
        activity.getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        activity.findViewById(android.R.id.content).setTransitionName(transitionName);
        activity.setEnterSharedElementCallback(new SharedElementCallback() {
        });
        // Enter and return use the same 300 ms bounds animation along an arc path.
        Transition enterTransition = (new ChangeBounds()).addTarget(android.R.id.content).setDuration(300L);
        enterTransition.setPathMotion(new ArcMotion());
        activity.getWindow().setSharedElementEnterTransition(enterTransition);
        Transition exitTransition = (new ChangeBounds()).addTarget(android.R.id.content).setDuration(300L);
        exitTransition.setPathMotion(new ArcMotion());
        activity.getWindow().setSharedElementReturnTransition(exitTransition);
    }
    public static ActivityOptionsCompat makeSceneTransition(AppCompatActivity activity, View sharedView, String transitionName) {
        return ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, transitionName);
    }

    /**
     * Window features must be requested before the activity's content is set.
     */
    public static void setupTransitions(AppCompatActivity activity) {
        activity.getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        activity.setExitSharedElementCallback(new SharedElementCallback() {
        });
        activity.getWindow().setSharedElementsUseOverlay(false);
    }
}
