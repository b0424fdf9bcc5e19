/*
 * Shows a title-less window with the activity_main layout; the no-title request has to come before
 * setContentView to take effect.
 */
package com.lanretro.mobile.safebrowser.ui.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.lanretro.mobile.browser.R;

public class AppCenterInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}
