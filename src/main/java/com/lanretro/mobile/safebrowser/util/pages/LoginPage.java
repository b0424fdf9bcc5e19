/*
 * Base for the sign-in page, whose resource texts are added only when doTransformation runs.
 * isSignIn spots the page's own sign-in link.
 */
package com.lanretro.mobile.safebrowser.util.pages;

import android.text.TextUtils;

import com.lanretro.mobile.browser.R;

public abstract class LoginPage extends BaseHTMLBuilder {
   public static boolean isSignIn(String url) {
      // Matches only the exact string, so a URL carrying any suffix returns false.
      return "nsb:android:signIn:".equals(url);
   }

   public void setSearchUrl(String searchUrl) {
      // A null URL passes an empty string as the replacement.
      addReplacementPair("%ep_search_url%", searchUrl == null ? "" : TextUtils.htmlEncode(searchUrl));
   }

   @Override
   public boolean doTransformation() {
      // These pairs are added on every call. On a repeated call to the same instance the copies
      // have no effect, because the first set has already replaced each placeholder.
      String askToSearchUrl = sContext.getString(R.string.ep_ask_search);
      String signIn = sContext.getString(R.string.sign_in_vaule);
      String intro = sContext.getString(R.string.login_page_introduction);
      addReplacementPair("%ep_ask_search%", askToSearchUrl);
      addReplacementPair("%login_page_introduction%", intro);
      addReplacementPair("%sign_in_vaule%", signIn);
      return super.doTransformation();
   }
}
