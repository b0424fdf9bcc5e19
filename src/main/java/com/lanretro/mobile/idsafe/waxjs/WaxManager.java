package com.lanretro.mobile.idsafe.waxjs;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.lanretro.idsc.IdscPreference;
import com.lanretro.mobile.idsafe.util.WaxUtil;
import com.lanretro.mobile.safebrowser.ui.BaseBrowser;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Connects one WebView to the injected wax script. Randomized tokens name the JavaScript objects
 * and authorize calls back into Java, and a shared per-browser cache maps each domain to its
 * last-used login.
 */
public class WaxManager {

	/**
	 * Defines the logging tag
	 */
	public static final String TAG = "WAX_MANAGER";
	/**
	 * Defines the prefix for the java interface methods to be consumed from
	 * javascript
	 */
	public static final String JAVA_OBJECT_PREFIX = "idscWaxInterface_";
	/**
	 * Defines the prefix for the public instance interface
	 */
	public static final String PUBLIC_INSTANCE_PREFIX = "publicInstance";
	/**
	 * The replacement anchor for the java object's randomized name
	 */
	public static final String JAVA_OBJECT_RANDOM_TOKEN = "%TOKEN_FROM_NATIVE%";
	/**
	 * The browser instance in use
	 */
	private BaseBrowser browserInstance;
	/**
	 * Defines whether fill assistant is being displayed
	 */
	private boolean fillAssistantDisplayPending;

	/**
	 * Defines whether login assistant is being displayed
	 */
	private boolean loginAssistantDisplayPending;

	/**
	 * List of identities fetched
	 */
	private List<IdscIdentity> identities;

	/**
	 * Cache object that holds the most recent data
	 */
	private Map<String, Object> cache;

	/**
	 * The current autosubmit login guid
	 */
	private String autoSubmitLoginGuid;

	/**
	 * Current web page URL and meta data data
	 */
	private WebPageData webPageData;

	/**
	 * List of login items fetched
	 */
	private List<IdscLoginItem> loginItems;

	/**
	 * The javascript interface
	 */
	private IdscWaxInterface javascriptInterface;
	/**
	 * The fill assistant class
	 */
	private FillAssistant fillAssistant;
	/**
	 * The login assistant class
	 */
	private LoginAssistant loginAssistant;
	/**
	 * Web view instance
	 */
	private WebView webView;
	/**
	 * The main ui handler
	 */
	private Handler handler;
	/**
	 * Reference for security token, public instance token and java object token
	 * store
	 */
	private TokenStore tokenStore;

	public WaxManager(BaseBrowser browserInstance, WebView webView) {

		Log.d(TAG, "creating a new wax manager instance. browserInstance-"
				+ browserInstance + ", webview-" + webView);
		this.browserInstance = browserInstance;

		this.webView = webView;

		javascriptInterface = new IdscWaxInterface(this);
		fillAssistant = new FillAssistant(this, javascriptInterface);
		loginAssistant = new LoginAssistant(this);
		// This is the same map getGuidForDomain reads through browserInstance.getCache(), so the
		// cache updates made here show up in those lookups.
		cache = browserInstance.getCache();
		handler = new Handler();

		tokenStore = new TokenStore();

		// The interface is registered once under a random name, so page scripts cannot guess it;
		// the injected script finds it through JAVA_OBJECT_RANDOM_TOKEN.
		webView.addJavascriptInterface(javascriptInterface, WaxManager.JAVA_OBJECT_PREFIX
				+ tokenStore.getJavaObjectToken());
		Log.d(TAG, "adding javascript interfaces. " + javascriptInterface
						+ " , " + loginAssistant);

		// An empty cache is seeded from the database asynchronously, so lookups made right after
		// construction can still miss.
		refreshCacheIfEmpty();

	}

	/*
	 * Method that returns cached domain-guid combination
	 */
	private String getGuidForDomain(String domain) {
		String guid = null;
		if ((browserInstance.getCache() != null)
				&& browserInstance.getCache().containsKey(domain)) {
			// Values in the cache are assumed to be MruCacheObject; any other type throws
			// ClassCastException.
			guid = ((MruCacheObject) browserInstance.getCache().get(domain)).getGuid();
		}

		return guid;
	}

