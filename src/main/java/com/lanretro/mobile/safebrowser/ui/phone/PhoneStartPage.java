/*
 * Builds the phone start page by rendering sites added through addSite as HTML list items, which
 * the inherited builder takes from getHtmlSiteList. Each site becomes one SavedSite, numbered from
 * 1 in insertion order for its tab index. URLs and icon URLs are attribute-escaped, and titles
 * pass through the shared safe-HTML converter. onException swaps the template to a blank one for
 * any later build.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import android.text.TextUtils;

import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.util.pages.StartPage;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class PhoneStartPage extends StartPage {
    /**
     * One start-page entry; toString renders it as an li holding the icon, the link with its tab
     * index, and a break line.
     */
    private class SavedSite{
        SavedSite(String title, String url, String iconUrl, int index){
            this.title = title;
            this.url = url;
            this.iconUrl = iconUrl;
            this.index = index;
        }

        String title, url, iconUrl;
        int index;

        @Override
        public String toString(){
            Writer writer = new StringWriter();
            // Writer.append declares IOException, so the catch exists because the signature
            // requires it; appending to a StringWriter does not fail.
            try {
                writer.append("<li>");
                {
                    writer.append("<div class=\"saved_site\" onclick=\"disp_blank()\">");
                    {
                        writer.append("<img src=\"").append(encodeAttribute(iconUrl)).append("\">");
                        writer.append("<div class=\"saved_link\">");
                        {
                            writer.append("<a href=\"").append(encodeAttribute(url)).append("\" tabindex=\"").append(String.valueOf(index)).append("\">");
                            writer.append(Utils.convertSafeHtmlString(title));
                            writer.append("</a>");
                        }
                        writer.append("</div>");
                    }
                    writer.append("</div>");
                    writer.append("<div class=\"break_line\"></div>");
                }
                writer.append("</li>");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return writer.toString();
        }
    }

    /**
     * Null becomes the literal text null rather than an empty attribute; other values get HTML
     * entity escaping, e.g. a&b becomes a&amp;b.
     */
    private static String encodeAttribute(String value) {
        return value == null ? "null" : TextUtils.htmlEncode(value);
    }

    /**
     * Mutable so onException can switch to blank.html; the switch affects only builds made after
     * it.
     */
    private String templateName = "start_page/start_page.html";
    private List<SavedSite> sites = new ArrayList<>();

    public PhoneStartPage(){
        super();
    }

    @Override
    protected String getTemplateFileName() {
        return templateName;
    }

    @Override
    protected String getTargetFileName() {
        return "start_page.html";
    }

    @Override
    protected String getHtmlSiteList() {
        StringBuilder builder = new StringBuilder();
        for (SavedSite site : sites) {
            builder.append(site.toString());
        }
        return builder.toString();
    }

    public void onException() {
        this.templateName = "blank.html";
    }

    public void addSite(String title, String url, String iconUrl){
        // Null, empty or whitespace-only icon URLs fall back to the bundled default icon.
        if (iconUrl == null || iconUrl.trim().length() == 0) {
            iconUrl = "file:///android_asset/start_page/icon_default_siteicon.png";
        }
        // The index is the list size plus one, so the first site gets tabindex 1 and the third
        // gets 3.
        sites.add(new SavedSite(title, url, iconUrl, sites.size() + 1));
    }
}
