/*
 * Hosts a tutorial page in a WebView and lets the page's script close the screen. onCreate sets
 * the subclass layout, configures the WebView, then registers a bridge object and loads the URL
 * taken from tutorialPage. Subclasses must therefore assign tutorialPage before onCreate reaches
 * loading. Script calls to doAction are parsed into a Command, and only TUTORIAL_FINISHED acts,
 * closing the activity with RESULT_OK. Back navigation returns the same result.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.util.pages.TutorialPage;
import com.lanretro.mobile.safebrowser.welcome.Command;

import io.sentry.android.core.SentryLogcatAdapter;

public abstract class TutorialPageActivity extends Activity {
	private static String logTag = TutorialPageActivity.class.getSimpleName();

	private WebView webView;
	protected TutorialPage tutorialPage;

	private TutorialBridge bridge;

	static void finishFromBridge(TutorialPageActivity activity) {
		activity.finishWithSuccess();
	}

	private void finishWithSuccess() {
		setResult(RESULT_OK);
		finish();
	}

	private void loadTutorialPage() {
		// Load page
		String targetPage = tutorialPage.getTargetFileURL();
		// The bridge is exposed to page script as "welcomeassistant" and is registered before
		// loadUrl so the page can see it.
		bridge = new TutorialBridge();
		webView.addJavascriptInterface(bridge, "welcomeassistant");
		try{
			Thread.sleep(100);
		}
		catch (InterruptedException ex){
			SentryLogcatAdapter.e(logTag, "Interrupted Exception while sleep ",ex);
		}
		webView.loadUrl(targetPage);
	}

	/**
	 * Layout resource used as the content view.
	 */
	protected abstract int rootViewID();

	protected abstract int viewID();

	protected void initView() {
		// This lookup needs setContentView to have run already, since the view is found in the
		// current layout.
		webView = (WebView) findViewById(R.id.tutorial_webview);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setFocusable(true);
		webView.setLongClickable(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
	}
	
	@Override
	public void onBackPressed() {
		finishWithSuccess();
		// RESULT_OK is set first so that the result reaches the caller when back navigation
		// finishes the activity.
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(rootViewID());
		initView();
		loadTutorialPage();
	}

	private class TutorialBridge {

		@JavascriptInterface
		public String doAction(String args) {
			// Null, empty or whitespace-only input returns an empty string and takes no action.
			if (args == null || TextUtils.isEmpty(args.trim())) {
				return "";
			}

			Command cmd = Command.fromString(args);
			if (args.startsWith("nsb:objcx:")) {
				// Keeps only the prefix and the first word, so "nsb:objcx:abc::x" becomes
				// "nsb:objcx:abc".
				String cmdStr = args.replaceAll("(nsb:objcx:\\w+)(:*)(.*)", "$1");
				cmd = Command.fromString(cmdStr);
			}

			// Input that matches no known command returns an empty string.
			if (cmd == null) {
				return "";
			}

			switch (cmd) {
			case TUTORIAL_FINISHED:
				TutorialPageActivity.finishFromBridge(TutorialPageActivity.this);
				break;
			default:
				break;
			}
			return "";
		}

	}

}
