/*
 * Shows a title-less about dialog with the app version and name, closed by back or by touching
 * outside it.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsc.shared.util.Utils;

public class AboutDialog extends Dialog
{
    /**
     * Kept for the resource and version lookups that populateViews makes on the hosting activity.
     */
    Activity activity;

    public AboutDialog(Activity activity) {
        super(activity);
        this.activity = activity;

    }

    private void populateViews() {
        String versionName = Utils.getVersion(activity);

        TextView tv = (TextView) this.findViewById(R.id.version_id);
        tv.setText(versionName);
        tv = (TextView) this.findViewById(R.id.dialog_app_name);
        tv.setText(activity.getResources().getString(R.string.app_name));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.app_about_veiw_layout);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Runs after setContentView so findViewById can locate the version and name views.
        populateViews();
    }
}
