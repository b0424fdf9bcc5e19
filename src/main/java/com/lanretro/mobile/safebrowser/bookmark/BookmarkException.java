/*
 * Checked exception that carries only a message string.
 */
package com.lanretro.mobile.safebrowser.bookmark;

public class BookmarkException extends Exception {
	public BookmarkException(String msg) {
		super(msg);
	}
}