	private String replaceTokens(String src) {
		return src.replace("%WAXJS_SECURITY_TOKEN%",
				tokenStore.getSecurityToken())
				.replace("%WAXINTERFACE_PUBLIC_INSTANCE%",
						PUBLIC_INSTANCE_PREFIX + tokenStore.getPublicInstanceToken())
				.replace(JAVA_OBJECT_RANDOM_TOKEN,
						tokenStore.getJavaObjectToken());
	}

	/**
	 * Refreshes the cache with new data
	 */
	private void refreshCacheIfEmpty() {

		if ((browserInstance.getCache() != null)
				&& (browserInstance.getCache().size() == 0)) {

			new IdscObjectAssistantDbTask(webView.getContext(),
					WaxManager.this).execute(
					IdscObjectAssistantDbTask.TYPE_UPDATE_CACHE,
					IdscObjectAssitantEntry.TYPE_LOGIN, IdscPreference.getNaGuid());

		}
	}

	/**
	 * Stores the identities and page data for the fill assistant
	 *
	 * @param identities
	 * @param webpageData
	 */
	public void displayFillAssistant(List<IdscIdentity> identities,
			WebPageData webpageData) {

		this.identities = identities;

		webPageData = webpageData;
	}

	/**
	 * Stores the login items and page data for the login assistant
	 *
	 * @param loginItemList
	 * @param webpageData
	 */
	public void displayLoginAssistant(List<IdscLoginItem> loginItemList,
			WebPageData webpageData) {
		loginItems = loginItemList;
		webPageData = webpageData;
	}

	/**
	 * Evaluate javascript code in the web view
	 *
	 * @param code
	 */
	public void executeJavascript(final String code) {

		// Code sent this way runs in the page currently loaded, so it must not contain anything
		// the javascript: URL form would misread.
		webView.loadUrl("javascript: " + code);
	}

	/**
	 * Call the method to expire the token so that future requests from WebView
	 * are ignored. This method needs to be called before the injection of hooks
	 * to a new page or the current hooks that are already injected are no
	 * longer needed.
	 */
	public void expireCurrentToken() {
		tokenStore.expire();
	}

	/**
	 * Invoke the most recently used logins for a certain domain
	 */
	public void fillRecentlyUsedUrl() {

		if ((loginItems != null) && (loginItems.size() > 0)) {
			final String guid = getGuidForDomain(loginItems.get(0)
					.getBaseDomain());

			// On a cache miss the database is asked for the newest of the page's logins, and the
			// fill happens later in onPostExecute; a hit fills right away on the handler's thread.
			if (TextUtils.isEmpty(guid)) {
				AsyncTask<String, Void, Map<String, Object>> asyncTask = new IdscObjectAssistantDbTask(
						webView.getContext(), WaxManager.this);

				List<String> parameters = new ArrayList<String>();
				parameters.add(IdscObjectAssistantDbTask.TYPE_READ);
				for (IdscLoginItem currentItem : loginItems) {

					parameters.add(currentItem.getGuid());

				}
				asyncTask.execute(parameters.toArray(new String[parameters
						.size()]));

			} else {

				handler.post(new Runnable() {

					@Override
					public void run() {
						// The current time replaces the cached timestamp when the cache entry is
						// rewritten.
						fillSelectedLoginItem(guid,
								System.currentTimeMillis());

					}
				});

			}
		}
	}

	/**
	 * In case the credit card selection was passed from the java web view
	 * interface
	 *
	 * @param creditCardItem
	 */
	public void fillSelectedCreditCardItem(
			IdscCreditCardItem creditCardItem) {
		loginAssistant.fillSelectedCreditCardItem(creditCardItem);

	}

	/**
	 * In case the fill assistant identity selection was passed from the java
	 * web view interface
	 *
	 * @param identityItem
	 */
	public void fillSelectedIdentityItem(IdscIdentity identityItem) {
		fillAssistant.fillSelectedIdentity(identityItem);
	}

	/**
	 * In case the login assistant selection was passed from the java web view
	 * interface
	 *
	 * @param loginItem
	 */
	public void fillSelectedLoginItem(IdscLoginItem loginItem) {
		if (loginItem != null) {
			loginAssistant.fillSelectedLoginItem(loginItem);
			insertLoginLastUsed(loginItem);
		}

	}

