/*
 * Shows a title-less dialog with a message and a positive and a negative button, laid out from the
 * custom_dialog resource. The constructors only store the message, button labels and click
 * listeners. onCreate, which Android calls the first time the dialog is shown, inflates the
 * layout, finds the three views and applies the stored values. The two-argument constructor leaves
 * the labels and listeners null, so that dialog keeps the layout's default labels and its buttons
 * get no click handlers.
 */
package com.lanretro.mobile.idsc.shared.customWidgets;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanretro.mobile.safebrowser.sharedUtils.R;

public class CustomDialogPopup extends Dialog {

    private Activity activity;
    private String message;
    private String positiveText;
    private String negativeText;
    private Button positiveButton;
    private Button negativeButton;
    private TextView messageView;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public CustomDialogPopup(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
    }

    public CustomDialogPopup(Activity activity, String message, String positiveText, String negativeText,
                       View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        messageView = findViewById(R.id.dialog_message);
        positiveButton = findViewById(R.id.dialog_positive);
        negativeButton = findViewById(R.id.dialog_negative);

        // Either listener may be null, for example after the message-only constructor; the button
        // then has no click handler.
        positiveButton.setOnClickListener(positiveListener);
        negativeButton.setOnClickListener(negativeListener);

        messageView.setText(message);
        messageView.setGravity(Gravity.CENTER);
        // A null label leaves the text defined in the layout.
        if (positiveText != null) {
            positiveButton.setText(positiveText);
        }
        if (negativeText != null) {
            negativeButton.setText(negativeText);
        }
    }

    @Override
    public void show() {
        // Only delegates; onCreate has already run by the time the dialog appears.
        super.show();
    }
}
