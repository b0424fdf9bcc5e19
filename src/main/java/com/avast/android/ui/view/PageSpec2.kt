/*
 * A ConstraintLayout that inflates a page layout and drives its icon, title, two subtitles,
 * primary and secondary buttons, action bar and step progress bar. The init block reads the XML
 * attributes, applying most texts only when present, while the secondary button text and action
 * bar visibility are always applied. Each element's top margin comes from a dimension resource,
 * with a default per element. Public setters write straight to the bound child views, so callers
 * can change any part after construction.
 */
package com.avast.android.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.avast.android.ui.R
import com.avast.android.ui.databinding.UiLayoutPageSpec2Binding

class PageSpec2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attrs, defStyle) {
    /**
     * Inflated with attachToParent true, so the layout's views become children of this view; as a
     * property initializer it runs before the init block, which relies on it.
     */
    val binding = UiLayoutPageSpec2Binding.inflate(LayoutInflater.from(context), this, true)

    init {
        // defStyle is passed as the default style attribute and 0 as the default style resource;
        // the array must be recycled once all reads are done.
        val array = context.obtainStyledAttributes(attrs, R.styleable.PageSpec2, defStyle, 0)

        array.getDrawable(R.styleable.PageSpec2_icon)?.let { setIcon(it) }
        array.getText(R.styleable.PageSpec2_title)?.let { setTitle(it) }
        array.getText(R.styleable.PageSpec2_subTitle)?.let { setSubTitle(it) }
        array.getText(R.styleable.PageSpec2_subTitle2)?.let { setSubTitle2Text(it) }
        array.getText(R.styleable.PageSpec2_primaryButtonText)?.let { setPrimaryButtonText(it) }
        // Called even when the attribute is absent: a null value hides the secondary button, so it
        // starts GONE unless XML gives it text.
        setSecondaryButtonText(array.getText(R.styleable.PageSpec2_secondaryButtonText))
        array.getText(R.styleable.PageSpec2_actionBarTitleText)
            ?.let { setActionBarTitleText(it) }
        // The action bar title and close button are shown unless the attribute sets false.
        setActionBarVisibility(array.getBoolean(R.styleable.PageSpec2_showActionBar, true))

        // The attribute is read as a resource id, not a pixel size; the setter resolves it, and
        // the default dimen id is used when the attribute is missing.
        setTitleMarginTop(
            array.getResourceId(
                R.styleable.PageSpec2_titleMarginTop,
                R.dimen.naw_page_spec2_title_margin_top
            )
        )
        setSubTitleMarginTop(
            array.getResourceId(
                R.styleable.PageSpec2_subTitleMarginTop,
                R.dimen.naw_page_spec2_sub_title_margin_top
            )
        )
        setSubTitle2MarginTop(
            array.getResourceId(
                R.styleable.PageSpec2_subTitle2MarginTop,
                R.dimen.naw_page_spec2_sub_title_2_margin_top
            )
        )
        setPrimaryButtonMarginTop(
            array.getResourceId(
                R.styleable.PageSpec2_primaryButtonMarginTop,
                R.dimen.naw_page_spec2_button_margin_top
            )
        )
        setSecondaryButtonMarginTop(
            array.getResourceId(
                R.styleable.PageSpec2_secondaryButtonMarginTop,
                R.dimen.naw_page_spec2_secondary_button_margin_top
            )
        )
        array.recycle()
    }

    fun setIcon(icon: Drawable) {
        binding.circleIv.setImageDrawable(icon)
    }

    fun setTitle(text: CharSequence) {
        binding.titleTv.text = text
    }

    fun setTitle(@StringRes resId: Int) {
        binding.titleTv.text = resources.getString(resId)
    }

    fun setTitleMarginTop(@DimenRes resIdTop: Int) {
        // Inside this subclass LayoutParams is ConstraintLayout.LayoutParams; setMargins zeroes
        // left, right and bottom, and reassigning the params makes the view lay out again. The
        // other margin setters follow the same steps.
        val topParams = binding.titleTv.layoutParams as LayoutParams
        topParams.setMargins(0, resources.getDimensionPixelSize(resIdTop), 0, 0)
        binding.titleTv.layoutParams = topParams
    }

    fun setSubTitle(text: CharSequence) {
        binding.subTitleTv.text = text
    }

