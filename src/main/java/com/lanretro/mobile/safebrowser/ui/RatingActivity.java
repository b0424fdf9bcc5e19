/*
 * Shows a safety rating for the URL passed in the launching intent, either as a slide-in dialog or
 * as a full page, chosen by a boolean extra. onCreate rejects bad hosts, builds the matching
 * layout and binds the listeners, then fetches the rating on a background thread. That thread
 * stores the result in the response field and posts an empty message. The main-thread handler then
 * fills in the result views, or shows a toast and finishes if the field is still null.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.util.PerfProfiler;
import com.lanretro.mobile.wrsc.WRSClient;
import com.lanretro.mobile.wrsc.WRSClientException;
import com.lanretro.mobile.wrsc.WRSClientResponse;

public class RatingActivity extends Activity {
	private static String logTag = RatingActivity.class.getSimpleName();
	public static final String DETAIL_URL = "http://safeweb.example/report/show?url=";

	/**
	 * These are the intent extra keys: KEY_URL carries the URL to rate, and DIALOG_URL selects
	 * dialog mode when true.
	 */
	public static String KEY_URL = "key_rating_url";
	public static String DIALOG_URL = "is_rating_dialog";
	
	private static final String defaultHost = "Localhost";
	
	private TextView logoText;
	private TextView siteText;
	private TextView descText;
	private TextView locationText;

	private LinearLayout dialogRoot;
	private View pageFill;

	private TextView nortonTitle;
	private TextView summaryText;
	private TextView infoText;

	private TextView safeWebUrl;
	private ImageView logoImage;
	private ImageView closeButton;

	/**
	 * Written by the fetch thread and read by the handler and the detail-link listener; it stays
	 * null if the lookup throws.
	 */
	private WRSClientResponse response;
	
	private Handler resultHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(response == null)
			{
				Toast.makeText(RatingActivity.this, R.string.query_failed, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			// The result views are looked up here, once a response exists, rather than in
			// bindViews.
			logoImage = (ImageView) findViewById(R.id.rate_logo);
			logoText = (TextView) findViewById(R.id.rate_logo_text);
			siteText = (TextView) findViewById(R.id.rate_site);
			descText = (TextView) findViewById(R.id.rate_des);
			locationText = (TextView) findViewById(R.id.rate_location);
			
			nortonTitle = (TextView) findViewById(R.id.norton_rating_title);
			summaryText = (TextView) findViewById(R.id.safeweb_summary);
			infoText = (TextView) findViewById(R.id.rate_info);

			siteText.setText(response.getSiteId());
			// A null location falls back to the unknown-location string, so the initial value is
			// always overwritten.
			String location = "N/A";
			if(response.getLocation() == null)
				location = getString(R.string.rate_logo_unknown);
			else
				location = response.getLocation();
			locationText.setText(location);

			// Each rating type sets an icon, a background and two strings, and BUYSAFE shares the
			// GOOD branch. Every branch passes the same colors: white for primary text and white
			// at alpha 200 for secondary text.
			switch(response.getRatingType()) 
			{
				case BAD: 
					logoImage.setImageResource(R.drawable.icon_sw_warning_large);
					dialogRoot.setBackgroundDrawable(getResources().getDrawable((R.drawable.bg_sw_warning)));
					logoText.setText(R.string.rate_logo_bad);
					descText.setText(R.string.rate_des_bad);
					applyTextColors(getResources().getColor(R.color.white), Color.argb(200, 255, 255, 255));
					break;
					
				case BUYSAFE: 
				case GOOD:
					logoImage.setImageResource(R.drawable.icon_sw_safe_large);
					dialogRoot.setBackgroundDrawable(getResources().getDrawable((R.drawable.bg_sw_safe)));
					logoText.setText(R.string.rate_logo_good);
					descText.setText(R.string.rate_des_good);
					applyTextColors(getResources().getColor(R.color.white), Color.argb(200, 255, 255, 255));
					break;
					
				case UNKNOWN: 
					logoImage.setImageResource(R.drawable.icon_sw_untested_large);
					dialogRoot.setBackgroundDrawable(getResources().getDrawable((R.drawable.bg_sw_untested)));
					logoText.setText(R.string.rate_logo_untested);
					descText.setText(R.string.rate_des_unknown);
					applyTextColors(getResources().getColor(R.color.white), Color.argb(200, 255, 255, 255));
					break;
					
				case WARNING:
					logoImage.setImageResource(R.drawable.icon_sw_caution_large);
					dialogRoot.setBackgroundDrawable(getResources().getDrawable((R.drawable.bg_sw_caution)));
					logoText.setText(R.string.rate_logo_warning);
					descText.setText(R.string.rate_des_warning);
					applyTextColors(getResources().getColor(R.color.white), Color.argb(200, 255, 255, 255));
					break;
			}

			// Swaps the loading indicator for the filled-in result panel.
			findViewById(R.id.loading).setVisibility(View.GONE);
			findViewById(R.id.result).setVisibility(View.VISIBLE);
			super.handleMessage(msg);
		}
	};

	/**
	 * finish is called first, so in dialog mode the transition override applies to this exit and
	 * plays the slide-out animation.
	 */
	private void closeDialog() {
		finish();
		if (getIntent().getBooleanExtra(DIALOG_URL, false)) {
			overridePendingTransition(0, R.anim.slide_right_out);
		}
	}
	
	private View.OnClickListener closeListener = new View.OnClickListener() {

		public void onClick(View v) {
			closeDialog();
		}

	};

	private void bindViews() {
		closeButton = (ImageView) findViewById(R.id.rating_close);
		dialogRoot = (LinearLayout) findViewById(R.id.rating_dialog_root);
		safeWebUrl = (TextView) findViewById(R.id.safe_web_url);
	}

	private void bindListeners() {
		closeButton.setOnClickListener(closeListener);
		// Returns the report URL, built from the site id, to the caller as the activity result
		// under key_url, then closes.
		safeWebUrl.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("key_url", DETAIL_URL
						+ response.getSiteId());
				setResult(RESULT_OK, it);
				closeDialog();
			}
		});
	}

	/**
	 * Dialog mode uses the tablet layout plus a page_fill view whose taps also close the activity.
	 */
	private void setupDialogLayout() {
		setContentView(R.layout.tablet_rating_dialog);
		overridePendingTransition(R.anim.slide_right_in, 0);
		bindViews();
		bindListeners();
		pageFill = findViewById(R.id.page_fill);
		pageFill.setOnClickListener(closeListener);
	}

	private void setupPageLayout() {
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		setContentView(R.layout.rating_dialog);
		bindViews();
		bindListeners();
	}

	/**
	 * Shows a toast and returns false when the host equals Localhost, ignoring case. Returns false
	 * silently if getHostName throws, or if it returns null so that the comparison throws.
	 */
	private boolean isValidUrl(String url) {
		try {
			if (Utils.getHostName(url).equalsIgnoreCase(defaultHost)) {
				Toast.makeText(this, getResources().getString(R.string.enter_a_valid_url), Toast.LENGTH_SHORT).show();
				return false;
			}
		} catch (Exception e) {
			Log.d(logTag, "Exception while parsing URL " + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Needs the result views already bound, so only the handler calls it. Every TextView child in
	 * the footer gets colorLight, and the one whose text matches a specific string resource is
	 * also made bold.
	 */
	private void applyTextColors(int colorLight, int colorDark)
	{
		logoText.setTextColor(colorLight);
		nortonTitle.setTextColor(colorDark);
		nortonTitle.setTypeface(nortonTitle.getTypeface(), Typeface.BOLD);
		summaryText.setTextColor(colorDark);
		summaryText.setTypeface(summaryText.getTypeface(), Typeface.BOLD);
		descText.setTextColor(colorLight);
		locationText.setTextColor(colorLight);
		infoText.setTextColor(colorDark);
		infoText.setTypeface(infoText.getTypeface(), Typeface.BOLD);
		LinearLayout nortonFooter = (LinearLayout)findViewById(R.id.norton_footer);
		for(int i = 0; i < nortonFooter.getChildCount(); i++){
			View childView = nortonFooter.getChildAt(i);
			if(childView instanceof TextView){
				TextView textView = (TextView) childView;
				if(textView.getText().equals(getResources().getString(R.string.norton)))
					textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
				textView.setTextColor(colorLight);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme has to be set before super.onCreate so the dialog style applies to the window.
		if (getIntent().getBooleanExtra(DIALOG_URL, false)) {
		setTheme(R.style.SAFE_DIALOG);
		}

		super.onCreate(savedInstanceState);
		final String str = getIntent().getStringExtra(KEY_URL);
		Log.d(logTag, "URL in RateActivity is : " + str);

		// An invalid URL ends the activity before any layout or network work is done.
		if(!isValidUrl(str)) {
			finish();
			return;
		}
		
		if (getIntent().getBooleanExtra(DIALOG_URL, false)) {
			setupDialogLayout();
		} else {
			setupPageLayout();
		}

		// The lookup runs off the main thread. The message is sent whether or not getDetails
		// succeeded, so the handler always runs and deals with the null case.
		new Thread(new Runnable() {

			public void run() {
				String url = str;
				PerfProfiler.getProfiler().startProfile("WrsRatingOnDemand");
				
				try {
					response = WRSClient.getInstance().getDetails(url);
				} catch (WRSClientException e) {
					e.printStackTrace();
				}
				
				PerfProfiler.getProfiler().endProfile("WrsRatingOnDemand");
				resultHandler.sendEmptyMessage(0);
			}
		}).start();

	}
}
