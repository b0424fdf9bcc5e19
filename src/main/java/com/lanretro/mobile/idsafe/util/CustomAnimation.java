/*
 * Stateless helpers that build and start view animations, each lasting ANIMATION_DURATION (1000
 * ms). fadeInFadeOutImage chains two caller-supplied animations through listeners, swapping the
 * image between them. pushImageToCenterOfScreen and pushImageTopUpHalfScreen animate a
 * LinearLayout top margin frame by frame, so the view's layout params must be
 * LinearLayout.LayoutParams. The slide methods use TranslateAnimation and change visibility before
 * or after the move.
 */
package com.lanretro.mobile.idsafe.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CustomAnimation {

    public static final int ANIMATION_DURATION = 1000;

    /**
     * Only sets up the two animations; the caller starts fadeInAnimation. Because of its 1000 ms
     * start offset, the image swaps about 2000 ms after start and the fade-out then runs for
     * another 1000 ms.
     */
    public static void fadeInFadeOutImage(final Activity activity, final ImageView imageView,
                                          final int nextImageId,  Animation fadeInAnimation, final Animation fadeOutAnimation) {

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // After fading-in, exchange the image
                imageView.setImageResource(nextImageId);

                // Replaces the listener set further down before fadeOut is started from here, so
                // that earlier listener's clearAnimation runs only if fadeOut is started some
                // other way before fade-in ends.
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                imageView.startAnimation(fadeOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                imageView.clearAnimation();
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeOutAnimation.setDuration(ANIMATION_DURATION);
        fadeInAnimation.setDuration(ANIMATION_DURATION);
        fadeInAnimation.setStartOffset(ANIMATION_DURATION);
    }

    public static Animation pushImageToCenterOfScreen(final int topY, final View hero) {
        final int heroHeight = hero.getHeight();
        // The end margin centres the view on topY, for example topY 800 and height 200 give 700.
        // getHeight is 0 if the view has not been laid out yet.
        final int mHeroInitialMargin = topY  - heroHeight / 2;

        Animation translateAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                LinearLayout.LayoutParams params
                        = (LinearLayout.LayoutParams) hero.getLayoutParams();
                // The margin grows linearly from 0, for example 350 at interpolatedTime 0.5 with
                // an end margin of 700.
                params.topMargin = (int) (mHeroInitialMargin * interpolatedTime);
                hero.setLayoutParams(params);
            }
        };
        translateAnim.setDuration(ANIMATION_DURATION);
        // The returned animation is not started; the caller must start it.
        translateAnim.setFillAfter(true);
        return(translateAnim);
    }

    public static void pushImageTopUpHalfScreen(final int topY, final View view) {
        Animation translateAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                LinearLayout.LayoutParams params
                        = (LinearLayout.LayoutParams) view.getLayoutParams();
                // The margin goes from 0 to topY, for example topY 400 gives 200 halfway through.
                params.topMargin = (int) ((topY) * interpolatedTime);
                view.setLayoutParams(params);
            }
        };
        translateAnim.setDuration(ANIMATION_DURATION);

        view.startAnimation(translateAnim);
    }

    public static void slideFromBottom(final int fromYDelta, final View view) {

        // Made visible first so the slide can be seen from its first frame.
        view.setVisibility(View.VISIBLE);

        // Starts fromYDelta pixels below the view's place and ends at its layout position.
        TranslateAnimation slideFromBottom = new TranslateAnimation(0, 0, fromYDelta, 0);
        slideFromBottom.setDuration(ANIMATION_DURATION);
        slideFromBottom.setFillAfter(true);

        view.startAnimation(slideFromBottom);
    }

    public static void slideToBottom(final View view) {

        // Moves down by the view's own height, so the view ends just below its original place.
        TranslateAnimation slideToBottom = new TranslateAnimation(0, 0, 0, view.getHeight());
        slideToBottom.setDuration(ANIMATION_DURATION);
        slideToBottom.setFillAfter(true);
        slideToBottom.setInterpolator(new LinearInterpolator());
        slideToBottom.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden once the slide finishes, so the view no longer takes up layout space.
                view.setVisibility(View.GONE);
            }
        });

        view.startAnimation(slideToBottom);
    }

}
