/*
 * Looks up a site rating for the URL in the KEY_URL extra and shows it in a dialog-style layout.
 * onCreate starts a worker thread that fetches details from the WRS client into the response field
 * and then posts an empty message. The handler reads that field on the main thread and fills in
 * the views. A failed lookup leaves response null, which the handler turns into a toast and
 * finish.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.safebrowser.util.PerfProfiler;
import com.lanretro.mobile.wrsc.WRSClient;
import com.lanretro.mobile.wrsc.WRSClientException;
import com.lanretro.mobile.wrsc.WRSClientResponse;

public class RatingActivity extends Activity{
    public static String KEY_URL="key_rating_url";
	private WRSClientResponse response;
	
	/**
	 * This handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (response == null) {
				Toast.makeText(RatingActivity.this, R.string.query_failed, Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			}
			ImageView logo = ((ImageView) findViewById(R.id.rate_logo));
			TextView logoText = ((TextView) findViewById(R.id.rate_logo_text));
			TextView ratingSite = ((TextView) findViewById(R.id.rate_site));
			TextView ratingDes = ((TextView) findViewById(R.id.rate_des));
			TextView ratingLocation = ((TextView) findViewById(R.id.rate_location));
			ratingSite.setText(response.getSiteId());
			// A missing location is shown with the unknown label.
			String location = response.getLocation() == null ? getString(R.string.rate_logo_unknown):response.getLocation();
			ratingLocation.setText(getString(R.string.web_site_location) + ": " + location);
			// Each rating sets the logo, the label text and color, and the description; BUYSAFE
			// clears the label and leaves its color unchanged.
			switch (response.getRatingType()) {
			case BUYSAFE:
				logo.setImageResource(R.drawable.large_buysafe);
				logoText.setText("");
				ratingDes.setText(R.string.rate_des_buysafe);
				break;
			case GOOD:
				logo.setImageResource(R.drawable.large_green);
				logoText.setText(R.string.rate_logo_good);
				logoText.setTextColor(getResources().getColor(R.color.rate_good));
				ratingDes.setText(R.string.rate_des_good);
				break;
			case WARNING:
				logo.setImageResource(R.drawable.large_yellow);
				logoText.setText(R.string.rate_logo_warning);
				logoText.setTextColor(getResources().getColor(R.color.rate_warning));
				ratingDes.setText(R.string.rate_des_warning);
				break;
			case BAD:
				logo.setImageResource(R.drawable.large_red);
				logoText.setText(R.string.rate_logo_bad);
				logoText.setTextColor(getResources().getColor(R.color.rate_bad));
				ratingDes.setText(R.string.rate_des_bad);
				break;
			case UNKNOWN:
				logo.setImageResource(R.drawable.large_gray);
				logoText.setText(R.string.rate_logo_unknown);
				logoText.setTextColor(getResources().getColor(R.color.rate_unknown));
				ratingDes.setText(R.string.rate_des_unknown);
				break;
			}
			// The layout switches from the loading panel to the result panel only after a lookup
			// that returned a response.
			findViewById(R.id.loading).setVisibility(View.GONE);
			findViewById(R.id.result).setVisibility(View.VISIBLE);
			super.handleMessage(msg);
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.norton_rating);
        setContentView(R.layout.rating_dialog);
        ((LinearLayout)findViewById(R.id.rating_dialog_root)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // to disable click for parent dialog
                    }
                }
        );
        final String url=getIntent().getStringExtra(KEY_URL);

        Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
			    // The profile brackets the network call whether or not it throws a
			    // WRSClientException. The message is sent afterwards in both cases, so the handler
			    // runs once either way.
			    PerfProfiler.getProfiler().startProfile("WrsRatingOnDemand");
				try {
					response = WRSClient.getInstance().getDetails(url);
				} catch (WRSClientException e) {
					e.printStackTrace();
				}
			    PerfProfiler.getProfiler().endProfile("WrsRatingOnDemand");
				handler.sendEmptyMessage(0);				
			}
		});
		thread.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
