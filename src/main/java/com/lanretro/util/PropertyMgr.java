/*
 * Holds app configuration as a process-wide singleton, built once by init from a properties
 * stream. The constructor loads the stream, then derives each field: it trims values, strips one
 * trailing slash from the URI settings, falls back to defaults, and builds user-agent strings from
 * the app name, the installed package version and the Android release. The getters then return
 * those fields as they were at load time. init must run before getInstance; later init calls are
 * ignored.
 */
package com.lanretro.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyMgr {
	// singleton
	private static PropertyMgr instance = null;	

	/**
	 * Holds the raw loaded values, plus a computed useragent entry when the file has none;
	 * getProperties hands out this same object.
	 */
	private Properties properties = new Properties();
	
	
	private final String logTag = "PropertyMgr";
	private Context context;
	private String appName;
	
	private final String defaultSsoUri = "https://login.sso-portal.example/sso/v1";
	private final String defaultClientId = "YOUR_SSO_CLIENT_ID"; 

	// NAT
	private String natBaseUri;
	private String mssTokenRegister;
	private String imageUpload;
	private String oxygenAclGuid;
	private String ssoUri;
	private String ssoClientId;
	private String ssoWebIdentifier;
	private String sssoCustomUserAgent;
	private String userAgent;
	private String amsWsUri;
	private String sasPublicKey;
	private String[] sasServers;
	private int sasLaxFreq;
	private int sasArgFreq;
	private String[] spocServers;
	/**
	 * Keeps 30000 if loading fails before the timeout key is parsed.
	 */
	private int socketTimeout = 30000;
	private boolean checkCertificate;
	private String portalUri;
	private String autoLoginUri;
	private String backupServerUri;
	private String talosServerUri;
	private String ccServerUri;
	private String estoreSuccessUri;
	private String estoreErrorUri;


    // DX
	private String vendorId;
	private String productId;
	private String iabProductId;
	private String skuX;
	private String skuM;
	private String templateBase;
	private String templateInput;
	

	// hidden constructor
	private PropertyMgr(InputStream inStream, Context context, String appName) {
		this.context = context;
		this.appName = appName;
		loadProperties(inStream);
	}
	
	/**
	 * On IOException, every assignment after load is skipped, so string fields stay null, the
	 * frequencies stay 0, checkCertificate stays false and socketTimeout stays 30000.
	 */
	private void loadProperties(InputStream inStream) {
		try {
			properties.load(inStream);
			
			String appVersion = "Unknown";
			try {
				// If the package lookup fails, the version part of both user agents reads
				// "Unknown".
				appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				SentryLogcatAdapter.e(logTag, "Cannot get package name." + e.getMessage());
			}

			// For example, app name "App", version "1.2" and Android 13 give "App/1.2/Android/13".
			userAgent = String.format("%s/%s/Android/%s", appName, appVersion, Build.VERSION.RELEASE);
			// A useragent value in the file wins and is trimmed; otherwise the computed value is
			// written back into properties, so the raw map always has the key.
			if (!properties.containsKey("useragent"))
				properties.setProperty("useragent", userAgent);
			else
				userAgent = properties.getProperty("useragent").trim();
	
			// NAT
			natBaseUri = normalizeUri(properties.getProperty("nat.uri"));
			// Unlike nat.uri above, which stays null when absent, these keys fall back to empty
			// strings.
			mssTokenRegister = properties.getProperty("nat.msstoken","").trim();
			imageUpload = properties.getProperty("nat.imageupload","").trim();
			oxygenAclGuid = properties.getProperty("oxygen.acl_guid", "").trim();
			
			// Only the SSO URI and client id have built-in defaults; cas.web.identifier stays null
			// when absent.
			ssoUri = normalizeUri(properties.getProperty("cas.rest.uri", defaultSsoUri));
			ssoClientId = properties.getProperty("cas.rest.clientId", defaultClientId).trim();
			ssoWebIdentifier = normalizeUri(properties.getProperty("cas.web.identifier"));

			// Always computed with an "/SSO" suffix, for example "App/1.2/Android/13/SSO"; a
			// useragent key in the file does not change it.
			sssoCustomUserAgent = String.format("%s/%s/Android/%s/SSO", appName, appVersion, Build.VERSION.RELEASE);
			
			amsWsUri = normalizeUri(properties.getProperty("amsws.uri"));
	
			// Missing means true, but any present value other than "true" in some letter case
			// gives false; the value is not trimmed, so "true " gives false.
			checkCertificate = Boolean.valueOf(properties.getProperty("ssl.check.certificate", "true"));

			// DX
			iabProductId = properties.getProperty("iab.product.id", "").trim();
			vendorId = properties.getProperty("vendor.id", "").trim();
			productId = properties.getProperty("product.id", "").trim();
			skuX = properties.getProperty("sku.x", "").trim();
			skuM = properties.getProperty("sku.m", "").trim();
			templateBase = properties.getProperty("template.base", "").trim();
			templateInput = properties.getProperty("template.input", "").trim();
	
			// SAS
			sasPublicKey = properties.getProperty("sas.publickey","").trim();
			// Splitting an empty value gives a one-element array holding "", and entries are not
			// trimmed, so "a, b" yields "a" and " b".
			sasServers = properties.getProperty("sas.servers", "").trim().split(",");
			spocServers = properties.getProperty("spoc.server", "").trim().split(",");
			// A non-numeric value throws NumberFormatException, which the IOException handler does
			// not catch, so it propagates out of the constructor and init.
			sasLaxFreq = Integer.parseInt(properties.getProperty("spoc.lax.freq", "28800").trim());
			sasArgFreq = Integer.parseInt(properties.getProperty("spoc.arg.freq", "2600").trim());
			socketTimeout = Integer.parseInt(properties.getProperty("oxygen.socket.timeout", "30000").trim());

			//Portal URI
			portalUri = properties.getProperty("portal.uri", "").trim();
			autoLoginUri = properties.getProperty("cas.autologin.uri", "").trim();
			backupServerUri = properties.getProperty("backup.uri", "").trim();
			talosServerUri = properties.getProperty("talos.uri", "").trim();
			// Property keys are case-sensitive, so this reads exactly "CC.server".
			ccServerUri = properties.getProperty("CC.server", "").trim();
			estoreSuccessUri = properties.getProperty("estore.success.url", "").trim();
			estoreErrorUri = properties.getProperty("estore.error.url", "").trim();

		} catch (IOException e) {
			SentryLogcatAdapter.e(logTag, "Failed to load property.");
		}
	}
	
	private String normalizeUri(String uri) {
		if (uri == null) {
			return uri;
		}
		uri = uri.trim();
		
		if (uri.endsWith("/"))
			uri = uri.substring(0, uri.length()-1);
		
		return uri;
	}

	/**
	 * Throws NullPointerException with a hint instead of returning null when init has not run.
	 */
	public static PropertyMgr getInstance() {
		if (instance == null)
			throw new NullPointerException("You must call PropertyMgr.init() before using this method.");
        
		return instance;
	}
	
	
    /**
     * Synchronized so concurrent first calls build one instance; a second call with a different
     * stream is silently ignored.
     */
    public static synchronized void init(InputStream inStream, Context context, String appName) {
        if (instance == null) {
            instance = new PropertyMgr(inStream, context, appName);
        }
    }
    
    
    /**
     * get checkCertificate flag.
     */
    public boolean checkCertificate() {
    	return checkCertificate;
    }
    
    /**
     * get amsWsUri
     */
    public String getAMSwsUri() {
    	return amsWsUri;
    }

    /**
     * get autologin uri
     */
    public String getAutoLoginURI() {
    	return autoLoginUri;
    }

    /**
     * get backup server uri
     */
    public String getBackupServerURI() {
    	return backupServerUri;
    }

	/**
	 * get CC server uri
	 */
	public String getCCServerURI() {
		return ccServerUri;
	}

	/**
	 * get Estore failure URI
	 */
	public String getEstoreErrorURI() {
		return estoreErrorUri;
	}

	/**
	 * get Estore success URI
	 */
	public String getEstoreSuccessURI() {
		return estoreSuccessUri;
	}


    /**
     * get iabProductId
     */
    public String getIabProductId() {
    	return iabProductId;
    }
    
    /**
     * get image upload
     */
    public String getImageUpload() {
    	return imageUpload;
    }
    
    /**
     * get mssTokenRegister
     */
    public String getMssTokenRegister() {
    	return mssTokenRegister;
    }
    
	/**
	 * get natBaseUri
	 */
	public String getNatBaseURI() {
		return natBaseUri;
	}
	
	/**
	 * get Oxygen ACLGuid
	 */
	public String getOxygenAclGuid() {
		return oxygenAclGuid;
	}

	/**
	 * get Portal Uri
	 */
	public String getPortalURI() {
		return portalUri;
	}
	
	/**
	 * get productId
	 */
	public String getProductId() {
		return productId;
	}
	
	/**
	 * Returns the live Properties object, so changes by callers are visible to later reads but not
	 * to the fields already derived.
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * get sso uri
	 */
	public String getSSOUri() {
		return ssoUri;
	}

	/**
	 * get sasArgFreq
	 */
	public int getSasArgFreq() {
		return sasArgFreq;
	}
	
	/**
	 * get sasLaxFreq
	 */
	public int getSasLaxFreq() {
		return sasLaxFreq;
	}
	
	/**
	 * get sasPublicKey
	 */
	public String getSasPublicKey() {
		return sasPublicKey;
	}

	/**
	 * get SAS servers
	 * 
	 * @return sas servers
	 */
	public String[] getSasServers() {
		// Returns the internal array itself, so callers share it with every other caller.
		return sasServers;
	}

	/**
	 * get skuM
	 */
	public String getSkuM() {
		return skuM;
	}
	
	/**
	 * get skuX
	 */
	public String getSkuX() {
		return skuX;
	}
	
	/**
	 * get socket timeout for Oxygen
	 */
	public int getSocketTimeout() {
		return socketTimeout;
	}
	
	/**
	 * get SPOC servers
	 */
	public String[] getSpocServers() {
		return spocServers;
	}

	public String getSsoClientId() {
		return ssoClientId;
	}
	
	public String getSsoWebIdentifier() {
		return ssoWebIdentifier;
	}

	public String getSssoCustomUserAgent() {
		return sssoCustomUserAgent;
	}

	public String getTalosServerURI() {
		return talosServerUri;
	}

	/**
	 * get templateBase
	 */
	public String getTemplateBase() {
		return templateBase;
	}
	
	/**
	 * get templateInput
	 */
	public String getTemplateInput() {
		return templateInput;
	}

	/**
	 * get user agent
	 */
	public String getUserAgent() {
		return userAgent;
	}
	
	/**
	 * get vendorId
	 */
	public String getVendorId() {
		return vendorId;
	}
}
