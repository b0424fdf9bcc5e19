package com.lanretro.mobile.safebrowser.util;

import android.webkit.WebView;

public class FillFocusElement {
    /**
     * Fill the focused element
     *
     * @param webView the app web view
     * @param value inputValue
     */
    public static void doFill(final WebView webView, String value) {
        // got focus, add the inject javascript
        String javaScript = "javascript:function fillFocusTextInputField(fillValue) {"
                + "\tvar oFocusElement = window.document.activeElement;"
                + "\tif (!oFocusElement) {" + "\t\treturn;" + "\t}"
                + "\t\tif (oFocusElement.tagName == 'IFRAME') {"
                + "\t\tfor (var i=0;i<self.frames.length;i++) {"
                + "\t\t\tvar frameElement = self.frames[i];"
                + "\t\t\tif (!frameElement.document) {"
                + "\t\t\t\tcontinue;" + "\t\t\t}"
                + "\t\t\tframeElement.focus();"
                + "\t\t\t"
                + "\t\t\toFocusElement = frameElement.document.activeElement;"
                + "\t\t\tif (oFocusElement.tagName == 'INPUT') {"
                + "\t\t\t\tbreak;" + "\t\t\t}" + "\t\t}"
                + "\t}" + "\t   console.log('tagName = ' + oFocusElement.tagName + '; type = ' + oFocusElement.type);"
                + "\tif (oFocusElement.tagName == 'INPUT' && (oFocusElement.type == 'text' || oFocusElement.type == 'password' || oFocusElement.type == 'email' || oFocusElement.type == 'username')) {"
                + "\t\t\toFocusElement.value = fillValue;" + "\t}"
                + " oFocusElement.blur();"
                + "}"
                + "function execute(value){" + "\tfillFocusTextInputField(value);" + "} execute(\"%s\");";

        // Backslashes must be escaped before quotes. Otherwise the backslashes added for quotes
        // would be doubled again. Example: a"b becomes a\"b.
        value = value.replace("\\", "\\\\");
        value = value.replace("\"", "\\\"");
        // Any '%' in value is safe here because format substitutes it as an argument. The JS
        // string is still passed through a javascript: URL, so '%' is written as a JS escape.
        value = value.replace("%", "\\u0025");
        webView.loadUrl(String.format(javaScript, value));
    }

}
