/*
 * Shows the decrypted application log in a screen without a title bar and lets the user either
 * email it or dismiss it. The email takes its recipients, subject, body and attachment from the
 * configuration. onCreate installs the layout from rootViewID and then calls initView, which fills
 * the text view and wires both buttons. Either button finishes the activity.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.logging.LogEmail;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.mobile.idsc.shared.util.Utils;

public class LogPreviewActivity extends Activity {

    /**
     * Expects the layout from rootViewID to contain the log text view and both buttons, so a
     * subclass that changes the layout must keep those ids.
     */
    protected void initView() {
        TextView logView = ((TextView)findViewById(R.id.txtVwLogData));

        //To decode the plain text and display the text
        String plainTextData = SecureLogger2.getPlainTextLogData();
        Log.d("LogPreviewActivity","got plain decrypted data for log viewer");
        logView.setText(plainTextData);

        ((Button) findViewById(R.id.btnSendEmailLog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogEmail email = ConfigurationManager.getInstance().getLogEmail();
                Intent intent = Utils.getSendEmailIntent(LogPreviewActivity.this,
                        email.getRecipients(),
                        email.getSubject(), email.getBody(),
                        email.getAttachment());
                // The chooser lets the user pick a mail app. Finishing right away leaves this
                // screen without waiting for the send.
                LogPreviewActivity.this.startActivity(Intent.createChooser(intent, "Email:"));
                finish();
            }
        });

        ((Button) findViewById(R.id.btnCancelEmailLog)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before setContentView, and the content must be set before
        // initView looks up its views.
        setContentView(rootViewID());
        initView();
    }

    protected int rootViewID() {
        return R.layout.log_preview;
    }

    protected int viewID() {
        return R.id.log_preview_page;
    }


}
