/*
 * Replaces the fonts of TextViews with Roboto faces loaded from the app's assets. setRobotoFont
 * walks a view tree, and for each TextView resolveTypeface picks a face from the current style and
 * text size. loadTypeface creates each face once and keeps it in a static EnumMap shared by all
 * callers. setRobotoLight and setRobotoThin each put one fixed face on a single TextView.
 */
package com.lanretro.mobile.safebrowser.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

public final class FontUtils {

    public enum FontSize {
        /**
         * These sizes are compared for exact equality with TextView.getTextSize(), which reports
         * pixels. A view matches only when its pixel size is exactly one of these numbers.
         */
        HEADING1(34), HEADING2(13), LIST1(20), LIST2(13), SEARCH(20);

        private final float size;

        FontSize(float size) {
            this.size = size;
        }

        public float getSize() {
            return size;
        }
    }

    public enum FontType {
        NORMAL("fonts/Roboto-Regular.ttf"),
        THIN("fonts/Roboto-Thin.ttf"),
        LIGHT("fonts/Roboto-Light.ttf"),
        BOLD("fonts/Roboto-BoldCondensed.ttf");

        private final String path;

        FontType(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    private FontUtils() {
        // utility class
    }

    /**
     * Filled lazily by loadTypeface, so each face's asset file is read only on first use.
     */
    private static Map<FontType, Typeface> fontCache = new EnumMap<>(FontType.class);

    private static Typeface resolveTypeface(Context context, Typeface typeface, float textSize, TextView view) {
        FontType type = null;
        // A view with no typeface gets the regular face.
        if (typeface == null) {
            type = FontType.NORMAL;
        } else {
            switch (typeface.getStyle()) {
              case Typeface.BOLD:
                  type = FontType.BOLD;
                  break;
              // For the normal style the size picks the face. 34 gives THIN; 13 and 20 give LIGHT
              // from the first entry each matches; any other size gives THIN.
              case Typeface.NORMAL:
                  if (textSize == FontSize.HEADING1.getSize()) {
                      type = FontType.THIN;
                  } else if (textSize == FontSize.HEADING2.getSize()) {
                      type = FontType.LIGHT;
                  } else if (textSize == FontSize.LIST1.getSize()) {
                      type = FontType.LIGHT;
                  } else if (textSize == FontSize.LIST2.getSize()) {
                      type = FontType.NORMAL;
                  } else if (textSize == FontSize.SEARCH.getSize()) {
                      type = FontType.NORMAL;
                  } else {
                      type = FontType.THIN;
                  }
                  break;
              // Other styles, such as italic or bold italic, leave type null, so the view keeps
              // its current typeface.
              default:
                  // Do nothing
                  break;
            }
        }
        return (type != null) ? loadTypeface(context, type) : typeface;
    }

    private static Typeface loadTypeface(Context context, FontType type) {
        String path = type.getPath();
        // The first request for a type calls createFromAsset; later requests return that same
        // Typeface object.
        if (!fontCache.containsKey(type)) {
            fontCache.put(type, Typeface.createFromAsset(context.getAssets(), path));
        }
        return fontCache.get(type);
    }

  /**
   * Set Roboto fonts on every TextView in the view tree, picked by style and text size.
   * @param context we will need this context to load the ttf files
   * @param view We will loop all different view type in this view
   */
    public static void setRobotoFont(Context context, View view) {
        // Groups are only recursed into and never get a typeface themselves. TextView subclasses
        // such as Button or EditText are handled by the second branch.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setRobotoFont(context, ((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            final TextView textView = (TextView) view;
            final Typeface typeface = textView.getTypeface();
            float textSize = textView.getTextSize();
            textView.setTypeface(resolveTypeface(context, typeface, textSize, textView));
        }
    }

    public static void setRobotoLight(Context context, View view) {
        // Anything that is not a TextView is ignored, and children are not visited here.
        if (view instanceof TextView) {
            final TextView textView = (TextView) view;
            textView.setTypeface(loadTypeface(context, FontType.LIGHT));
        }
    }

    public static void setRobotoThin(Context context, View view) {
        if (view instanceof TextView) {
            final TextView textView = (TextView) view;
            textView.setTypeface(loadTypeface(context, FontType.THIN));
        }
    }
}
