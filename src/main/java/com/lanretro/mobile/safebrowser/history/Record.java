/*
 * Carries one page visit into History.addHistory and updateHistory: the URL, the title, and the
 * favicon and thumbnail bitmaps stored as the byte arrays produced by Utils.bitmapToBytes. A null
 * or empty title, or a null favicon or thumbnail, makes updateHistory keep the stored value.
 */
package com.lanretro.mobile.safebrowser.history;

import android.graphics.Bitmap;

import com.lanretro.mobile.idsc.shared.util.Utils;

public class Record {
    private String      url;
    private String      title;
    private byte[]      favicon;
    private byte[]      thumbnail;

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getURL() {
        return url;
    }

    public byte[] getmFavicon() {
        return favicon;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = Utils.bitmapToBytes(thumbnail);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setURL(String url){
        this.url = url;
    }

    public void setmFavicon(Bitmap favicon) {
        this.favicon = Utils.bitmapToBytes(favicon);
    }


}
