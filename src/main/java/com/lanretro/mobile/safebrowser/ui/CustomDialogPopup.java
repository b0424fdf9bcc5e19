package com.lanretro.mobile.safebrowser.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.history.History;
import com.lanretro.mobile.safebrowser.ping.PingImplement;
import com.lanretro.mobile.safebrowser.welcome.Command;
import com.lanretro.mobile.safebrowser.welcome.WelcomeUtil;

/**
 * This class creates a custom dialog box with two options
 * 
 */
public class CustomDialogPopup extends Dialog implements View.OnClickListener {

    private Activity activity;
    private WebView webView;
    private Command command;
    private String message;
    private String positiveText;
    private String negativeText;
    private Handler resultHandler;

    /**
     * Layout elements
     */
    
    private TextView messageView;
    private Button   positiveButton;
    private Button   negativeButton;

    boolean messageOnly;

    /**
     * Delivers at most one result per handler; the handler is cleared afterwards so later calls do
     * nothing.
     */
    private void sendResult(int result) {
        if (resultHandler != null) {
            resultHandler.sendEmptyMessage(result);
            resultHandler = null;
        }
    }

    /**
     * Executes the command this dialog was created for, if one is set.
     */
   
    public void doAction() {
        if (command != null) {
            switch (command) {
                case CLEAR_HISTORY:
                    WelcomeUtil.getInstance().clearBrowserHistory();
                    WelcomeUtil.getInstance().showSetting("history");
                    PingImplement.getInstance().clearHistory(activity);
                    break;
                case CLEAR_COOKIES:
                    WelcomeUtil.getInstance().removeAllCookies();
                    PingImplement.getInstance().clearCookie(activity);
                    break;
                case CLEAR_ALL:
                    History.deleteAllHistory();
                    WelcomeUtil.getInstance().removeAllCookies();
                    break;
                case CLEAR_CACHE:
                    WelcomeUtil.getInstance().removeCache();
                    PingImplement.getInstance().clearCache(activity);
                    break;
                case RESET_BROWSER:
                    WelcomeUtil.getInstance().doReset();
                    PingImplement.getInstance().resetBrowser(activity);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The positive button runs the command, the negative button only closes the dialog.
     */
    
    @Override
    public void onClick(View v) {
        // Result codes: 1 positive, 2 negative, 3 any other view. Because sendResult forgets the
        // handler, the trailing sendResult(3) does nothing after a 1 or 2.
        int id = v.getId();
        if (id == R.id.dialog_positive) {
            // Without an activity the positive button sends no result and runs no action, so the
            // trailing 3 is delivered instead.
            if (null != activity) {
                sendResult(1);
                doAction();
            }
        } else if (id == R.id.dialog_negative) {
            sendResult(2);
            // on handling the negative button click we don't have to do anything.
            dismiss();
        }
        sendResult(3);
        // Every click path ends in dismiss; calling it twice on the negative path is harmless.
        dismiss();
    }

    /**
     * If a message is to be displayed then The string is wrapped using this
     * 
     * @param activity
     * @param webView
     * @param cmd
     * @param message
     */
    
    public CustomDialogPopup(Activity activity, WebView webView, Command cmd, String message) {
        super(activity);
        this.activity = activity;
        this.command = cmd;
        this.webView = webView;
        this.message = message;
        // Message only: onCreate leaves both buttons with their layout defaults.
        this.messageOnly = true;
    }

    /**
     * If a message and two buttons are required then this initialization is used
     * @param activity
     * @param webView
     * @param cmd
     * @param message
     * @param positiveText
     * @param negativeText
     */
    public CustomDialogPopup(Activity activity, WebView webView, Command cmd, String message,
            String positiveText, String negativeText) {
        super(activity);
        this.activity = activity;
        this.command = cmd;
        this.webView = webView;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.messageOnly = false;
    }

    public CustomDialogPopup(Activity activity, Command cmd, String message,
            String positiveText, String negativeText) {
        super(activity);
        this.activity = activity;
        this.command = cmd;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.messageOnly = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);

        // Bind to layout elements
        messageView = (TextView) findViewById(R.id.dialog_message);
        positiveButton = (Button) findViewById(R.id.dialog_positive);
        negativeButton = (Button) findViewById(R.id.dialog_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        messageView.setText(message);
        messageView.setGravity(Gravity.CENTER);

        final View separator = this.findViewById(R.id.separator);

        // A missing text hides its button and the shared separator.
        if (!messageOnly) {
            if (null != positiveText) {
                positiveButton.setText(positiveText);
            } else {
                separator.setVisibility(View.GONE);
                positiveButton.setVisibility(View.GONE);
            }
            if (null != negativeText) {
                negativeButton.setText(negativeText);
            } else {
                separator.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the handler that receives the result of the button click
     * @param h
     */
    public void setHandler(Handler h) {
        this.resultHandler = h;
    }

    /**
     * Adds nothing beyond Dialog.show.
     */
    @Override
    public void show() {
        super.show();
    }
}
