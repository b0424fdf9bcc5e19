/*
 * Base for single-view tutorial pages. onCreate hides the title bar and inflates rootViewID(),
 * then initView makes the view with id viewID() close the page when tapped.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public abstract class TutorialPageActivity extends Activity {   
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//hide title on top of screen
        setContentView(rootViewID());
        initView();
    }

	protected abstract int rootViewID();
	protected abstract int viewID();
	
	protected void initView(){
		View view = findViewById(viewID());
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
