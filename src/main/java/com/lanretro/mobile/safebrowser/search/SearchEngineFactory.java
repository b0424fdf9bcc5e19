/*
 * Gives callers a suggestion engine; each call builds a new XML-parsing engine with its own
 * request queue.
 */
package com.lanretro.mobile.safebrowser.search;

import android.content.Context;

public class SearchEngineFactory
{
    public static SearchEngine getDefaultEngine(Context context) {
        return new GoogleSearchEngine(context);
    }
}
