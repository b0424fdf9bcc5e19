/*
 * Mutable, serializable holder for one login: where it applies, its credentials, how it should be
 * saved, and flags for autofill, auto-submit and vault-password prompting. Accessors do no
 * checking, so any object field may be null.
 */
package com.lanretro.helper;

import java.io.Serializable;

/**
 * A data object representing a login usecase
 *
 */
public class IdscLoginItem implements Serializable {

	/**
	 * Java serialization rejects a stream whose serialVersionUID differs, so keeping 1L lets
	 * previously serialized items still load after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String itemName;
	private String url;
	private String baseDomain;
	private String faviconUrl;

	private String userName;
	private String password;
	/**
	 * Null until setSaveType is called; nothing here defaults it to TYPE_NOCHANGE.
	 */
	private SaveType saveType;

	/**
	 * All three flags start false, so a new item neither autofills, auto-submits nor asks for the
	 * vault password until a setter changes that.
	 */
	private boolean autoSubmit = false;
	private boolean autofill = false;
	private boolean requireVaultPassword = false;
	/**
	 * Starts null; the setter accepts any string without checking its format or uniqueness.
	 */
	private String guid;
	
	/**
	 * This is an enum which specifies the save type.
	 */
	public static enum SaveType {
		TYPE_NEW_LOGIN, TYPE_PASS_CHANGE, TYPE_MULTI_LOGIN_PASS_ADD, TYPE_NOCHANGE
	}
	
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
