package com.gendigital.reactnative.font

import android.content.Context
import android.graphics.Typeface

/**
 * Stand-in for the private React Native font library's FontInitializer (not served by any
 * registry): init loads the app's font files from assets/fonts into typefaces, by file name
 * without extension, as the library registers them for the React Native text views.
 */
object FontInitializer {

    private val typefaces = HashMap<String, Typeface>()

    fun init(context: Context) {
        val assets = context.assets
        val files = assets.list("fonts") ?: return
        for (file in files) {
            if (file.endsWith(".ttf") || file.endsWith(".otf")) {
                typefaces[file.substringBeforeLast('.')] = Typeface.createFromAsset(assets, "fonts/$file")
            }
        }
    }
}
