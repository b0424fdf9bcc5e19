/*
 * Serializable holder for what a biometric prompt shows: an app icon and app name, plus string
 * resource ids for the description and subtitle. Callers fill it through the setters and read it
 * back through the getters. The int fields default to 0 and appName to null until they are set.
 */
package com.lanretro.biometric.model;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import java.io.Serializable;

public class BiometricUIConfig implements Serializable {

    private static final long serialVersionUID = 5459086319005044805L;

    /**
     * Drawable resource id, not a bitmap.
     */
    @DrawableRes
    private int appIcon;
    private String appName;
    @StringRes
    private int descriptionResource;
    @StringRes
    private int subTitleResource;

    @DrawableRes
    public int getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    @StringRes
    public int getDescriptionResource() {
        return descriptionResource;
    }

    /**
     * Returns the subtitle resource id that setSubTitleResource stores.
     */
    @StringRes
    public int getSubTitle() {
        return subTitleResource;
    }

    public void setAppIcon(@DrawableRes int appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDescriptionResource(@StringRes int descriptionResource) {
        this.descriptionResource = descriptionResource;
    }

    public void setSubTitleResource(@StringRes int subTitleResource) {
        this.subTitleResource = subTitleResource;
    }
}
