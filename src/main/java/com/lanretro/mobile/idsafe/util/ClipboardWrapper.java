/*
 * Static helpers for the system clipboard: reading and writing plain text, clearing the primary
 * clip, and attaching or detaching the listener that starts the clipboard timer.
 */
package com.lanretro.mobile.idsafe.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import io.sentry.android.core.SentryLogcatAdapter;

public class ClipboardWrapper {
	
	private static final String logTag = "ClipboardWrapper";

	public static void attachClearClipBoardListener(Context mContext) {
		ClipBoardListenerManager.attachClipboardTimer(mContext);
}

	@SuppressLint("NewApi")
	public static void clearClipBoard(Context mContext) {
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		// With no clipboard service there is nothing to clear.
		if (clipboard == null)
			return;

		try {
			// A failure is logged and swallowed, so callers never see an exception from clearing.
			clipboard.clearPrimaryClip();
		} catch (Exception e) {
			SentryLogcatAdapter.e(logTag, "Exception" + e.getMessage());
		}
	}

	public static void detachClearClipBoardListener(Context mContext) {
		ClipBoardListenerManager.detachClipboardTimer(mContext);
	}
	
	public static String getText(Context mContext) {
		ClipboardManager clipboard = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData abc = clipboard.getPrimaryClip();
		// Only the first item is read; coerceToText turns non-text items such as URIs into text.
		if(abc!=null && abc.getItemCount()>0) {
			return abc.getItemAt(0).coerceToText(mContext).toString();
		}
		// The empty string means there is no clip or the clip has no items.
		return "";
	}
	
	public static void setText(Context mContext, String clip_str) {
		// The clip gets an empty label; only the text matters.
		ClipData clip = ClipData.newPlainText("", clip_str);
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(clip);
	}
}
