/*
 * Checked exception that the start page generator throws when its template can't be read or the
 * page can't be saved; it carries a message and an optional cause.
 */
package com.lanretro.mobile.idsafe.util.startpage;

public class PageGenerateException extends Exception {
	
	private static final long serialVersionUID = -7280124253756233452L;
	
	public PageGenerateException() {
	}
	
	public PageGenerateException(String message) {
		super(message);
	}
	
	public PageGenerateException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public PageGenerateException(Throwable cause) {
		super(cause);
	}
	
}
