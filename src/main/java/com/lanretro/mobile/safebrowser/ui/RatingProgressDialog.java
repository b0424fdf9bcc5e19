/*
 * Wraps an indeterminate progress dialog in a fragment found by a fixed tag. This lets the static
 * helpers show a single instance and later dismiss it through the same FragmentManager.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanretro.mobile.browser.R;

public class RatingProgressDialog extends DialogFragment {
	private static final String RATING_PROGRESS_DIALOG_TAG = "rating_progress_dialog";
	
	public static void dismissDialog(FragmentManager fm) {
		try {
			// IllegalStateException, which fragment operations can raise after the host's state is
			// saved, is logged and ignored here and in showDialog.
			DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(RATING_PROGRESS_DIALOG_TAG);
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public static void showDialog(FragmentManager fm) {
		try {
			FragmentTransaction ft = fm.beginTransaction();
			// Any existing instance under the tag is removed in the same transaction, so only one
			// is shown. The transaction is also added to the back stack.
			Fragment prev = fm.findFragmentByTag(RATING_PROGRESS_DIALOG_TAG);
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			
			DialogFragment dialog = new RatingProgressDialog();
			dialog.show(ft, RATING_PROGRESS_DIALOG_TAG);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(getString(R.string.process_request));
		dialog.setMessage(getString(R.string.ratings_check));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
