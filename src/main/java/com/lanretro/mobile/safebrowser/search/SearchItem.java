/*
 * Holds one entry of a search suggestion list, whose display text is either its title or its url
 * depending on its type.
 */
package com.lanretro.mobile.safebrowser.search;

public class SearchItem
{
    public boolean enable = true;

    public int type = TYPE_NONE;
    public String title = "";
    public String url = "";


    public static final int TYPE_NONE = 0;
    public static final int TYPE_SUGGESTION = 1;
    public static final int TYPE_LOCAL_SUGGESTION = 2;
    public static final int TYPE_RECENT_SEARCH = 3;
    public static final int TYPE_SAVED_ACCOUNT = 5;

    /**
     * Suggestion and recent-search items show their title, local suggestions and saved accounts
     * show their url, and TYPE_NONE or any other value shows an empty string.
     */
    public String toString() {
        if (type == TYPE_SUGGESTION) {
            return title;
        } else if (type == TYPE_LOCAL_SUGGESTION) {
            return url;
        } else if (type == TYPE_RECENT_SEARCH) {
            return title;
        } else if(type == TYPE_SAVED_ACCOUNT) {
            return url;
        }
        else {
            return "";
        }
    }

}
