/*
 * Blocking upgrade notice: show starts it from the given context and it displays the
 * force_to_upgrade layout. Its cancel button only finishes this screen, so the caller decides what
 * happens next.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanretro.mobile.idsafe.R;

public class ForceToUpgradeActivity extends Activity {

    public static void show(Context context) {
        Intent intent = new Intent(context, ForceToUpgradeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.force_to_upgrade);

        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
