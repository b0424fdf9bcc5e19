/*
 * Read-only holder of the page URL and title; it has no setters.
 */
package com.lanretro.mobile.idsafe.waxjs;

/**
 * The page the form-fill JavaScript reports (parsed from its JSON by WaxUtil.convertToObject).
 */
public class WebPageData {

	private String pageUrl;

	private String pageTitle;

	public String getPageUrl() {
		return pageUrl;
	}

	public String getPageTitle() {
		return pageTitle;
	}
}