	/**
	 * Returns the current security token
	 */
	public String generateToken() {
		return tokenStore.getSecurityToken();
	}

	/**
	 * Returns the auto submit login guid
	 */
	public String getAutoSubmitLoginGuid() {
		return autoSubmitLoginGuid;
	}

	/**
	 * getter method for browserInstance instance
	 */
	public BaseBrowser getBrowserInstance() {
		return browserInstance;
	}

	public String getPublicInterfaceToken() {
		return tokenStore.getPublicInstanceToken();
	}

	/**
	 * Callback method for the javascript interface. this method determines if
	 * idscIdentities are available for the webpage
	 *
	 * @param available
	 */
	public void indicateIdentitiesAvailable(boolean available) {
		browserInstance.setIdentitiesAvailable(available);
		browserInstance.setMagicButtonGlow();
	}

	/**
	 * Callback method for the javascript interface. this method determines if
	 * login items are available for the webpage
	 *
	 * @param available
	 */
	public void indicateLoginsAvailable(boolean available) {
		browserInstance.setLoginsAvailable(available);
		browserInstance.setMagicButtonGlow();
	}

	/**
	 * import the javascript as string and inject into webview this function
	 * will inject all the javascript strings as a single operation.
	 */
	public void injectBrowserHook() {

		// Expire all hooks when this method is called by the wax
		expireCurrentToken();

		Log.d(TAG, "injecting browser hook into the webview");

		loginItems = new ArrayList<IdscLoginItem>();
		identities = new ArrayList<IdscIdentity>();

		try {
			// The token must expire before this runs, so the script gets fresh security and public
			// instance tokens and older hooks stop validating.
			String wax = "wax/WAXInIIFEAndroid.js";
			String waxjs = WaxUtil.getJavaScriptRaw(webView.getContext(), wax);

			Log.d(TAG,
					"Started generating random security token and js public instances");

			String waxjsWithRandomTokens = replaceTokens(waxjs);

			Log.d(TAG,
					"JS Replaced with random security token and public instance access name");

			webView.loadUrl(waxjsWithRandomTokens);
			Log.d(TAG, "injection of browser hook complete");
		} catch (Exception ex) {
			SentryLogcatAdapter.e(TAG, "error while injecting wax files", ex);
		}
	}

	/**
	 * Use the service to insert further items as required
	 * 
	 * @param loginItem
	 */
	public void insertLoginLastUsed(IdscLoginItem loginItem) {
		String cachedGuid = getGuidForDomain(loginItem.getBaseDomain());

		// DO NOT overwrite cache if there is no new update to the cache
		if (!(!TextUtils.isEmpty(cachedGuid) && cachedGuid
				.equalsIgnoreCase(loginItem.getGuid())))
			new IdscObjectAssistantDbTask(webView.getContext(),
					WaxManager.this).execute(
					IdscObjectAssistantDbTask.TYPE_INSERT,
					IdscObjectAssitantEntry.TYPE_LOGIN,
					Long.toString(System.currentTimeMillis()), loginItem.getGuid(),
					loginItem.getBaseDomain(), IdscPreference.getNaGuid());

	}

	/**
	 * Checks if the current tab has focus
	 */
	public boolean isActiveTab() {
		return browserInstance.isActiveFragment();
	}

	/**
	 * getter method to determine whether the fill assistant display is pending
	 */
	public boolean isFillAssistantDisplayPending() {
		return fillAssistantDisplayPending;
	}

	/**
	 * getter method to determine whether the login assistant display is pending
	 */
	public boolean isLoginAssistantDisplayPending() {
		return loginAssistantDisplayPending;
	}

	/**
	 * Checks if the token provided by each request is valid
	 * 
	 * @param token
	 */
	public boolean isTokenValid(String token) {
		return tokenStore.isValidToken(token);
	}

	/**
	 * Sets the autosubmit login guid
	 * 
	 * @param guid
	 */
	public void setAutoSubmitLoginGuid(String guid) {
		autoSubmitLoginGuid = guid;
	}

	/**
	 * setter method to indicate whether fill assistant display is pending
	 * 
	 * @param fillAssistantDisplayPending
	 */
	public void setFillAssistantDisplayPending(
			boolean fillAssistantDisplayPending) {
		this.fillAssistantDisplayPending = fillAssistantDisplayPending;
	}

