/*
 * Builds in code a horizontal bar with an input field, a match counter and three buttons, and
 * drives a WebView's find functions from them. Every edit to the field calls find, which starts an
 * asynchronous search; the WebView later reports the result through onFindResultReceived, which
 * updates the counter. setWebView must be called first: until then find, findNext and close leave
 * every page untouched. The first button steps backward, the second forward, the third closes the
 * bar.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The find-in-page bar shown over a tab: the text typed is searched in the tab's WebView, the
 * arrows step through the matches, and close hides the bar and clears the highlighting.
 */
public class FindDialog extends LinearLayout implements WebView.FindListener {
    /**
     * Null until setWebView; every method that touches it checks for null first.
     */
    private WebView webView;
    private final EditText findText;
    private final TextView matchesText;

    public FindDialog(Context context) {
        this(context, null);
    }

    public FindDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);

        findText = new EditText(context);
        findText.setSingleLine(true);
        findText.setInputType(InputType.TYPE_CLASS_TEXT);
        findText.setTextColor(Color.BLACK);
        // Width 0 with weight 1 gives the field all the space the counter and buttons leave.
        addView(findText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        findText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change, including the setText in findAll.
                find(s.toString());
            }
        });

        matchesText = new TextView(context);
        matchesText.setTextColor(Color.BLACK);
        addView(matchesText);

        addView(button(context, "\u25B2", new OnClickListener() {
            @Override
            public void onClick(View v) {
                findNext(false);
            }
        }));
        addView(button(context, "\u25BC", new OnClickListener() {
            @Override
            public void onClick(View v) {
                findNext(true);
            }
        }));
        addView(button(context, "\u2715", new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        }));
    }

    private static Button button(Context context, String label, OnClickListener listener) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
        // Registers this bar so that results from findAllAsync and findNext arrive in
        // onFindResultReceived.
        webView.setFindListener(this);
    }

    /**
     * Puts the text in the field and searches for it; an empty text clears the matches.
     */
    public void findAll(String text) {
        findText.setText(text);
        // Puts the cursor after the last character so further typing appends; text must not be
        // null, since length() is called on it.
        findText.setSelection(text.length());
        find(text);
    }

    private void find(String text) {
        if (webView == null) {
            return;
        }
        // Empty text has nothing to match, so old highlights and the counter are cleared instead
        // of searching.
        if (text.isEmpty()) {
            webView.clearMatches();
            matchesText.setText("");
        } else {
            // Returns at once; the counter changes only when the result is called back.
            webView.findAllAsync(text);
        }
    }

    public void findNext(boolean forward) {
        // With an empty field there is no search to step through, so the call is ignored.
        if (webView != null && findText.length() > 0) {
            webView.findNext(forward);
        }
    }

    public void close() {
        // INVISIBLE keeps the bar's space in the layout, and the typed text stays in the field.
        setVisibility(View.INVISIBLE);
        if (webView != null) {
            webView.clearMatches();
        }
    }

    @Override
    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        // activeMatchOrdinal is zero-based, so it is shown plus one: the third of 7 matches
        // arrives as 2 and shows 3/7. With no matches 0/0 is shown rather than 1/0.
        matchesText.setText(numberOfMatches == 0 ? "0/0" : (activeMatchOrdinal + 1) + "/" + numberOfMatches);
    }
}
