/*
 * Fills %saved_accounts% with getHtmlSiteList's HTML on each transformation.
 */
package com.lanretro.mobile.safebrowser.util.pages;

public abstract class StartPage extends BaseHTMLBuilder {
   protected abstract String getHtmlSiteList();

   @Override
   public boolean doTransformation() {
      addReplacementPair("%saved_accounts%", this.getHtmlSiteList());
      return super.doTransformation();
   }
}
