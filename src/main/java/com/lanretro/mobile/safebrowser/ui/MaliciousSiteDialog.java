/*
 * Warns before a flagged URL is loaded. It first counts the block through PingImplement, then
 * shows the URL underlined in red inside an alert. The block button only closes the alert; the
 * continue button loads the URL into the given WebView.
 */
package com.lanretro.mobile.safebrowser.ui;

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

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.ping.PingImplement;

public class MaliciousSiteDialog {
    public static void showAlert(final String url, Activity context, final WebView webView) {
        // A null activity returns before the ping, so nothing is counted.
        if (context == null) {
            return;
        }
        // The count is taken each time the alert is built, whichever button the user then picks.
        PingImplement.getInstance().pingBlockedWebCount(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View v = inflater.inflate(R.layout.malicious_site_dialog, null);
        TextView tv = (TextView) v.findViewById(R.id.blocked_site);
        tv.setText(url);
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.setTextColor(Color.RED);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        builder.setIcon(R.drawable.red_x_icon);
        builder.setTitle(R.string.malicious_site);
        // A null listener makes the block button only dismiss, leaving the WebView as it is.
        builder.setNegativeButton(context.getString(R.string.site_block), null);
        builder.setPositiveButton(context.getString(R.string.site_continue),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("MaliciousSiteDialog", "User clicked ok on dialog - Loading URL: " + url);
                    // Loads the same url that was shown, into the WebView captured when the alert
                    // was built.
                    webView.loadUrl(url);
                }
            });
        
        builder.show();
    }
}
