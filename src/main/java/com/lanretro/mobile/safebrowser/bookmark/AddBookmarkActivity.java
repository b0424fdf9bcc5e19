/*
 * Shows an editable bookmark form in a WebView, prefilled with the title and URL passed as intent
 * extras. onCreate registers placeholder-to-value pairs on a BookmarkPage: the two encoded extras
 * plus five localized strings. It then runs the transformation and loads the resulting file URL. A
 * WelcomeUtil object that has been given this activity is exposed to the page's JavaScript as
 * "welcomeassistant", which is why JavaScript is enabled.
 */
package com.lanretro.mobile.safebrowser.bookmark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.ui.phone.BookmarkPage;
import com.lanretro.mobile.safebrowser.welcome.WelcomeUtil;

public class AddBookmarkActivity extends Activity {

	/**
	 * Intent extra keys read in onCreate; callers put the bookmark URL and title under these.
	 */
	public static final String URL = "com.lanretro.mobile.safebrowser.bookmark.AddBookmarkActivity.URL";
	public static final String TITLE = "com.lanretro.mobile.safebrowser.bookmark.AddBookmarkActivity.TITLE";

	private WebView webView;

	/**
	 * TextUtils.htmlEncode turns &, <, > and quote characters into HTML entities.
	 */
	private String encodeHtml(String htmlStr) {
		return TextUtils.htmlEncode(htmlStr);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookmark_edit_webview);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setFocusable(true);
		webView.setLongClickable(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		WelcomeUtil welcomeUtil = WelcomeUtil.getInstance("bookmarks");
		welcomeUtil.setBookmarkActivity(this);
		// Bound before loadUrl so the interface is already present when the page loads.
		webView.addJavascriptInterface(welcomeUtil, "welcomeassistant");
		BookmarkPage page = new BookmarkPage();

		Intent intent = getIntent();
		String nameStr = intent.getStringExtra(TITLE);
		String urlStr = intent.getStringExtra(URL);
		// Both extras are HTML-encoded before substitution so a title or URL holding markup or
		// quotes cannot break the page; e.g. "a<b" becomes "a&lt;b".
		page.addReplacementPair("##placeholderforValueOfName##", encodeHtml(nameStr));
		page.addReplacementPair("##placeholderforValueOfUrl##", encodeHtml(urlStr));

		page.addReplacementPair("##addBookmarkString##", getString(R.string.add_bookmark));
		page.addReplacementPair("##name##", getString(R.string.name));
		page.addReplacementPair("##urlToBookmark##", getString(R.string.url_to_bookmark));
		page.addReplacementPair("##deleteBookmarks##", getString(R.string.delete_this_bookmakr));
		page.addReplacementPair("##editBookmarks##", getString(R.string.edit_bookmarks));
		page.doTransformation();
		webView.loadUrl(page.getTargetFileURL());
	}

}
