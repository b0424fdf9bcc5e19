/*
 * Base for pages built from HTML templates stored in the app's assets. A subclass names a template
 * and a target file and registers placeholder/text pairs. doTransformation then reads the
 * template, replaces every placeholder and writes the result into the app's private files
 * directory, which a browser view can load through getTargetFileURL. The static Context is shared
 * by all builders, so setContext must run before any subclass constructor or method that reads
 * sContext.
 */
package com.lanretro.mobile.safebrowser.util.pages;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseHTMLBuilder {
   protected static Context sContext;
   /**
    * Pairs are applied in the order added and are never cleared. For a placeholder registered
    * twice, the first pair replaces every occurrence and the later pair finds nothing left to
    * replace.
    */
   private List<Pair<String, String>> replacementPairs = new ArrayList<>();

   private String readAsset(String assetName) throws IOException {
      Writer sw = new StringWriter();
      // The asset is read in 32-character chunks and decoded as UTF-8 into one string.
      char[] buffer = new char[32];
      InputStream is = sContext.getAssets().open(assetName);

      int length;
      try {
         Reader r = new BufferedReader(new InputStreamReader(is, "UTF-8"));

         while((length = r.read(buffer)) != -1) {
            sw.write(buffer, 0, length);
         }
      } finally {
         // Closing the underlying stream in finally releases the asset even when reading fails.
         is.close();
      }

      return sw.toString();
   }

   public static void setContext(Context context) {
      // Keeps the application Context rather than the given one, so a short-lived Activity is not
      // held by this static field.
      sContext = context.getApplicationContext();
   }

   protected abstract String getTemplateFileName();

   protected abstract String getTargetFileName();

   protected void addReplacementPair(String firstWord, String secondWord) {
      Pair<String, String> word = Pair.create(firstWord, secondWord);
      this.replacementPairs.add(word);
   }

   public void deleteCachedContent() {
      File file = new File(sContext.getFilesDir(), this.getTargetFileName());
      if (file.exists()) {
         file.delete();
      }

   }

   public boolean doTransformation() {
      try {
         String content = this.readAsset(this.getTemplateFileName());

         for(int i = 0; i < this.replacementPairs.size(); ++i) {
            // String.replace swaps every literal occurrence. Text inserted by an earlier pair can
            // be matched by a later one.
            content = content.replace(this.replacementPairs.get(i).first, this.replacementPairs.get(i).second);
         }

         // Mode 0 (MODE_PRIVATE) overwrites any earlier output. getBytes uses the platform default
         // charset, which on Android is UTF-8.
         FileOutputStream stream = sContext.openFileOutput(this.getTargetFileName(), 0);
         stream.write(content.getBytes());
         stream.flush();
         stream.close();
         return true;
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Both failure paths print the stack trace and end here, so callers learn of a failure only
      // through false.
      return false;
   }

   public String getTargetFileURL() {
      return "file://" + sContext.getFilesDir() + "/" + this.getTargetFileName();
   }

   public boolean isSmallScreen() {
      DisplayMetrics metrics = new DisplayMetrics();
      WindowManager wm = (WindowManager)sContext.getSystemService("window");
      wm.getDefaultDisplay().getMetrics(metrics);
      int heightPixels = metrics.heightPixels;
      int widthPixels = metrics.widthPixels;
      int bigger = heightPixels > widthPixels ? heightPixels : widthPixels;
      // A screen counts as small when its longer side is at most 1024 pixels. A 600x1024 display
      // gives true, and a 720x1280 display gives false.
      return bigger <= 1024;
   }
}
