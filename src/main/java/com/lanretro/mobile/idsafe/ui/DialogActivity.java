/*
 * The dialog's texts travel as intent extras: createDialog packs the title, message and button
 * text, and onCreate reads them back with the same keys to build an AlertDialog. Finishing is tied
 * to dismissal rather than to the button, so whatever closes the dialog also ends the activity.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows one message dialog (title, message, one button) on its own, so the activity that asked for
 * it can finish at once; this one finishes when the dialog goes.
 */
public class DialogActivity extends Activity {

    private static final String EXTRA_TITLE = "dialog_title";
    private static final String EXTRA_MESSAGE = "dialog_message";
    private static final String EXTRA_BUTTON = "dialog_button";

    /**
     * Only builds the intent; the caller must start it.
     */
    public static Intent createDialog(Context context, String title, String message, String buttonText) {
        return new Intent(context, DialogActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_BUTTON, buttonText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        new AlertDialog.Builder(this)
                .setTitle(intent.getStringExtra(EXTRA_TITLE))
                .setMessage(intent.getStringExtra(EXTRA_MESSAGE))
                .setPositiveButton(intent.getStringExtra(EXTRA_BUTTON), (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
