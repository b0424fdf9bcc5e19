/*
 * Inflates the rating booster layout into itself and offers setters that fill the title, subtitle
 * and button views and make them visible. The text setters for both buttons also recompute the
 * row's visibility. That row is hidden when neither button was visible at the last such call.
 */
package com.avast.android.ui.dialogs.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.avast.android.ui.R
import com.google.android.material.button.MaterialButton

/**
 * Only a Context constructor exists, so this view is built in code rather than inflated from XML;
 * the suppressed lint check concerns exactly that.
 */
@SuppressLint("ViewConstructor")
class RatingBoosterDialogContentView(context: Context) : FrameLayout(context) {

    /**
     * Every lateinit view is assigned in init, right after inflation.
     */
    lateinit var title: TextView
    lateinit var subtitle: TextView
    lateinit var btnClose: ImageView
    lateinit var btnPrimary: MaterialButton
    lateinit var btnSecondary: MaterialButton
    lateinit var buttonsContainer: LinearLayout


    init {

        // Inflating with this as root attaches the layout's children here, and that must happen
        // before findViewById can find them.
        View.inflate(context, R.layout.ui_dialog_rating_booster, this)

        title = findViewById(R.id.title)
        subtitle = findViewById(R.id.subtitle)

        btnClose = findViewById(R.id.btn_close)
        btnPrimary = findViewById(R.id.btn_primary)
        btnSecondary = findViewById(R.id.btn_secondary)
        buttonsContainer = findViewById(R.id.button_container)
    }

    /**
     * INVISIBLE counts as not visible. Primary VISIBLE with secondary GONE keeps the container
     * VISIBLE, while both GONE or INVISIBLE sets it GONE.
     */
    private fun updateButtonsVisibility() {
        if (btnPrimary.visibility != View.VISIBLE && btnSecondary.visibility != View.VISIBLE) {
            buttonsContainer.visibility = View.GONE
        } else {
            buttonsContainer.visibility = View.VISIBLE
        }
    }

    fun setNegativeButtonText(@StringRes resId: Int) {
        btnSecondary.setText(resId)
        btnSecondary.visibility = View.VISIBLE
        updateButtonsVisibility()
    }

    fun setOnCloseButtonClickListener(onClickListener: OnClickListener?) {
        btnClose.setOnClickListener(onClickListener)
    }

    /**
     * Shows the button but leaves the container's visibility as it was, unlike the text setters.
     */
    fun setOnNegativeButtonClickListener(onClickListener: OnClickListener?) {
        btnSecondary.setOnClickListener(onClickListener)
        btnSecondary.visibility = View.VISIBLE
    }

    fun setOnPositiveButtonClickListener(onClickListener: OnClickListener?) {
        btnPrimary.setOnClickListener(onClickListener)
        btnPrimary.visibility = View.VISIBLE
    }

    fun setPositiveButtonText(@StringRes resId: Int) {
        btnPrimary.setText(resId)
        btnPrimary.visibility = View.VISIBLE
        updateButtonsVisibility()
    }

    fun setSubtitle(subtitle: CharSequence) {
        this.subtitle.text = subtitle
        this.subtitle.visibility = View.VISIBLE
    }

    fun setSubtitle(@StringRes resId: Int) {
        subtitle.setText(resId)
        subtitle.visibility = View.VISIBLE
    }

    /**
     * Sets only the accessibility description; visibility is unchanged.
     */
    fun setSubtitleContentDescription(subtitleContentDescription: CharSequence?) {
        this.subtitle.contentDescription = subtitleContentDescription
    }

    fun setTitle(title: CharSequence) {
        this.title.text = title
        this.title.visibility = View.VISIBLE
    }

    fun setTitle(@StringRes resId: Int) {
        title.setText(resId)
        title.visibility = View.VISIBLE
    }

    fun setTitleContentDescription(titleContentDescription: CharSequence?) {
        this.title.contentDescription = titleContentDescription

    }


    fun setNegativeButtonText(text: CharSequence) {
        btnSecondary.text = text
        btnSecondary.visibility = View.VISIBLE
        updateButtonsVisibility()
    }

    fun setPositiveButtonText(text: CharSequence) {
        btnPrimary.text = text
        btnPrimary.visibility = View.VISIBLE
        updateButtonsVisibility()
    }
}
