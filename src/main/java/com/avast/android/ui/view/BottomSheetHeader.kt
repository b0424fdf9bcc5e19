package com.avast.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.updateLayoutParams
import com.avast.android.ui.R
import com.avast.android.ui.databinding.UiViewBottomSheetHeaderBinding
import com.avast.android.ui.utils.setVisible

/**
 * Bottom sheet header view - contains title, subtitle, close button (optional) and
 * bottom separator (optional)
 */
class BottomSheetHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Inflation happens here at construction, before init reads attributes, so the setters in init
     * can reach the views.
     */
    private val viewBinding = UiViewBottomSheetHeaderBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomSheetHeader, 0, 0)
        setTitle(typedArray.getString(R.styleable.BottomSheetHeader_uiBottomSheetHeaderTitle))
        setSubtitle(typedArray.getString(R.styleable.BottomSheetHeader_uiBottomSheetHeaderSubtitle))
        // The close button defaults to hidden.
        showCloseButton(
            typedArray.getBoolean(
                R.styleable.BottomSheetHeader_uiBottomSheetHeaderShowCloseButton, false
            )
        )
        // The separator defaults to shown.
        showSeparator(
            typedArray.getBoolean(
                R.styleable.BottomSheetHeader_uiBottomSheetHeaderShowBottomSeparator, true
            )
        )
        setTitleMaxLines(typedArray.getInt(R.styleable.BottomSheetHeader_uiBottomSheetHeaderTitleMaxLines, 1))
        setSubtitleMaxLines(typedArray.getInt(R.styleable.BottomSheetHeader_uiBottomSheetHeaderSubtitleMaxLines, 2))
        // Centering is applied after the close button visibility is set, because the start margin
        // depends on that visibility.
        setTitleCenterAligned(
            typedArray.getBoolean(R.styleable.BottomSheetHeader_uiBottomSheetHeaderTitleCenterAligned, false)
        )
        // Recycling returns the TypedArray to the pool; it must not be read after this.
        typedArray.recycle()
    }

    /**
     * Set click listener on close icon
     */
    fun setCloseButtonOnClickListener(listener: OnClickListener) {
        viewBinding.uiBottomSheetHeaderCloseIcon.setOnClickListener(listener)
    }

    /**
     * Set the subtitle which is displayed below the header title.
     */
    fun setSubtitle(subtitle: String?) {
        // Only null hides the subtitle; an empty string keeps it visible with no text.
        viewBinding.uiBottomSheetHeaderSubtitle.setVisible(subtitle != null)
        viewBinding.uiBottomSheetHeaderSubtitle.text = subtitle
    }

    /**
     * Set the maximum number of subtitle lines.
     */
    fun setSubtitleMaxLines(maxLines: Int) {
        viewBinding.uiBottomSheetHeaderSubtitle.maxLines = maxLines
    }

    /**
     * Set the title which is displayed at the top of the header
     */
    fun setTitle(title: String?) {
        viewBinding.uiBottomSheetHeaderTitle.text = title
    }

    /**
     * Sets whether to align title centered-middle of the bottom-sheet header.
     */
    fun setTitleCenterAligned(centerAligned: Boolean) {
        // Centering is computed once from the current close button visibility; toggling the button
        // later does not update the margin until this is called again.
        if (centerAligned) {
            viewBinding.uiBottomSheetHeaderTitle.textAlignment = TEXT_ALIGNMENT_CENTER
            viewBinding.uiBottomSheetHeaderTitle.updateLayoutParams<MarginLayoutParams> {
                marginStart = resources.getDimensionPixelSize(
                    when (viewBinding.uiBottomSheetHeaderCloseIcon.visibility) {
                        // The wider margin while the close icon is visible leaves room for it so
                        // the title stays visually centered.
                        VISIBLE -> R.dimen.grid_16
                        else -> R.dimen.grid_4
                    }
                )
            }
        } else {
            viewBinding.uiBottomSheetHeaderTitle.textAlignment = TEXT_ALIGNMENT_VIEW_START
            viewBinding.uiBottomSheetHeaderTitle.updateLayoutParams<MarginLayoutParams> {
                marginStart = resources.getDimensionPixelSize(R.dimen.grid_4)
            }
        }
    }

    /**
     * Set the maximum number of title lines.
     */
    fun setTitleMaxLines(maxLines: Int) {
        viewBinding.uiBottomSheetHeaderTitle.maxLines = maxLines
    }

    /**
     * Whether to show the close icon.
     */
    fun showCloseButton(show: Boolean) {
        viewBinding.uiBottomSheetHeaderCloseIcon.setVisible(show)
    }

    /**
     * Whether to show the separator line at the bottom edge of the header
     */
    fun showSeparator(show: Boolean) {
        viewBinding.uiBottomSheetHeaderSeparator.setVisible(show)
    }

    companion object
}
