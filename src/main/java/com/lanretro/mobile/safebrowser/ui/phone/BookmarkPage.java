/*
 * Supplies BlankPage with the two file names for the add-bookmark page: a template path under the
 * bookmark_page folder and a bare output name with no folder.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import com.lanretro.mobile.safebrowser.util.pages.BlankPage;

/**
 * Add-bookmark page; the template is read from the first path and written out under the name
 * that UrlMap.BOOKMARK_URL points at.
 */
public class BookmarkPage extends BlankPage {
    @Override
    protected String getTemplateFileName() {
        return "bookmark_page/add_bookmark.html";
    }

    @Override
    protected String getTargetFileName() {
        return "add_bookmark.html";
    }
}