	/**
	 * setter method to indicate whether login assistant display is pending
	 * 
	 * @param loginAssistantDisplayPending
	 */
	public void setLoginAssistantDisplayPending(
			boolean loginAssistantDisplayPending) {
		this.loginAssistantDisplayPending = loginAssistantDisplayPending;
	}

	/**
	 * Show the fill assistant to the user
	 */
	public void showFillAssistant() {

		fillAssistant.displayFillAssistant(identities, webPageData);
	}

	/**
	 * Show the login assistant to the user
	 */
	public void showLoginAssistant() {

		loginAssistant.displayLoginAssistant(loginItems, webPageData);
	}

	public void updateCacheWitLatestData(
			List<IdscObjectAssitantEntry> readList) {
		if (readList != null) {
			for (IdscObjectAssitantEntry readEntry : readList) {
				updateLoginCache(readEntry.getmDomain(),
						readEntry.getmGuid(), readEntry.getmTimeStamp());
			}
		}
	}

	/**
	 * Update the login cache as and when necessary
	 *
	 * @param domainName
	 * @param guid
	 * @param timestamp
	 */
	public synchronized void updateLoginCache(String domainName, String guid,
			long timestamp) {

		if ((cache != null) && (guid != null)) {
			cache.put(domainName, new MruCacheObject(guid, timestamp));

		}
	}

	/**
	 * Method that verifies the URL in web view, ignoring any fragment
	 *
	 * @param url
	 */
	public boolean verifyWebViewUrl(String url) {
		// Only the text after the last '#' is dropped, so two URLs that differ only in their
		// fragment count as equal.
		url = url.contains("#") ? url.substring(0, url.lastIndexOf("#")) : url;
		String currentUrl = browserInstance.getCurrentUrl();
		currentUrl = currentUrl.contains("#") ? currentUrl.substring(0,
				currentUrl.lastIndexOf("#")) : currentUrl;
		if (!currentUrl.equals(url)) {
			return false;
		}
		return true;
	}

	/**
	 * Select a specific login item by passing it's guid
	 * 
	 * @param guid
	 * @param timestamp
	 */
	public void fillSelectedLoginItem(final String guid, long timestamp) {
		if (TextUtils.isEmpty(guid))
			return;
		// Uses the items from the last displayLoginAssistant; injectBrowserHook resets them to an
		// empty list, so a GUID from an earlier page matches nothing.
		for (IdscLoginItem item : loginItems) {
			if (item.getGuid().equals(guid)) {
				loginAssistant.fillSelectedLoginItem(item);

				updateLoginCache(item.getBaseDomain(), guid, timestamp);

				break;
			}
		}
	}

	/**
	 * Manages the three random tokens. The security and public instance tokens are recreated
	 * lazily after expire; the Java object token is created once for the lifetime of this manager.
	 */
	private class TokenStore {

		private String securityToken;
		private String publicInstanceToken;
		private String javaObjectToken;

		// The java object token is kept, since the interface is registered once
		public void expire() {
			securityToken = null;
			publicInstanceToken = null;
		}

		// UUID provides us some extra randomness
		public String generateRandomToken() {
			// Gives 32 hexadecimal characters, which is safe to use inside JavaScript identifiers.
			return UUID.randomUUID().toString().replace("-", "");

		}

		public String getJavaObjectToken() {
			if (javaObjectToken == null
					|| TextUtils.isEmpty(javaObjectToken)) {
				javaObjectToken = generateRandomToken();
			}
			return javaObjectToken;
		}

		public String getPublicInstanceToken() {
			if (publicInstanceToken == null
					|| TextUtils.isEmpty(publicInstanceToken)) {
				publicInstanceToken = generateRandomToken();
			}
			return publicInstanceToken;
		}

		public String getSecurityToken() {
			if (securityToken == null || TextUtils.isEmpty(securityToken)) {
				securityToken = generateRandomToken();
			}
			return securityToken;
		}

		public boolean isValidToken(String token) {
			// After expire, and before the next getSecurityToken, every token is rejected; a null
			// token throws here unless the stored token is also null.
			if ((securityToken != null) && (token.equals(securityToken))) {
				return true;
			}
			return false;
		}
	}
}
