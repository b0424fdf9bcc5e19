/*
 * Makes addReplacementPair public so code outside the subclass can set placeholders, and leaves
 * doTransformation unchanged.
 */
package com.lanretro.mobile.safebrowser.util.pages;

public abstract class BlankPage extends BaseHTMLBuilder {
   @Override
   public void addReplacementPair(String firstWord, String secondWord) {
      super.addReplacementPair(firstWord, secondWord);
   }

   @Override
   public boolean doTransformation() {
      return super.doTransformation();
   }
}
