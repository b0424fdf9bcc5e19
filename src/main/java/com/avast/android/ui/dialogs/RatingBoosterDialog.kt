/*
 * Builds a Material alert dialog whose only body is a RatingBoosterDialogContentView, filled from
 * the title, message, content descriptions and button texts held by the base fragment.
 * onCreateDialog copies each non-empty value into the content view and wires its buttons. Positive
 * and negative clicks dismiss the dialog and then report mRequestCode to every registered listener
 * of that kind. The close button only dismisses.
 */
package com.avast.android.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.avast.android.ui.dialogs.builder.BaseDialogBuilder
import com.avast.android.ui.dialogs.interfaces.INegativeButtonDialogListener
import com.avast.android.ui.dialogs.interfaces.IPositiveButtonDialogListener
import com.avast.android.ui.dialogs.view.RatingBoosterDialogContentView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class RatingBoosterDialog : BaseDialogFragment() {

    companion object {
        @JvmStatic
        fun createBuilder(context: Context?, fragmentManager: FragmentManager?): RatingBoosterDialogBuilder {
            return RatingBoosterDialogBuilder(context, fragmentManager, RatingBoosterDialog::class.java)
        }

        /**
         * Dismisses before notifying, so each positive listener gets mRequestCode after the dialog
         * has been told to close; with no listeners the click only dismisses.
         */
        private fun onPositiveClicked(dialog: RatingBoosterDialog, view: View) {
            dialog.dismiss()
            for (listener: IPositiveButtonDialogListener in dialog.positiveButtonDialogListeners) {
                listener.onPositiveButtonClicked(dialog.mRequestCode)
            }
        }

        /**
         * Same order as onPositiveClicked, for the negative listeners.
         */
        private fun onNegativeClicked(dialog: RatingBoosterDialog, view: View) {
            dialog.dismiss()
            for (listener: INegativeButtonDialogListener in dialog.negativeButtonDialogListeners) {
                listener.onNegativeButtonClicked(dialog.mRequestCode)
            }
        }

        /**
         * No listener hears about a close; it only dismisses.
         */
        private fun onCloseClicked(dialog: RatingBoosterDialog, view: View) {
            dialog.dismiss()
        }
    }

    override fun onBuild(initialBuilder: BaseDialogBuilder<*>?) {

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        onCreateDialog()
        val builder: AlertDialog.Builder = MaterialAlertDialogBuilder(requireContext())

        // Every step below checks this for null before touching it.
        val ratingBoosterDialogContentView = context?.let { RatingBoosterDialogContentView(it) }

        // TextUtils.isEmpty is true for null or zero length, which is what makes the !! safe. For
        // example, a title of "Rate us" goes to setTitle, while a null title leaves the layout's
        // title view as inflated.
        if (!TextUtils.isEmpty(title) && ratingBoosterDialogContentView != null) {
            ratingBoosterDialogContentView.setTitle(title!!)
        }

        if (!TextUtils.isEmpty(titleContentDescription) && ratingBoosterDialogContentView != null) {
            ratingBoosterDialogContentView.setTitleContentDescription(titleContentDescription)
        }

        // The let repeats the null check that isEmpty already made, then sets the subtitle.
        if (!TextUtils.isEmpty(message)) {
            message?.let {
                if (ratingBoosterDialogContentView != null) {
                    ratingBoosterDialogContentView.setSubtitle(it)
                }
            }
        }

        if (!TextUtils.isEmpty(messageContentDescription) && ratingBoosterDialogContentView != null) {
            ratingBoosterDialogContentView.setSubtitleContentDescription(messageContentDescription)
        }

        // The negative listener is attached only when negative text exists. Without that text the
        // secondary button keeps the layout's own state.
        if (!TextUtils.isEmpty(negativeButtonText)) {
            if (ratingBoosterDialogContentView != null) {
                ratingBoosterDialogContentView.setNegativeButtonText(negativeButtonText!!)
            }

            if (ratingBoosterDialogContentView != null) {
                ratingBoosterDialogContentView.setOnNegativeButtonClickListener { view ->
                    onNegativeClicked(
                        this,
                        view
                    )
                }
            }
        }

        if (!TextUtils.isEmpty(positiveButtonText)) {
            if (ratingBoosterDialogContentView != null) {
                ratingBoosterDialogContentView.setPositiveButtonText(positiveButtonText!!)
            }

            if (ratingBoosterDialogContentView != null) {
                ratingBoosterDialogContentView.setOnPositiveButtonClickListener { view ->
                    onPositiveClicked(
                        this,
                        view
                    )
                }
            }
        }

        // Attached whatever texts were supplied.
        if (ratingBoosterDialogContentView != null) {
            ratingBoosterDialogContentView.setOnCloseButtonClickListener { onCloseClicked(this, it) }
        }

        builder.setView(ratingBoosterDialogContentView)
        // show() creates the dialog, displays it and returns it as this fragment's Dialog.
        return builder.show()
    }

    /**
     * prepareArguments contributes an empty Bundle of dialog-specific arguments, and self returns
     * this so chained calls keep this builder type.
     */
    class RatingBoosterDialogBuilder(context: Context?, fragmentManager: FragmentManager?, clazz: Class<out BaseDialogFragment>?) :
        BaseDialogBuilder<RatingBoosterDialogBuilder>(context, fragmentManager, clazz) {

        override fun prepareArguments(): Bundle {
            return Bundle()
        }

        override fun self(): RatingBoosterDialogBuilder {
            return this
        }
    }
}
