/*
 * Resolves the app's internal "about:" page names to local file URLs in the app's own files
 * directory, and maps those URLs back to names. All state is static. setContext must run first: it
 * records the package name, builds the URL strings in initUrls, then fills urlMap and nameMap from
 * them. Until then every derived URL field is null and both maps are empty. Phone and tablet page
 * names are the same strings, so the tablet entries, added later, replace the phone ones in
 * urlMap, while nameMap maps both URLs to the shared name.
 */
package com.lanretro.mobile.idsc.shared.config;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UrlMap {
	/**
	 * Copied from the application context and used as the directory segment in every derived file
	 * URL.
	 */
	private static String pkgName;
	private static Context mContext;
	
	/**
	 * Maps page names to URLs. The error and warning pages appear only in nameMap, so they have no
	 * lookup from name to URL.
	 */
	public final static Map<String, String> urlMap = new HashMap<String, String>();
	/**
	 * Turns a URL back into its page name; several URLs can map to one name.
	 */
	public final static Map<String, String> nameMap = new HashMap<String, String>();

	public final static String LOGIN_PAGE = "about:login";	
	public static String LOGIN_PAGE_URL;
	private static final String LOGIN_PAGE_FILE="phone_login_page.html";
	
	public final static String PRIVATE_START_PAGE = "about:private";
	public static String PRIVATE_START_URL;
	private static final String PRIVATE_START_PAGE_FILE="phone_private_browsing_page.html";
	
	public final static String WARNING_PAGE = "about:warning";
    public static String WANRING_PAGE_URL;
    public static String WANRING_PAGE_URL_POUND;
    public static String WANRING_PAGE_URL_END;
    public static String WANRING_PAGE_URL_POUND_END;
    private static final String WARNING_PAGE_FILE="malicious_waring.html";

    public final static String ERROR_PAGE = "about:error";	
	public static String ERROR_PAGE_URL;
	private static final String ERROR_PAGE_FILE="error_page.html";

    public final static String HOME_PAGE = "about:homepage";
    public static String HOME_PAGE_URL;

	public final static String BLANK_PAGE = "about:blank";
	public static String BLANK_PAGE_URL;
	private static final String BLANK_PAGE_FILE="phone_blank_page.html";
	
	public final static String WELCOME_PAGE = "about:welcome";
	public static String WELCOME_URL;
	private static final String WELCOME_PAGE_FILE="welcome_page.html";
	
	public final static String BOOKMARK_PAGE = "about:bookmark";
	public static String BOOKMARK_URL;
	private static final String BOOKMARK_PAGE_FILE="add_bookmark.html";
	
	/**
	 * Same string as LOGIN_PAGE, so urlMap holds a single entry for both constants.
	 */
	public final static String LOGIN_PAGE_TABLET = "about:login";
	public static String LOGIN_PAGE_TABLET_URL;
    private static final String LOGIN_PAGE_TABLET_FILE = "tablet_login_page.html";

	public final static String PRIVATE_START_PAGE_TABLET = "about:private";
	public static String PRIVATE_START_TABLET_URL;
    private static final String PRIVATE_START_PAGE_TABLET_FILE = "tablet_private_browsing_page.html";
	
	public final static String BLANK_PAGE_TABLET = "about:blank";	
	public static String BLANK_PAGE_TABLET_URL;
    private static final String BLANK_PAGE_TABLET_FILE="tablet_blank_page.html";

    /**
     * Fixed paths in another package's data directory; pkgName does not affect them.
     */
    public final static String SAFETY_MINDER_WARN_URL = "file:///data/data/com.lanretro.familysafety/files/blank.html?go=warn";
    public final static String SAFETY_MINDER_WARN_REAL_URL = "file:///data/data/com.lanretro.familysafety/files/warn.html";
    public final static String SAFETY_MINDER_HOME_URL = "file:///data/data/com.lanretro.familysafety/files/blank.html?go=home";

	private static void initUrls() {
		LOGIN_PAGE_URL = "file:///data/data/" + pkgName + "/files/" + LOGIN_PAGE_FILE;
		PRIVATE_START_URL = "file:///data/data/" + pkgName + "/files/" + PRIVATE_START_PAGE_FILE;
		ERROR_PAGE_URL = "file:///data/data/" + pkgName + "/files/" + ERROR_PAGE_FILE;
        WANRING_PAGE_URL = "file:///data/data/" + pkgName + "/files/" + WARNING_PAGE_FILE;
        // With the trailing "#", a URL that ends in a bare fragment marker still resolves to the
        // warning page in nameMap.
        WANRING_PAGE_URL_POUND = "file:///data/data/" + pkgName + "/files/" + WARNING_PAGE_FILE + "#";
		BLANK_PAGE_URL = "file:///data/data/" + pkgName + "/files/" + BLANK_PAGE_FILE;
		WELCOME_URL = "file:///data/data/" + pkgName + "/files/" + WELCOME_PAGE_FILE;
		BOOKMARK_URL = "file:///data/data/" + pkgName + "/files/" + BOOKMARK_PAGE_FILE;
		LOGIN_PAGE_TABLET_URL = "file:///data/data/" + pkgName + "/files/" + LOGIN_PAGE_TABLET_FILE;
		PRIVATE_START_TABLET_URL = "file:///data/data/" + pkgName + "/files/" + PRIVATE_START_PAGE_TABLET_FILE;
		BLANK_PAGE_TABLET_URL = "file:///data/data/" + pkgName + "/files/" + BLANK_PAGE_TABLET_FILE;
        HOME_PAGE_URL = "https://search.pritario.com";
        WANRING_PAGE_URL_END = pkgName + "/files/" + WARNING_PAGE_FILE;
        WANRING_PAGE_URL_POUND_END = pkgName + "/files/" + WARNING_PAGE_FILE + "#";
	}

	private static void initUrlMaps() {
		urlMap.put(LOGIN_PAGE, LOGIN_PAGE_URL);
		urlMap.put(PRIVATE_START_PAGE, PRIVATE_START_URL);
		urlMap.put(BLANK_PAGE, BLANK_PAGE_URL);
		urlMap.put(WELCOME_PAGE, WELCOME_URL);
		urlMap.put(BOOKMARK_PAGE, BOOKMARK_URL);
        // Replaces the phone login entry put above, because both keys are "about:login"; the
        // private and blank tablet entries replace their phone entries the same way.
        urlMap.put(LOGIN_PAGE_TABLET, LOGIN_PAGE_TABLET_URL);
        urlMap.put(PRIVATE_START_PAGE_TABLET, PRIVATE_START_TABLET_URL);
		urlMap.put(BLANK_PAGE_TABLET, BLANK_PAGE_TABLET_URL);
        urlMap.put(HOME_PAGE, HOME_PAGE_URL);

		// Phone and tablet URLs are both added, each mapping to the shared page name.
		nameMap.put(LOGIN_PAGE_URL, LOGIN_PAGE);
		nameMap.put(PRIVATE_START_URL, PRIVATE_START_PAGE);
		nameMap.put(BLANK_PAGE_URL, BLANK_PAGE);
		nameMap.put(WELCOME_URL, WELCOME_PAGE);
		nameMap.put(BOOKMARK_URL, BOOKMARK_PAGE);
		nameMap.put(WANRING_PAGE_URL, WARNING_PAGE);
        nameMap.put(WANRING_PAGE_URL_POUND, WARNING_PAGE);
        nameMap.put(ERROR_PAGE_URL, ERROR_PAGE);
        nameMap.put(LOGIN_PAGE_TABLET_URL, LOGIN_PAGE_TABLET);
        nameMap.put(PRIVATE_START_TABLET_URL, PRIVATE_START_PAGE_TABLET);
        nameMap.put(BLANK_PAGE_TABLET_URL, BLANK_PAGE_TABLET);
        nameMap.put(HOME_PAGE_URL, HOME_PAGE);
	}

	public static void setContext(Context context) {
        // Keeps the application context, not the one passed in. A repeat call rebuilds the fields
        // and overwrites keys of the same name, but nameMap keeps URL keys from earlier calls.
        mContext = context.getApplicationContext();
		pkgName = mContext.getPackageName();
		Log.d("URLMAP", "**** URL Map package name == " + pkgName);
		initUrls();
		initUrlMaps();
		Log.d("URLMAP", "**** URL Map welcome file name == " + WELCOME_URL);
	}
}
