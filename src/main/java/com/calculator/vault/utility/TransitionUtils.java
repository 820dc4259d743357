package com.calculator.vault.utility;

import transitions.ArcPathMotion;
import transitions.BoundsTransition;
import transitions.NoOpSharedElementCallback;

import android.transition.Transition;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

/**
 * Helpers that set up shared-element window transitions on the activity content view.
 */
public abstract class TransitionUtils {
    public static ActivityOptionsCompat makeSceneTransitionOptions(AppCompatActivity activity, View sharedView, String transitionName) {
        return ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, transitionName);
    }

    /**
     * Window features must be requested before the activity's content is set.
     */
    public static void disableSharedElementTransitions(AppCompatActivity activity) {
        activity.getWindow().requestFeature(13);
        activity.setExitSharedElementCallback(new NoOpSharedElementCallback());
        activity.getWindow().setSharedElementsUseOverlay(false);
    }

    /**
     * The transition name set on the content view must match the name the launching activity
     * passes to makeSceneTransitionOptions.
     */
    public static void setupSharedElementTransition(AppCompatActivity activity, String transitionName) {
        activity.getWindow().requestFeature(13);
        activity.findViewById(android.R.id.content).setTransitionName(transitionName);
        activity.setEnterSharedElementCallback(new NoOpSharedElementCallback());
        // Enter and return use the same 300 ms bounds animation along an arc path.
        Transition enterTransition = (new BoundsTransition()).addTarget(android.R.id.content).setDuration(300L);
        enterTransition.setPathMotion(new ArcPathMotion());
        activity.getWindow().setSharedElementEnterTransition(enterTransition);
        Transition exitTransition = (new BoundsTransition()).addTarget(android.R.id.content).setDuration(300L);
        exitTransition.setPathMotion(new ArcPathMotion());
        activity.getWindow().setSharedElementReturnTransition(exitTransition);
    }
}
