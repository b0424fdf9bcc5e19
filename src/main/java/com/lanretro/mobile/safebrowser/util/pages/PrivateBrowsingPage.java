/*
 * Writes the private-browsing notice once per process, using its title and two text resources.
 */
package com.lanretro.mobile.safebrowser.util.pages;

import com.lanretro.mobile.browser.R;

public abstract class PrivateBrowsingPage extends BaseHTMLBuilder {
   /**
    * Static, so the flag covers every instance. It is set before the write, so a failed first
    * write is not retried and later calls still return true. deleteCachedContent does not reset
    * it.
    */
   private static boolean transformed;

   @Override
   public boolean doTransformation() {
      if (transformed) {
         return true;
      } else {
         transformed = true;
         String pagetTitle = sContext.getString(R.string.private_browsing_page_title);
         String pageInfo1 = sContext.getString(R.string.private_browsing_page_info1);
         String pageInfo2 = sContext.getString(R.string.private_browsing_page_info2);
         addReplacementPair("%private_browsing_page_title%", pagetTitle);
         addReplacementPair("%private_browsing_page_info1%", pageInfo1);
         addReplacementPair("%private_browsing_page_info2%", pageInfo2);
         return super.doTransformation();
      }
   }
}
