/*
 * Holds one row of the last-used table in memory: item GUID, item type, last-used timestamp and,
 * optionally, base domain. The three-argument constructor leaves the domain null and is used for
 * GUID lookups. The four-argument one carries the domain needed to key the recently-used cache.
 */
package com.lanretro.mobile.idsafe.waxjs;

/**
 * Object representing an IdscObject stored in the IdscObjectAssistant table
 */
public class IdscObjectAssitantEntry {

	/**
	 * These values are compared with the stored type; the task matches TYPE_LOGIN ignoring case.
	 */
	public static final String TYPE_LOGIN = "login";
	public static final String TYPE_WALLET = "wallet";
	public static final String TYPE_ADDRESS = "ADDRESS";
	private String guid;
	private String type;
	private long timeStamp;
	private String domain;

	public IdscObjectAssitantEntry(String guid, String type, long timeStamp) {
		this.guid = guid;
		this.type = type;
		this.timeStamp = timeStamp;
	}

	public IdscObjectAssitantEntry(String guid, String type, long timeStamp,
			String domain) {
		this.guid = guid;
		this.type = type;
		this.timeStamp = timeStamp;
		this.domain = domain;
	}

	public String getmDomain() {
		return domain;
	}

	public String getmGuid() {
		return guid;
	}

	public long getmTimeStamp() {
		return timeStamp;
	}

	public String getmType() {
		return type;
	}

	public void setmDomain(String domain) {
		this.domain = domain;
	}

	public void setmGuid(String guid) {
		this.guid = guid;
	}

	public void setmTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setmType(String type) {
		this.type = type;
	}

}
