/*
 * Fields common to every cached vault record: guid, position in the source list, and the
 * last-update time as a number and as text.
 */
package com.lanretro.helper;

public class BaseCacheData {
	protected String guid;
	protected int sourcePos;
	protected long timeStampLong;
	protected String timestamp;
 
	public BaseCacheData() {
		
	}
}
