/*
 * Swaps a TextView's text with a fade. The view fades to transparent over half the duration, then
 * the end listener sets the new text and fades it back to opaque over the other half. The overload
 * without a duration uses 300 ms in total.
 */
package com.avast.android.ui.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class AnimationUtils {

    public static final int TEXT_CHANGE_ANIMATION_DURATION = 300;

    private AnimationUtils() {
    }

    public static void changeTextFadeOutFadeIn(final @Nullable TextView view, final @Nullable CharSequence sequence) {
        changeTextFadeOutFadeIn(view, sequence, TEXT_CHANGE_ANIMATION_DURATION);
    }

    public static void changeTextFadeOutFadeIn(final @Nullable TextView view, final @Nullable CharSequence sequence,
                                               long duration) {
        // Integer division: 300 gives 150 ms per phase, and 301 also gives 150, so an odd duration
        // loses one millisecond.
        final long halfDuration = duration / 2;
        // No start() call is needed here, because a ViewPropertyAnimator starts its queued changes
        // on its own.
        final ViewPropertyAnimator animator = view.animate()
            .alpha(0.f)
            .setInterpolator(new AccelerateInterpolator())
            .setDuration(halfDuration);
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (view != null) {
                    view.setText(sequence);
                    view.animate()
                        .alpha(1.f)
                        .setInterpolator(new AccelerateInterpolator())
                        .setDuration(halfDuration)
                        .start();
                    // view.animate() returns the same animator for each call on a view, so the
                    // listener is cleared to keep the fade-in's end from running this callback
                    // again and looping.
                    animator.setListener(null);
                }
            }
        });
    }
}
