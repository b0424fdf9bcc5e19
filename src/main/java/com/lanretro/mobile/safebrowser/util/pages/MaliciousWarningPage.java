/*
 * Builds the page shown when a site is blocked and decodes the nsb:android: links that its buttons
 * use. Creating an instance records one blocked-site ping and fills the button and heading texts.
 * The caller adds the domain with setBadSiteDomain before writing.
 */
package com.lanretro.mobile.safebrowser.util.pages;

import android.text.TextUtils;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.ping.PingImplement;

public abstract class MaliciousWarningPage extends BaseHTMLBuilder {
   public static final String NSB_ANDROID_CONTINUE = "nsb:android:continue:";
   public static final String NSB_ANDROID_DETAIL = "nsb:android:details:";
   public static final String NSB_ANDROID_EXIT = "nsb:android:exit:";
   public static final String DETAIL_URL = "https://safeweb.pritario.com/report/show?url=";

   public static String isContinue(String url) {
      // Returns the text after the prefix, or null when the prefix is absent.
      // "nsb:android:continue:a.com" gives "a.com". url must not be null.
      return !url.startsWith("nsb:android:continue:") ? null : url.substring("nsb:android:continue:".length());
   }

   public static String isCheckDetail(String url) {
      // Appends the text after the prefix to DETAIL_URL as it stands, without encoding. Returns
      // null when the prefix is absent.
      return !url.startsWith("nsb:android:details:") ? null : "https://safeweb.pritario.com/report/show?url=" + url.substring("nsb:android:details:".length());
   }

   public static boolean isExitUrl(String url) {
      return url.equals("nsb:android:exit:");
   }

   public MaliciousWarningPage() {
      // Runs on each construction, so building the page for any reason adds to the blocked count.
      PingImplement.getInstance().pingBlockedWebCount(sContext);
      String exitButton = sContext.getString(R.string.wp_exit_button_text);
      String details = sContext.getString(R.string.wp_safe_web_report);
      String cont = sContext.getString(R.string.wp_visit_anyway);
      addReplacementPair("%bad_page_blocked%", sContext.getString(R.string.wp_bad_site_blocked));
      addReplacementPair("%exit_button_text%", exitButton);
      addReplacementPair("%details%", details);
      addReplacementPair("%continue%", cont);
   }

   public void setBadSiteDomain(String badSiteDomain) {
      // Encoded so that a domain containing markup characters shows as text.
      addReplacementPair("%bad_site_domain%", TextUtils.htmlEncode(badSiteDomain));
   }
}
