/*
 * Builds an alert dialog that invites feedback. Its positive button opens a web form through an
 * ACTION_VIEW intent, picking the form variant by whether the device is a tablet, and then records
 * the feedback flag in ConfigurationManager. The negative button only closes the dialog.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;

/**
 * Dialog asking the user to give feedback about the app
 *
 */
public class FeedbackDialog extends AlertDialog {
    
    public FeedbackDialog(Context context) {
        super(context);
        setTitle(context.getString(R.string.give_us_feedback));
        setMessage(context.getString(R.string.help_us_make_the_app_better_share_your_thoughts_about_the_app_with_us));
        setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.give_feedback), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                // The two form addresses differ only in their device parameter, chosen here by
                // tablet or phone.
                intent.setData(Uri.parse(ConfigurationManager.getInstance().isDeviceTypeTablet() ? "https://feedback.example/pfb/pFeedback_form.aspx?pfb=go&products=idsafe_mobile&device=drdtbl"
                        : "https://feedback.example/pfb/pFeedback_form.aspx?pfb=go&products=idsafe_mobile&device=drdph"));
                FeedbackDialog.this.getContext().startActivity(intent);
                // The flag is set only on this path, after startActivity returns; the negative
                // button and cancelling leave it unchanged.
                ConfigurationManager.getInstance().setFeedbackFlag(true);
            }
        });
        setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.mayber_late), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing      
            }
        });     
        // Back or an outside touch closes the dialog the same way the negative button does.
        setCancelable(true);        
    }
}
