/*
 * Mutable holder for one quick action entry: an action id, an optional title and icon, and
 * selected, sticky and thumbnail values that callers set and read. Each shorter constructor
 * delegates to the three-argument one, and those without an id pass -1.
 */
package com.lanretro.mobile.safebrowser.ui.quickaction;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ActionItem {
    /**
     * -1 is both the field default and the id the constructors without an id pass on; QuickAction
     * hands this id back to its click listener.
     */
    private int actionId = -1;
    private Drawable icon;
    private boolean selected;
    private Bitmap thumb;
    private String title;

    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    private boolean sticky;

    public ActionItem() {
        this(-1, null, null);
    }

    public ActionItem(final Drawable icon) {
        this(-1, null, icon);
    }

    public ActionItem(final int actionId, final Drawable icon) {
        this(actionId, null, icon);
    }

    public ActionItem(final int actionId, final String title) {
        this(actionId, title, null);
    }

    /**
     * Title or icon may be null; QuickAction hides the matching view for a null one.
     */
    public ActionItem(final int actionId, final String title, final Drawable icon) {
        this.title = title;
        this.icon = icon;
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setActionId(final int actionId) {
        this.actionId = actionId;
    }

    public void setIcon(final Drawable icon) {
        this.icon = icon;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public void setSticky(final boolean sticky) {
        this.sticky = sticky;
    }

    public void setThumb(final Bitmap thumb) {
        this.thumb = thumb;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

}
