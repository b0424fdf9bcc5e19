/*
 * Shows a helper bar that fills stored credentials into web pages. updateVisibility tracks the
 * page's domain, and showWithCredentials stores a username and password and then posts a delayed
 * show message to a Handler. That Handler runs the bar's timeline on its looper thread: message
 * 200 makes the bar visible and schedules message 100, which hides it and blanks the credentials
 * 20 seconds later. While the bar is shown, its buttons fill the focused web field. A TextWatcher
 * on a focused native EditText swaps a placeholder token for the stored value and then empties the
 * clipboard. setWebView and updateFocusedView supply the targets these two paths act on.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.idsafe.util.ClipboardWrapper;
import com.lanretro.mobile.safebrowser.util.FillFocusElement;

public class CopyAndPasteToolbar extends LinearLayout {
	private WebView webView;
	private EditText editText;
	private TextView descText;
	private ImageButton closeButton;
	private Handler handler;

	private String domain;
	private String username, passwd;
	/**
	 * Boxed flag that updateVisibility resets to false on every new domain; the close button sets
	 * it to true. While it is true, repeat calls for the same domain do not show the bar again.
	 */
	private Boolean dismissedByUser;

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (editText != null) {
                String text = s.toString();
                // Returns null when the text holds no placeholder, so ordinary typing leaves the
                // field alone.
                String pasteText = replacePlaceholder(text);
                if (pasteText != null) {
                    // setText fires this watcher again before it is removed. The new text no
                    // longer holds the token, so that nested call gets null and does nothing.
                    // Removing the watcher afterwards means only the first replacement happens.
                    editText.setText(pasteText);
                    ClipboardWrapper.setText(getContext(), "");
                    // The clipboard was just emptied, so any queued clipboard-clearing message is
                    // dropped.
                    handler.removeMessages(300);
                    editText.removeTextChangedListener(textWatcher);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    };

	public CopyAndPasteToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * The username token is checked first, so when both tokens are present only the username one
	 * is replaced. For example, "nsb:clip:passwd" becomes the stored password, and text with
	 * neither token returns null.
	 */
	private String replacePlaceholder(String text) {
		if (text.indexOf("nsb:clip:username") >= 0) {
			return text.replace("nsb:clip:username", this.username);
		} else if (text.indexOf("nsb:clip:passwd") >= 0) {
			return text.replace("nsb:clip:passwd", this.passwd);
		}
		return null;
	}

	private void fillPassword() {
		FillFocusElement.doFill(webView, this.passwd);
		// Cancelling message 100 stops the auto-hide, so the bar and its credentials stay until
		// closed or cancelPostShow runs.
		handler.removeMessages(100);
	}

	private void fillUsername() {
		FillFocusElement.doFill(webView, this.username);
		handler.removeMessages(100);
	}

	/**
	 * Only visibility and credentials are reset; domain and dismissedByUser keep their values, so
	 * the next updateVisibility still compares against the last domain.
	 */
	private void hideAndClear() {
		this.setVisibility(View.GONE);
		this.username = "";
		this.passwd = "";
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is chosen by device type. Both layouts need the desc, close, fill_username
		// and fill_passwd ids looked up below.
		if (ConfigurationManager.getInstance().isDeviceTypeTablet()) {
			inflater.inflate(R.layout.copy_paste_toolbar, this);
		} else {
			inflater.inflate(R.layout.phone_copy_paste_toolbar, this);
		}
		descText = (TextView) findViewById(R.id.desc);
		closeButton = (ImageButton) findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing hides the bar but keeps the credentials and queued messages, so a
				// pending message 100 still clears them later.
				CopyAndPasteToolbar.this.setVisibility(View.GONE);
				dismissedByUser = true;
			}
		});

		Button btnFillUsername = (Button) findViewById(R.id.fill_username);
		btnFillUsername.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fillUsername();
			}
		});

		Button btnFillPasswd = (Button) findViewById(R.id.fill_passwd);
		btnFillPasswd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fillPassword();
			}
		});

		// With no Looper argument, the Handler binds to the looper of the thread that constructs
		// the view, and handleMessage runs there.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 100:
					hideAndClear();
					break;
				case 200:
					showToolbar();
					break;
				case 300:
				    ClipboardWrapper.setText(getContext(), "");
				    break;
				}

			}
		};
	}

	private void scheduleHide() {
		// Removing the earlier hide keeps at most one queued, so each show restarts the full
		// 20-second countdown.
		handler.removeMessages(100);
		Message msg = handler.obtainMessage(100);

		handler.sendMessageDelayed(msg, 20 * 1000);
		Log.d("CopyAndPasteToolbar", "post hide toolbar");
	}

	private void showWithCredentials(String username, String passwd) {
		// A newer request replaces any pending show. The credentials are stored at once, but the
		// bar appears only after 3000 ms.
		handler.removeMessages(200);
		Message msg = handler.obtainMessage(200);
		this.username = username;
		this.passwd = passwd;
		String key;
		if (ConfigurationManager.getInstance().isDeviceTypeTablet()) {
			key = getContext().getString(R.string.copy_paste_toolbar_desc);
		} else {
			key = getContext().getString(R.string.phone_copy_paste_toolbar_desc);
		}
		descText.setText(key);

		handler.sendMessageDelayed(msg, 3000);
		Log.d("CopyAndPasteToolbar", "post show toolbar");
	}

	private void showToolbar() {
		this.setVisibility(View.VISIBLE);
		scheduleHide();
	}

	public void cancelPostShow() {
		// Drops a pending show, then hides and clears immediately.
		handler.removeMessages(200);
		hideAndClear();
		Log.d("CopyAndPasteToolbar", "cancel show toolbar");
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public boolean updateFocusedView(Activity activity) {
		if (activity == null) {
			return false;
		}
		// The watcher is detached from the previous field before focus is checked, so at most one
		// EditText is ever watched.
		if(editText != null) {
		    editText.removeTextChangedListener(textWatcher);
		}
		View v = activity.getCurrentFocus();
		if (v == null) {
			return false;
		}

		if (v instanceof EditText) {
			Log.d("CopyAndPasteToolbar", "get focused view");
			this.editText = (EditText) v;
			// A disabled EditText is still kept as editText but gets no watcher, and the method
			// returns false.
			if (((EditText) v).isEnabled()) {
				editText.addTextChangedListener(textWatcher);

				return true;
			}
		}
		return false;
	}

	/**
	 * The first call, or a change of domain (compared ignoring case), resets the dismissal and
	 * shows the bar. The same domain shows it again only if the user has not closed it. For
	 * example, a.com, then Close, then a.com shows nothing, while a following b.com shows the bar.
	 */
	public void updateVisibility(String url, String username, String password) {
		String currentDomain = Utils.getDomainName(url);
		if (this.domain == null) {
			this.domain = currentDomain;
			this.dismissedByUser = false;
			showWithCredentials(username, password);
		} else if (this.domain != null
				&& !currentDomain.equalsIgnoreCase(this.domain)) {
			this.domain = currentDomain;
			this.dismissedByUser = false;
			showWithCredentials(username, password);
		} else if (this.dismissedByUser == false) {
			showWithCredentials(username, password);
		}
	}
}
