/*
 * Holds one saved login entry as a serializable bean with plain accessors and no validation. It
 * stores the site URL and base domain, user name and password, favicon URL, autofill and
 * auto-submit flags, the vault-password requirement and a SaveType value.
 */
package com.lanretro.mobile.idsafe.waxjs;

import java.io.Serializable;

public class IdscLoginItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Four save kinds; the class only stores whichever one is set and acts on none of them.
	 */
	public static enum SaveType {
		TYPE_NEW_LOGIN,
		TYPE_PASS_CHANGE,
		TYPE_MULTI_LOGIN_PASS_ADD,
		TYPE_NOCHANGE
	}

	private String itemName;
	private String guid;
	private String url;
	private String baseDomain;
	/**
	 * These three flags default to false on a new instance until their setters are called.
	 */
	private boolean autoSubmit;
	private boolean autofill;
	private String faviconUrl;
	private boolean requireVaultPassword;
	/**
	 * Has no default, so getSaveType returns null until setSaveType is called.
	 */
	private SaveType saveType;
	private String userName;
	private String password;

	public String getBaseDomain() {
		return baseDomain;
	}

	public String getFaviconUrl() {
		return faviconUrl;
	}

	public String getGuid() {
		return guid;
	}

	public String getItemName() {
		return itemName;
	}

	public String getPassword() {
		return password;
	}

	public SaveType getSaveType() {
		return saveType;
	}

	public String getUrl() {
		return url;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isAutoSubmit() {
		return autoSubmit;
	}

	public boolean isAutofill() {
		return autofill;
	}

	public boolean isRequireVaultPassword() {
		return requireVaultPassword;
	}

	public void setAutoSubmit(boolean autoSubmit) {
		this.autoSubmit = autoSubmit;
	}

	public void setAutofill(boolean autofill) {
		this.autofill = autofill;
	}

	public void setBaseDomain(String baseDomain) {
		this.baseDomain = baseDomain;
	}

	public void setFaviconUrl(String faviconUrl) {
		this.faviconUrl = faviconUrl;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRequireVaultPassword(boolean requireVaultPassword) {
		this.requireVaultPassword = requireVaultPassword;
	}

	public void setSaveType(SaveType saveType) {
		this.saveType = saveType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