    fun setSubTitle(@StringRes resId: Int) {
        binding.subTitleTv.text = resources.getString(resId)
    }

    fun setSubTitleMarginTop(@DimenRes resIdTop: Int) {
        val topParams = binding.subTitleTv.layoutParams as LayoutParams
        topParams.setMargins(0, resources.getDimensionPixelSize(resIdTop), 0, 0)
        binding.subTitleTv.layoutParams = topParams
    }

    fun setSubTitle2Text(text: CharSequence) {
        // Showing the view on every text set means the second subtitle appears only once text is
        // given; no method here hides it again.
        binding.subTitle2Tv.visibility = VISIBLE
        binding.subTitle2Tv.text = text
    }

    fun setSubTitle2Text(@StringRes resId: Int) {
        binding.subTitle2Tv.visibility = VISIBLE
        binding.subTitle2Tv.text = resources.getString(resId)
    }

    fun setSubTitle2MarginTop(@DimenRes resIdTop: Int) {
        val topParams = binding.subTitle2Tv.layoutParams as LayoutParams
        topParams.setMargins(0, resources.getDimensionPixelSize(resIdTop), 0, 0)
        binding.subTitle2Tv.layoutParams = topParams
    }

    /**
     * Defaults to VISIBLE; pass GONE or INVISIBLE to hide the bar.
     */
    fun setStepProgressBarVisibility(visibility: Int = View.VISIBLE) {
        binding.progressBar.visibility = visibility
    }

    fun setPrimaryButtonText(text: CharSequence) {
        binding.primaryBtn.text = text
    }

    fun setPrimaryButtonText(@StringRes resId: Int) {
        binding.primaryBtn.text = resources.getString(resId)
    }

    fun setPrimaryButtonMarginTop(@DimenRes resIdTop: Int) {
        val topParams = binding.primaryBtn.layoutParams as LayoutParams
        topParams.setMargins(0, resources.getDimensionPixelSize(resIdTop), 0, 0)
        binding.primaryBtn.layoutParams = topParams
    }

    fun setSecondaryButtonText(text: CharSequence?) {
        // Both null and an empty string clear the text and remove the button from layout; any
        // other text shows it.
        if (text.isNullOrEmpty()) {
            binding.secondaryBtn.text = ""
            binding.secondaryBtn.visibility = GONE
        } else {
            binding.secondaryBtn.text = text
            binding.secondaryBtn.visibility = VISIBLE
        }
    }

    fun setSecondaryButtonMarginTop(@DimenRes resIdTop: Int) {
        val topParams = binding.secondaryBtn.layoutParams as LayoutParams
        topParams.setMargins(0, resources.getDimensionPixelSize(resIdTop), 0, 0)
        binding.secondaryBtn.layoutParams = topParams
    }

    fun setActionBarTitleText(text: CharSequence) {
        binding.actionBarTitleTv.text = text
    }

    fun setActionBarTitleText(@StringRes resId: Int) {
        binding.actionBarTitleTv.text = resources.getString(resId)
    }

    fun setActionBarVisibility(status: Boolean) {
        // The title and close button always share one visibility.
        if (status) {
            binding.actionBarTitleTv.visibility = VISIBLE
            binding.modalCloseBtn.visibility = VISIBLE
        } else {
            binding.actionBarTitleTv.visibility = GONE
            binding.modalCloseBtn.visibility = GONE
        }
    }

    /**
     * The given listener is wrapped in a lambda that forwards the clicked view.
     */
    fun setPrimaryButtonOnClickListener(listener: OnClickListener) =
        binding.primaryBtn.setOnClickListener { listener.onClick(it) }

    fun setSecondaryButtonOnClickListener(listener: OnClickListener) =
        binding.secondaryBtn.setOnClickListener { listener.onClick(it) }

    /**
     * Delegates to StepProgressBar.setProgress, one state per step.
     */
    fun setStepCompletionProgress(stateOfSteps: List<StepProgressBar.StepState>) =
        binding.progressBar.setProgress(stateOfSteps)

    fun setModalCloseButtonOnClickListener(listener: OnClickListener) {
        binding.modalCloseBtn.setOnClickListener { view ->
            listener.onClick(view)
        }
    }
}
