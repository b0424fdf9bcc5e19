/*
 * Builds the rows shown under the combined bar for one query, filling the list once in the
 * constructor from three sources in turn: the app's own history and bookmarks, the system
 * browser's bookmark provider, and the default search engine. Each source has its own try block,
 * so a failure is logged and the later sources still add their rows. getView then renders each
 * stored suggestion, choosing icon and title format from its type code.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.bookmark.Bookmarks;
import com.lanretro.mobile.safebrowser.history.History;
import com.lanretro.mobile.safebrowser.search.SearchEngineFactory;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.List;

public class CombinedBarAdapter extends BaseAdapter
{
    private static final String TAG = CombinedBarAdapter.class.getSimpleName();
    public static final String BROWSER_BOOKMARK = "bookmark";
    public static final String BOOKMARK_URL = "url";
    public static final String BOOKMARK_TITLE = "title";
    public static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
    /**
     * Rows stay in insertion order, so a position in this list is both the on-screen order and the
     * id that getItemId returns.
     */
    private List<CombinedBarSuggestion> suggestions = new ArrayList<CombinedBarSuggestion>(15);
    private static final String[] HISTORY_COLUMNS = {"url", "title", "type"};

    private static final String[] BOOKMARK_COLUMNS = new String[] {BOOKMARK_TITLE, BOOKMARK_URL, BROWSER_BOOKMARK};

    private Context context;
    /**
     * Static, but every constructor rewrites these from its context's resources, so all instances
     * share the most recent values.
     */
    private static String searchPrefixFormat;
    private static String askSubtitle;
    private static String googleSubtitle;

    public CombinedBarAdapter(Context ctx, String query)
    {
        context = ctx;
        searchPrefixFormat = context.getString(R.string.search_suggestion_prefix_format);
        askSubtitle = context.getString(R.string.with_ask_search_suggestion_subtitle);
        googleSubtitle = context.getString(R.string.with_google_search_suggestion_subtitle);
        // Loading runs synchronously here, so constructing an adapter blocks until all three
        // sources have been read.
        loadSuggestions(query);
    }

    private void loadSuggestions(String query)
    {
        // A null query or one under two characters leaves the list empty, matching the threshold
        // CombinedBar applies before asking.
        if (query == null || query.length() < 2)
            return;

        // try to load personal history and bookmarks
        try
        {
            Cursor phHistoryCursor = History.getRecentHistoryLikeTitleOrUrl(query, HISTORY_COLUMNS, String.valueOf(2), true);
            // Bookmarks are queried with the same HISTORY_COLUMNS so both cursors expose url,
            // title and type by name, which the merged cursor below relies on.
            Cursor phBookmarkCursor = Bookmarks.getRecentBookmarksLikeTitleOrUrl(query, HISTORY_COLUMNS, String.valueOf(5), true);
            // MergeCursor walks all history rows first, then the bookmark rows, behind one
            // position.
            Cursor cursor = new MergeCursor(new Cursor[] {phHistoryCursor, phBookmarkCursor});
            cursor.moveToFirst();
            // Loops by count rather than by moveToNext's result, so an empty merge runs zero
            // iterations and moveToFirst returning false does no harm.
            for (int i = 0; i < cursor.getCount(); i++)
            {
                int icon = R.drawable.icon_history_default;
                int type = CombinedBarSuggestion.TYPE_HISTORY;
                int typeCol = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                // a type column value of 1 marks a bookmark row
                if (typeCol == 1)
                {
                    type = CombinedBarSuggestion.TYPE_BOOKMARK;
                    icon = R.drawable.icon_bookmarks_default;
                }
                // The icon is stored here, but getView picks the drawable from the type, not from
                // this value.
                CombinedBarSuggestion s = new CombinedBarSuggestion(type, icon, cursor.getString(cursor.getColumnIndexOrThrow("title")),
                        cursor.getString(cursor.getColumnIndexOrThrow("url")));
                suggestions.add(s);
                cursor.moveToNext();
            }
            if (phHistoryCursor != null)
                phHistoryCursor.close();
            if (phBookmarkCursor != null)
                phBookmarkCursor.close();
            cursor.close();
        }
        catch (Exception ex)
        {
            SentryLogcatAdapter.e(TAG, "Failed to get local history and bookmarks match search suggestions", ex);
        }

        // try to load system browser bookmark
        try
        {
            // Keeps only rows flagged as bookmarks whose title or URL contains the query. The
            // query is a bound argument, so "news" matches as %news% without being spliced into
            // the SQL text.
            String where = BROWSER_BOOKMARK + " = 1" + " AND " + "( " + BOOKMARK_TITLE + " LIKE ? OR " + BOOKMARK_URL + " LIKE ? )";
            String pattern = "%" + query + "%";
            Cursor cursor = context.getContentResolver().query(BOOKMARKS_URI, BOOKMARK_COLUMNS, where, new String[] {pattern, pattern}, null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                // Adds at most the first three matches, even when the provider returns more.
                for (int i = 0; i < cursor.getCount() && i < 3; i++)
                {
                    CombinedBarSuggestion s = new CombinedBarSuggestion(CombinedBarSuggestion.TYPE_BOOKMARK, R.drawable.icon_bookmarks_default,
                            cursor.getString(cursor.getColumnIndexOrThrow(BOOKMARK_TITLE)), cursor.getString(cursor.getColumnIndexOrThrow(BOOKMARK_URL)));
                    suggestions.add(s);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        catch (Exception ex)
        {
            SentryLogcatAdapter.e(TAG, "Failed to get system browser bookmark match search suggestions", ex);
        }

        // try to load google suggestion api suggestions
        try
        {
            // A null result from the engine adds nothing.
            String[] results = SearchEngineFactory.getDefaultEngine(context).startSearch(query);
            if (results != null)
            {
                for (int i = 0; i < results.length && i < 5; i++)
                {
                    String text = results[i];
                    CombinedBarSuggestion suggestion = null;
                    // Text containing a dot is treated as an address: it becomes a history-type
                    // row with the text as both title and subtitle, so a tap opens it directly.
                    // Other text becomes a search row whose subtitle is askSubtitle or
                    // googleSubtitle, depending on Utils.isAskSearchEnable.
                    if (text.contains("."))
                    {
                        suggestion = new CombinedBarSuggestion(CombinedBarSuggestion.TYPE_HISTORY, R.drawable.ic_btn_search_go, text, text);
                    }
                    else
                    {
                        String mSubtitle;
                        mSubtitle = (Utils.isAskSearchEnable()) ? askSubtitle : googleSubtitle;
                        suggestion = new CombinedBarSuggestion(CombinedBarSuggestion.TYPE_SUGGESTION, R.drawable.icon_main_search, text, mSubtitle);
                    }
                    suggestions.add(suggestion);
                }
            }
        }
        catch (Exception ex)
        {
            SentryLogcatAdapter.e(TAG, "Failed to get google suggest api search suggestions", ex);
        }
    }

    @Override
    public int getCount()
    {
        return suggestions.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A new row is inflated and its child views cached in a ViewHolder tag; a recycled row
        // reuses that tag instead of looking the views up again.
        if (view == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.search_list_row, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.phone_search_list_type_icon);
            holder.title = (TextView) view.findViewById(R.id.phone_search_list_row_1);
            holder.subtitle = (TextView) view.findViewById(R.id.phone_search_list_row_2);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        CombinedBarSuggestion suggestion = getItem(i);
        String title = suggestion.getTitle();
        int sgIcon = suggestion.getType();
        switch (sgIcon)
        {
            case CombinedBarSuggestion.TYPE_HISTORY:
                holder.icon.setImageResource(R.drawable.icon_history_default);
                holder.icon.setVisibility(View.VISIBLE);
                break;
            case CombinedBarSuggestion.TYPE_BOOKMARK:
                holder.icon.setImageResource(R.drawable.icon_bookmarks_default);
                holder.icon.setVisibility(View.VISIBLE);
                break;
            case CombinedBarSuggestion.TYPE_SUGGESTION:
                holder.icon.setImageResource(R.drawable.icon_main_search);
                holder.icon.setVisibility(View.VISIBLE);
                // Search rows show the phrase through the search_suggestion_prefix_format string,
                // with the raw title passed as its argument.
                title = String.format(searchPrefixFormat, suggestion.getTitle());
                break;
            // Saved-account rows and any unknown type keep the icon's space but show no icon.
            default:
                holder.icon.setVisibility(View.INVISIBLE);
        }

        holder.title.setText(title);
        // A null subtitle removes the second line with GONE so the row collapses; the other branch
        // must reset VISIBLE because recycled rows may arrive hidden.
        if (suggestion.getSubtitle() == null)
        {
            holder.subtitle.setVisibility(View.GONE);
        }
        else
        {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(suggestion.getSubtitle());
        }

        return view;
    }

    @Override
    public CombinedBarSuggestion getItem(int position)
    {
        return suggestions.get(position);
    }

    /**
     * Caches a row's child views; attached as the row's tag in getView.
     */
    static class ViewHolder
    {
        ImageView icon;
        TextView title;
        TextView subtitle;
    }
}
