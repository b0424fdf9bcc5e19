/*
 * Warns that a requested page was flagged as malicious. It counts the block first, then shows a
 * dialog with the address underlined in red. The negative button only dismisses the dialog, while
 * the positive button loads the address in the supplied WebView anyway.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.ping.PingImplement;

public class MaliciousSiteDialog {

    public static void showAlert(final String url, Activity activity, final WebView webView ) {
        // With no activity there is nothing to build the dialog on, so the method returns before
        // counting the block.
        if (  null == activity  ){
            return;
        }
        // The count is recorded before the dialog appears, so it rises even if the user then
        // continues to the page.
        PingImplement.getInstance().BlockedWebCount(activity);
        LayoutInflater factory = activity.getLayoutInflater();
        View dialogView = factory.inflate( R.layout.malicious_site_dialog, null );
        TextView textView = (TextView)dialogView.findViewById(R.id.blocked_site);
        textView.setText(url);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        textView.setTextColor(Color.RED);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        builder.setIcon(R.drawable.red_x_icon);
        builder.setTitle(R.string.malicious_site);
        builder.setNegativeButton(activity.getString(R.string.site_block), null);
        builder.setPositiveButton(activity.getString(R.string.site_continue), new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("MaliciousSiteDialog" , "User clicked ok on dialog - Loading URL: " + url);
                    webView.loadUrl(url);
                }
        });

        builder.show();

    }

}
