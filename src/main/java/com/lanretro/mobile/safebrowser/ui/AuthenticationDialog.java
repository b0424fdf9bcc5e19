/*
 * Prompts for a username and password when a page asks for HTTP authentication, then answers the
 * WebView's HttpAuthHandler. The positive button passes the entered credentials to proceed, while
 * the negative button, back or an outside touch calls cancel; each path then dismisses the dialog.
 * The host fills in the message text built in onCreate.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanretro.mobile.browser.R;

public class AuthenticationDialog extends Dialog implements View.OnClickListener
{

    private Activity activity;
    /**
     * The pending page load waits until this handler receives either proceed or cancel.
     */
    private HttpAuthHandler authHandler;

    private String host;
    private String realm;
    private TextView message;
    private EditText mUsernameField;
    private EditText mPasswordField;
    private Button positiveButton;
    private Button negativeButton;

    public AuthenticationDialog(Activity activity, WebView webView, HttpAuthHandler authHandler, String host,
            String realm) {
        super(activity);
        this.activity = activity;
        this.authHandler = authHandler;
        this.host = host;
        this.realm = realm;
    }



    /**
     * Returns the field's current text as a String, used for the password passed to proceed.
     */
    private String readText(EditText edit) {
        String v =  edit.getEditableText().toString();
        return v;
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.auth_dialog_positive) {
            // Credentials are sent only while an activity reference is held; otherwise the click
            // leaves the dialog open.
            if(activity != null) {
                String username = mUsernameField.getText().toString();
                authHandler.proceed(username, readText(mPasswordField));
                dismiss();
            }
        } else if (id == R.id.auth_dialog_negative) {
            authHandler.cancel();
            dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.authentication_dialog);
        setTitle(activity.getResources().getString(R.string.auth_dialog_title));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Cancelling through back or an outside touch rejects the request the same way the
        // negative button does.
        OnCancelListener cancelListener = new OnCancelListener()
        {
            public void onCancel(DialogInterface dialog) {
                if (getAuthHandler() != null) {
                    getAuthHandler().cancel();
                }
                dismiss();
            }
        };
        setOnCancelListener(cancelListener);
        mUsernameField = (EditText) findViewById(R.id.auth_dialog_username_tv);
        mPasswordField = (EditText) findViewById(R.id.auth_dialog_password_tv);
        positiveButton = (Button) findViewById(R.id.auth_dialog_positive);
        negativeButton = (Button) findViewById(R.id.auth_dialog_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        message = (TextView) findViewById(R.id.auth_dialog_message);
        // The message resource is a format string whose placeholder is filled with the host, so
        // the user sees which site is asking.
        String messageStr = String.format(activity.getResources().getString(R.string.auth_dialog_msg), host);
        message.setText(messageStr);
    }

    private HttpAuthHandler getAuthHandler() {
        return authHandler;

    }

}
