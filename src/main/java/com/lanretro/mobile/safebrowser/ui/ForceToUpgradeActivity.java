/*
 * Full-screen upgrade notice whose Cancel button closes it.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanretro.mobile.browser.R;

public class ForceToUpgradeActivity extends Activity {

    /**
     * Static launcher that starts this activity from any Context with an explicit intent.
     */
    public static void show(Context c) {
        Intent i = new Intent(c, ForceToUpgradeActivity.class);
        c.startActivity(i);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.force_to_upgrade);
        
        Button btnCancel = (Button)findViewById(R.id.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this screen and returns to whatever was beneath it.
                finish();
            }
        });
    }
}
