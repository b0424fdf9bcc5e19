/*
 * An indeterminate progress dialog fragment that two static helpers show and dismiss by one shared
 * tag. showDialog removes any existing dialog with that tag in the same transaction and then shows
 * a new one, so at most one is attached. Both helpers print and swallow an IllegalStateException
 * from the fragment manager, and neither reports a failure to the caller.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanretro.mobile.idsafe.R;

public class RatingProgressDialog extends DialogFragment {

    public static void dismissDialog(FragmentManager fm){
    	try{
    		DialogFragment ratingProgressDialog = (DialogFragment) fm.findFragmentByTag("rating_progress_dialog");
    		if (ratingProgressDialog != null) {
    			ratingProgressDialog.dismiss();
    		}			
    	} catch (IllegalStateException e){
    		e.printStackTrace();
    	}
    }        

    public static void showDialog(FragmentManager fm){
    	try{
    		FragmentTransaction fragmentTransaction = fm.beginTransaction();
            Fragment frag = fm.findFragmentByTag("rating_progress_dialog");
            if (frag != null) {
                fragmentTransaction.remove(frag);
            }

            // The transaction goes on the back stack, so dismissing the fragment pops this entry
            // instead of only removing the fragment.
            fragmentTransaction.addToBackStack(null);
            DialogFragment ratingProgressDialog = new RatingProgressDialog();
            ratingProgressDialog.show(fragmentTransaction, "rating_progress_dialog");
    	} catch (IllegalStateException e){
    		e.printStackTrace();
    	}
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// The dialog shows a spinner with no progress value. It is not cancelable through
    	// setCancelable, and dismissal is expected from dismissDialog.
    	ProgressDialog progressDialog=new ProgressDialog(getActivity());
    	progressDialog.setTitle(getString(R.string.process_request));
    	progressDialog.setMessage(getString(R.string.ratings_check));
    	progressDialog.setIndeterminate(true);
    	progressDialog.setCancelable(false);
    	progressDialog.setCanceledOnTouchOutside(true);
        return progressDialog;
    }
}
