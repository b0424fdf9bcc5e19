/*
 * Writes the tutorial page once per process, using the finish-button text.
 */
package com.lanretro.mobile.safebrowser.util.pages;

import com.lanretro.mobile.browser.R;

public abstract class TutorialPage extends BaseHTMLBuilder {
   /**
    * Shared by all instances and set before the write runs, so later calls return true without
    * writing.
    */
   private static boolean transformed;

   @Override
   public boolean doTransformation() {
      if (transformed) {
         return true;
      } else {
         transformed = true;
         String finishText = sContext.getString(R.string.welcome_page_one_start);
         addReplacementPair("%placeholderforfinishbutton%", finishText);
         return super.doTransformation();
      }
   }
}
