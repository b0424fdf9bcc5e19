/*
 * Reads a text asset from the app's assets into a single string, line by line, for use as
 * JavaScript source.
 */
package com.lanretro.mobile.safebrowser.welcome;

import android.content.Context;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsUtility {
    /**
     * Returns null when the asset can't be opened or read; both failure kinds are only logged.
     */
    public static String getJavaScriptRaw(Context context, String filePath) {
        String jsFileContent = null;
        try {
            InputStream input = context.getAssets().open(filePath);
            jsFileContent = readFileContent(input);
        } catch (FileNotFoundException e) {
            SentryLogcatAdapter.e("WAX JsUtility", "file not found");
        } catch (IOException e) {
            SentryLogcatAdapter.e("WAX JsUtility", "io exception");
        }
        return jsFileContent;
    } // end of function getJavaScriptRaw

    public static String readFileContent(InputStream jsFile) throws IOException {
        // Uses the platform default charset, and closing the reader on success also closes the
        // given stream.
        BufferedReader br = new BufferedReader(new InputStreamReader(jsFile));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            // Each line is trimmed and rejoined with a newline, so indentation is lost and a
            // non-empty result always ends in one; the lines "  a" and "b" give "a\nb\n", and an
            // empty stream gives "".
            sb.append(line.trim()).append('\n');
        }
        br.close();
        return sb.toString();
    } // end of function readFileContent
}
