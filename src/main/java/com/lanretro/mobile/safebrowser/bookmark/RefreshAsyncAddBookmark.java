/*
 * Checks on a background thread whether the host activity's current URL is bookmarked. It then
 * sets the bookmarked or plain menu icon on the given ImageView on the UI thread. Execution takes
 * exactly two params: a BaseHostActivity and the ImageView.
 */
package com.lanretro.mobile.safebrowser.bookmark;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;

import io.sentry.android.core.SentryLogcatAdapter;

/*
 * RefreshAsyncAddBookmark is used to set drawable to bookmark
 * button based on whether the url is bookmarked or not
 */
public class RefreshAsyncAddBookmark extends AsyncTask<Object, Integer, Boolean> {

	/**
	 * These fields are written in doInBackground and read in onPostExecute; AsyncTask orders the
	 * two, so the UI thread sees the stored view.
	 */
	private Activity activity;
	private ImageView imageView;

	@Override
	protected Boolean doInBackground(Object... params) {
		try {
			// With a wrong param count imageView stays null, so onPostExecute leaves the icon
			// unchanged.
			if (params == null || params.length != 2) {
				return false;
			}
			activity = (BaseHostActivity) params[0];
			imageView = (ImageView) params[1];
			Log.d("RefreshAsyncAddBookmark",
					"Check URL bookmarked or not for URL : " + ((BaseHostActivity) activity).getCurrentlyLoadedUrl());
			return Bookmarks.isBookmarkURL(((BaseHostActivity) activity).getCurrentlyLoadedUrl());
		} catch (IllegalStateException e) {
			SentryLogcatAdapter.e("RefreshAsyncAddBookmark", "IlleageStateException:", e);
		} catch (Exception e) {
			SentryLogcatAdapter.e("RefreshAsyncAddBookmark", "Exception : ", e);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean boolValue) {
		super.onPostExecute(boolValue);
		Log.d("RefreshAsyncAddBookmark", "Is URL bookmarked : " + boolValue);
		if (imageView != null) {
			if (boolValue) {
				imageView.setImageResource(R.drawable.icon_browser_menu_bookmarked);
			} else {
				imageView.setImageResource(R.drawable.icon_browser_menu_bookmark);
			}
		}
	}

}
