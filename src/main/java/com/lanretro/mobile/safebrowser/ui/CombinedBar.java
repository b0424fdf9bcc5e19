/*
 * Lets the user type a URL or search terms and returns the chosen address to the caller as the
 * "key_url" extra with RESULT_OK, then finishes. Each edit is debounced through the handler. 500
 * ms after the last change, short input resets the view, and longer input starts a worker thread
 * whose messages show the spinner and then reattach the list adapter. Views change only on the
 * handler's thread, and the worker reaches them solely through messages. Enter and the go button
 * submit the typed text, while a list row submits the URL or search held in its suggestion.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsc.shared.util.Utils;

/**
 * Combined URL bar and search bar.
 */
public final class CombinedBar extends Activity
{
    private ImageButton goButton;
    private ProgressBar progressBar;
    private EditText editText;
    private ListView listView;
    private ListAdapter adapter;

    /**
     * Created with no Looper argument, so it runs on the thread that constructs the activity.
     * PENDING hides the go button behind the spinner, SUCCESS restores them via setupViews, and
     * EXPIRED is the debounce timer firing with the query in obj.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SUGGESTION_SUCCESS:
                    setupViews();
                    break;
                case SUGGESTION_PENDING:
                    goButton.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case SUGGESTION_EXPIRED:
                    String query = (String) msg.obj;
                    updateSuggestions(query);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Restores the idle state: go button visible, spinner hidden, and whatever adapter is
     * currently held attached to the list, which is none when the field is null. The click
     * listener is set again on every call, replacing the previous one.
     */
    private void setupViews()
    {
        goButton.setVisibility(View.VISIBLE);
        goButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.d("CombindBar", "onClick");
                String url;
                url = editText.getText().toString();
                // Input with no dot is taken as search terms, so "weather" becomes a search URL
                // while "example.com" is returned unchanged.
                if (!url.contains("."))
                {
                    url = Utils.getSearchURL(url, "&dev=DRDPH", "&chn=BRSRCH");
                }
                Intent i = new Intent();
                i.putExtra("key_url", url);
                setResult(RESULT_OK, i);
                finish();
                hideSoftKeyboard(editText);
            }
        });
        progressBar.setVisibility(View.INVISIBLE);

        listView.setAdapter(adapter);
    }

    private void hideSoftKeyboard(EditText editText)
    {
        // Hides the soft keyboard for this field's window, but only while the field holds focus.
        if (editText.isFocused())
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Only the latest worker is kept; startSuggestionThread interrupts one that is still running
     * before replacing it.
     */
    private Thread workerThread;

    private void startSuggestionThread(final String query)
    {
        // Clears the list at once so rows from the previous query are not shown while the new
        // lookup runs.
        listView.setAdapter(null);

        if (workerThread != null && workerThread.isAlive())
        {
            workerThread.interrupt();
        }

        workerThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Both messages are queued in order on the handler, so the spinner shows first and
                // then the idle state returns with the adapter reattached.
                handler.sendEmptyMessage(SUGGESTION_PENDING);
                handler.sendEmptyMessage(SUGGESTION_SUCCESS);
            }
        });
        workerThread.start();
    }

    private static final int SUGGESTION_DELAY_MS = 500;
    private static final int SUGGESTION_EXPIRED = 3;
    private static final int SUGGESTION_SUCCESS = 2;
    private static final int SUGGESTION_PENDING = 1;

    /**
     * Debounce: any queued EXPIRED message is dropped and a fresh one carrying this query is
     * posted 500 ms later. Typing "n", "ne", "new" 100 ms apart fires only once, for "new", 500 ms
     * after the last key.
     */
    private void scheduleSuggestions(String query)
    {
        Message suggestionMessage = handler.obtainMessage(SUGGESTION_EXPIRED);
        suggestionMessage.obj = query;
        handler.removeMessages(SUGGESTION_EXPIRED);
        handler.sendMessageDelayed(suggestionMessage, SUGGESTION_DELAY_MS);
    }

    private void updateSuggestions(String query)
    {
        // A null query or one under two characters skips the lookup: the adapter is cleared and
        // the idle state shown, so "a" leaves an empty list.
        if (query == null || query.length() < 2)
        {
            adapter = null;
            setupViews();
            return;
        }

        startSuggestionThread(query);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_main);

        listView = (ListView) findViewById(R.id.phone_combinedbar_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> adapterView, View v, int pos, long item)
            {
                // Rows of any other type, such as bookmarks, return their subtitle as the URL.
                CombinedBarSuggestion suggestion = (CombinedBarSuggestion) adapterView.getItemAtPosition(pos);

                Intent i = new Intent();
                // Search suggestions hold the phrase in the title and a label in the subtitle, so
                // only they rebuild a search URL; every other type already carries its URL in the
                // subtitle.
                switch (suggestion.getType())
                {
                    case CombinedBarSuggestion.TYPE_HISTORY:
                        i.putExtra("key_url", suggestion.getSubtitle());
                        setResult(RESULT_OK, i);
                        finish();
                        break;
                    case CombinedBarSuggestion.TYPE_SUGGESTION:
                        i.putExtra("key_url",
                                Utils.getSearchURL(suggestion.getTitle(), "&dev=DRDPH", "&chn=BRSRCH"));
                        setResult(RESULT_OK, i);
                        finish();
                        break;
                    case CombinedBarSuggestion.TYPE_SAVED_ACCOUNT:
                        i.putExtra("key_url", suggestion.getSubtitle());
                        setResult(RESULT_OK, i);
                        finish();
                        break;
                    default:
                        i.putExtra("key_url", suggestion.getSubtitle());
                        setResult(RESULT_OK, i);
                        finish();
                        break;
                }
                hideSoftKeyboard(editText);
            }
        });

        goButton = (ImageButton) findViewById(R.id.phone_combinedbar_go_btn);
        progressBar = (ProgressBar) findViewById(R.id.phone_combinedbar_progress);

        editText = (EditText) findViewById(R.id.phone_combinedbar_edittext);
        editText.requestFocus();
        // Every edit, including the prefill set below, goes through scheduleSuggestions instead of
        // querying directly, so rapid typing costs one lookup.
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // called after text have been changed
                Log.v("NSB", "combined bar afterTextChanged()");
                scheduleSuggestions(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // called when the text need to be changed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // called when the text is changing
            }
        });
        // Set after the watcher is added so the incoming URL also schedules suggestions; selectAll
        // then lets the first keystroke replace it.
        editText.setText(getIntent().getStringExtra("key_url"));
        editText.selectAll();
        editText.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                Log.d("CombindBar", "onKey");
                // Acts only on the release of Enter and returns true to consume it; every other
                // key, and the Enter press itself, returns false so the field handles it normally.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    String url;
                    url = ((EditText) view).getText().toString();

                    if (!url.contains("."))
                    {
                        url = Utils.getSearchURL(url, "&dev=DRDPH", "&chn=BRSRCH");
                    }

                    Intent i = new Intent();
                    i.putExtra("key_url", url);
                    setResult(RESULT_OK, i);
                    finish();
                    hideSoftKeyboard(editText);
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });
    }
}
