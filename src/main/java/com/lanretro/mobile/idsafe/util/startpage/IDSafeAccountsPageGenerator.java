/*
 * Builds an HTML start page that lists accounts. It reads a template from the app assets, fills
 * one placeholder with a block for each account item taken from the adapter, fills another with
 * script text, and saves the result to a file. The public generateAccountsPage overloads run
 * writeStartPage, which calls buildAccountsHtml and then buildJsContent, and they turn any failure
 * into a logged false result. The adapter and context passed to the constructor are kept and read
 * on every generation, so the page reflects the adapter's items at the time of the call.
 */
package com.lanretro.mobile.idsafe.util.startpage;

import android.content.Context;
import android.text.TextUtils;

import com.lanretro.mobile.idsc.shared.util.Utils;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.io.InputStream;

public class IDSafeAccountsPageGenerator {

	private IDSafeAccountsPageContentAdapter	contentAdapter;

	private Context context;

	public IDSafeAccountsPageGenerator(Context context, IDSafeAccountsPageContentAdapter adapter){
		contentAdapter	= adapter;
		this.context	= context;
	}

	private String buildAccountsHtml(){
		StringBuffer	sb = new StringBuffer();

		// getCount() is re-read on each pass. A count of zero yields an empty string, so the
		// template placeholder is simply removed.
		for(int i=0;i<contentAdapter.getCount();i++){
			sb.append("\n");
			// String.valueOf turns a null URL into the text "null" before HTML encoding, so a
			// missing URL still produces a link.
			sb.append("<div class=\"idsc_account\" onclick=\"disp_blank()\"><a href=\"" + TextUtils.htmlEncode(String.valueOf(contentAdapter.getUrl(i))) + "\"> ");
			// The image URL is CSS-escaped first and then HTML-encoded, because it sits inside a
			// CSS url() that is itself inside a double-quoted style attribute.
			sb.append("<div class=\"idsc_account_thumbnail_placeholder\"><div class=\"idsc_account_thumbnail\" style=\"background-image: url(" + TextUtils.htmlEncode(escapeCssUrl(String.valueOf(contentAdapter.getImageUrl(i)))) + ");\"></div></div>");

			sb.append("<div class=\"idsc_account_text\">");
			final String safeString = Utils.convertSafeHtmlString(contentAdapter.getText(i));
			sb.append(safeString);
			sb.append("</div>");

			sb.append(" </a></div>");
			sb.append("\n");
		}

		return sb.toString();
	}

	/**
	 * Replaces backslash, quotes, parentheses, space, control characters and DEL with a CSS hex
	 * escape followed by a terminating space; for example "a b(" becomes "a\20 b\28 ".
	 */
	private static String escapeCssUrl(String value) {
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '"' || c == '\'' || c == '(' || c == ')' || c <= 0x20 || c == 0x7f) {
				out.append('\\').append(Integer.toHexString(c)).append(' ');
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	private void writeStartPage(String assetFile, String outputFileName) throws PageGenerateException {
		Utils.timeStamp("createHtmlFile start");
		try {
			//create HTML file

			InputStream inputStream = context.getAssets().open(assetFile);
			String contentTemplate = Utils.readFileContent(inputStream);

			String accountsContent = buildAccountsHtml();
			String jsContent = buildJsContent();

			// String.replace swaps every occurrence of each marker. buildJsContent returns an
			// empty string, so the script marker is removed.
			String contents = contentTemplate.replace("HTML_CONTENT_PLACE_HOLDER", accountsContent).replace("JS_PLACE_HOLDER", jsContent);

			// A null name falls back to start_page.html, and this is how the one-argument overload
			// gets its default.
			if(outputFileName == null) {
				outputFileName = "start_page.html";
			}
			if(!Utils.saveToFile(outputFileName, contents, context)){
				throw new PageGenerateException("save start_page.html file failed");
			}
		} catch (IOException e) {
			throw new PageGenerateException("start_page.html file not found exception");
		}
		Utils.timeStamp("createHtmlFile end");
	}


	private String buildJsContent() {
		StringBuffer jsStr = new StringBuffer();
		// place holder for js function body
		return jsStr.toString();
	}

	/**
	 * Generate start page html with default name.
	 * 
	 * @return
	 * 		Whether generate page successfully.
	 */
	public boolean generateAccountsPage(String assetFileName) {
		try {
			this.writeStartPage(assetFileName, null);
			return true;
		} catch (PageGenerateException e) {
			SentryLogcatAdapter.e("SafeBrowserApp", e.getMessage());
			return false;
		}
	}

	/**
	 * Generate start page html with input name.
	 * 
	 * @param outputFileName
	 * 		Start page html file name. Full file name with extension.
	 * 
	 * @return
	 * 		Whether generate page successfully.
	 */
	public boolean generateAccountsPage(String assetFileName, String outputFileName){
		try {
			this.writeStartPage(assetFileName, outputFileName);
			return true;
		} catch (PageGenerateException e) {
			SentryLogcatAdapter.e("SafeBrowserApp", e.getMessage());
			return false;
		}
	}

}
