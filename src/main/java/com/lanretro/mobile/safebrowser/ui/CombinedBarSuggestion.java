/*
 * Immutable value for one row of the combined bar list: a type code, an icon resource, a title and
 * a subtitle, all fixed by the constructor.
 */
package com.lanretro.mobile.safebrowser.ui;

public class CombinedBarSuggestion
{
    /**
     * Type codes switched on by CombinedBarAdapter.getView and by CombinedBar's row click handler.
     */
    public static final int TYPE_HISTORY = 0;
    public static final int TYPE_SUGGESTION = 1;
    public static final int TYPE_SAVED_ACCOUNT = 2;
    public static final int TYPE_BOOKMARK = 3;
    private int type;
    private int icon;
    private String title;
    private String subtitle;

    public CombinedBarSuggestion(int type, int icon, String title, String subtitle)
    {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
    }

    public int getIcon()
    {
        return icon;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public String getTitle()
    {
        return title;
    }

    public int getType()
    {
        return type;
    }
}
