/*
 * Rating prompt whose message and stored opt-out depend on isSpecial. The special variant uses its
 * own message and the special-feature never flag; the normal one uses the general never-show flag.
 * Rate opens the store through WelcomeUtil and then sets the flag, Never sets the flag without
 * rating, and Maybe later changes nothing. The back key and outside taps cannot dismiss the
 * dialog, so one of the three buttons must close it.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.safebrowser.welcome.Command;
import com.lanretro.mobile.safebrowser.welcome.WelcomeUtil;

public class FeedbackDialog extends AlertDialog{
    private final static String logTag = FeedbackDialog.class.getSimpleName();

    public FeedbackDialog(final Context context, final boolean isSpecial) {

        super(context);

        this.setTitle(context.getString(R.string.give_us_feedback));
        if (isSpecial) {
            this.setMessage(context.getString(R.string.special_give_us_feedback_message));
        } else {
            this.setMessage(context.getString(R.string.help_us_make_the_app_better_share_your_thoughts_about_the_app_with_us));
        }

        // The never flag is set even when rating fails, because rateThisApp catches its own
        // exceptions.
        this.setButton(BUTTON_POSITIVE, context.getString(R.string.help_rate_this_app), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rateThisApp(context);
                if (isSpecial) {
                    ConfigurationManager.getInstance().setSpecialFeatureNeverRateDialog(true);
                } else {
                    ConfigurationManager.getInstance().setNeverShowRateDialog(true);
                }
            }
        });
        this.setButton(BUTTON_NEGATIVE, context.getString(R.string.mayber_late), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // tap on "Maybe later": the configuration manager is left unchanged
            }
        });
        this.setButton(BUTTON_NEUTRAL, context.getString(R.string.never), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isSpecial) {
                    ConfigurationManager.getInstance().setSpecialFeatureNeverRateDialog(true);
                } else {
                    ConfigurationManager.getInstance().setNeverShowRateDialog(true);
                }
            }
        });
        this.setCancelable(false);
    }

    /**
     * The rating-count ping is sent only after doAction returns. Any exception from either call is
     * logged at debug level and swallowed, so a button tap cannot crash the app.
     */
    private void rateThisApp(Context context) {
        try {
            WelcomeUtil.getInstance().doAction(Command.RATE_THIS_APP.toString());
            PingImplement.getInstance().sumUpNumberOfRateThisApp(context);
        } catch (Exception e) {
            Log.d(logTag, "rateThisApp - failed to take user to store for rating this app from pop-up", e);
        }
    }
}
