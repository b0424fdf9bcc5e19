/*
 * Builds a horizontal row of five star views and plays a one-time, staggered fill-in animation
 * across them when the layout is created. The init block inflates the stars, hides each star's
 * full image, and schedules each star's animation 380 ms after the previous one. Each star's empty
 * image grows while fading out and is then removed from layout, while its full image grows while
 * fading in and then settles back to normal size.
 */
package com.avast.android.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import com.avast.android.ui.databinding.UiViewRateUsStarBinding

public class AnimationRatingBooster @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyle, defStyleRes) {

    init {
        inflateStars(context)
    }

    private fun animateStar(starView: UiViewRateUsStarBinding) {
        with(starView) {
            val imgRateUsStarEmpty = imgRateUsStarEmpty
            val imgRateUsStarFull = imgRateUsStarFull

            imgRateUsStarEmpty.animate()
                .setDuration(380) // double of 190
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            imgRateUsStarEmpty.visibility = View.GONE
                        }
                    }
                )
                .scaleX(1.5f)
                .scaleY(1.5f)
                .alpha(0f)


            imgRateUsStarFull.animate()
                .setDuration(380) // double of 190
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setListener(
                    object : AnimatorListenerAdapter() {
                        // This second stage starts only after the 380 ms grow-and-fade ends,
                        // shrinking the full star from 1.5 back to 1 over 190 ms, so each star
                        // takes 570 ms in all.
                        override fun onAnimationEnd(animation: Animator) {
                            imgRateUsStarFull.animate()
                                .setDuration(190)
                                .setInterpolator(AccelerateDecelerateInterpolator())
                                .scaleX(1f)
                                .scaleY(1f)
                        }
                    }
                )
                .scaleX(1.5f)
                .scaleY(1.5f)
                .alpha(1f)
        }
    }

    private fun inflateStars(context: Context) {
        repeat(5) {
            val starView = UiViewRateUsStarBinding.inflate(LayoutInflater.from(context), this, true)
            // The full image starts fully transparent so that animating alpha to 1 in animateStar
            // fades it in.
            starView.imgRateUsStarFull.alpha = 0f
            // The delay is the star's index times 380 ms, so star 0 starts at once and star 4 at
            // 1520 ms, each as the previous star's first stage ends.
            starView.root.postDelayed(
                {
                    animateStar(starView)
                },
                it * 380L //double of 190
            )
        }
    }

    companion object
}
