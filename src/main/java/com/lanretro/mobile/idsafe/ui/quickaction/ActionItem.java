package com.lanretro.mobile.idsafe.ui.quickaction;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Action item, displayed as menu with icon and text.
 */
public class ActionItem {
    /**
     * An item may have an icon, a title, both or neither; any field can be null, and the
     * constructors that take no title leave it null.
     */
    private Drawable icon;
    private Bitmap thumb;
    private String title;
    /**
     * A value of -1 means no action ID was given; the icon-only constructor keeps it that way.
     */
    private int actionId = -1;
    /**
     * Selected and sticky are only stored here and start as false; no constructor sets them.
     */
    private boolean selected;
    private boolean sticky;

    /**
     * Constructor
     */
    public ActionItem() {
    }

    /**
     *
     * @param actionId Action ID of item
     * @param title    Title
     * @param icon     Icon to use
     */
    public ActionItem(int actionId, String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
        this.actionId = actionId;
    }

    /**
     * Constructor
     *
     * @param actionId Action ID of item
     * @param title    Title
     */
    public ActionItem(int actionId, String title) {
        this(actionId, title, null);
    }

    /**
     * Constructor
     */
    public ActionItem(Drawable icon) {
        this(-1, null, icon);
    }

    /**
     * Constructor
     *
     * @param actionId Action ID of item
     * @param icon     Icon to use
     */
    public ActionItem(int actionId, Drawable icon) {
        this(actionId, null, icon);
    }

    /**
     * Getters and setters part
     */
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

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
