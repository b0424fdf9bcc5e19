/*
 * Base for the load-error page. Its constructor fills the fixed title and suggestion texts from
 * string resources, which needs setContext to have run first. The caller then adds the error
 * detail and search URL before calling doTransformation.
 */
package com.lanretro.mobile.safebrowser.util.pages;

import android.text.TextUtils;

import com.lanretro.mobile.browser.R;

public abstract class ErrorPage extends BaseHTMLBuilder {
   public ErrorPage() {
      String title = sContext.getString(R.string.ep_title);
      String suggestion = sContext.getString(R.string.ep_suggestions);
      String detail1 = sContext.getString(R.string.ep_suggestions_detail1);
      String detail2 = sContext.getString(R.string.ep_suggestions_detail2);
      String detail3 = sContext.getString(R.string.ep_suggestions_detail3);
      String ask = sContext.getString(R.string.ep_ask_search);
      addReplacementPair("%ep_title%", title);
      addReplacementPair("%ep_suggestions%", suggestion);
      addReplacementPair("%ep_suggestions_detail1%", detail1);
      addReplacementPair("%ep_suggestions_detail2%", detail2);
      addReplacementPair("%ep_suggestions_detail3%", detail3);
      addReplacementPair("%ep_ask_search%", ask);
   }

   public void setErrorInfo(String errorInfo) {
      // A null error becomes "", so the placeholder is always replaced rather than left in the
      // page.
      if (TextUtils.isEmpty(errorInfo)) {
         errorInfo = "";
      }

      // HTML-encoding keeps the error text from being read as markup; "<b>" becomes "&lt;b&gt;".
      // Because pairs accumulate, only the first call's value appears in the page.
      addReplacementPair("%ep_error_info%", TextUtils.htmlEncode(errorInfo));
   }

   public void setSearchUrl(String searchUrl) {
      if (TextUtils.isEmpty(searchUrl)) {
         searchUrl = "";
      }

      // Same rules as setErrorInfo: null becomes "", the text is encoded, and the first call wins.
      addReplacementPair("%ep_search_url%", TextUtils.htmlEncode(searchUrl));
   }
}
