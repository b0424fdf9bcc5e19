/*
 * Shows the license text in four paragraphs and dims whatever lies behind its window. Tapping
 * agree records acceptance through LicenseManager and returns RESULT_OK. Leaving any other way,
 * such as pressing Back, keeps Android's default RESULT_CANCELED, and the caller treats that as a
 * decline.
 */
package com.lanretro.mobile.safebrowser.ui.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.license.LicenseManager;

public class FirstLaunchActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);  
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // dimAmount runs from 0, no dimming, to 1, fully opaque, so 0.7 darkens the content behind
        // the window heavily without hiding it.
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);
        setContentView(R.layout.first_launch_layout);
	    setEulaText();
        ScrollView sView = (ScrollView)findViewById(R.id.scroll_eula);
        sView.setVerticalFadingEdgeEnabled(true);
        // Fades the top and bottom 100 pixels of the scrolling license text.
        sView.setFadingEdgeLength(100);
	
	    Button agreeButton = (Button)findViewById(R.id.first_launch_wizard_agree_btn);
	    agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    // The flag is set before finishing, so the caller's later
			    // LicenseManager.isEulaAccepted check skips this screen.
			    LicenseManager.setEulaAccepted(true);
                        setResult(RESULT_OK);
                        finish();
			}
	    });
	}
	private void setEulaText(){
		TextView eulaText = (TextView) findViewById(R.id.eula_para1);		
		eulaText.setText(getString(R.string.first_launch_string));
		
		 eulaText = (TextView) findViewById(R.id.eula_para2);		
		eulaText.setText(getString(R.string.first_launch_string_2));
		
		eulaText  = (TextView) findViewById(R.id.eula_para3);		
        eulaText.setText(getString(R.string.first_launch_string_3));
		
		eulaText = (TextView) findViewById(R.id.eula_para4);
		eulaText.setText(getString(R.string.first_launch_string_4));
		
	}
}
