package com.lanretro.mobile.idsafe.waxjs;

/**
 * Class that holds the most recently used entry for a domain.
 */
public class MruCacheObject {

	/**
	 * The last used guid against the domain
	 */
	private String guid;

	/**
	 * The time at which this domain and guid were updated last
	 */
	private long timeStamp;

	/**
	 * The type of this domain {wallet, login, address}
	 */
	private CacheType type;

	/**
	 * Constructor for the cache instance
	 *
	 * @param guid
	 * @param timeStamp
	 */
	public MruCacheObject(String guid, long timeStamp) {
		// Objects built with this constructor are always of type LOGIN.
		this(CacheType.LOGIN, guid, timeStamp);

	}

	/**
	 * @return the guid
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * @return the timeStamp
	 */
	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @return the type
	 */
	public CacheType getType() {
		return type;
	}

	/**
	 * @param guid
	 *            the guid to set
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * @param timeStamp
	 *            the timeStamp to set
	 */
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(CacheType type) {
		this.type = type;
	}

	/**
	 * Constructor that allows us to set cache type
	 *
	 * @param type
	 * @param guid
	 * @param timeStamp
	 */
	public MruCacheObject(CacheType type, String guid, long timeStamp) {
		this.guid = guid;
		this.type = type;
		this.timeStamp = timeStamp;
	}

	/**
	 * Enumeration for cache types
	 */
	private enum CacheType {
		LOGIN, ADDRESS, WALLET
	}

}
