package com.lanretro.android.mid;

import com.google.gson.annotations.SerializedName;

/**
 * Similar to a struct in C.
 *
 */
public final class FingerprintInfo {
	
	/**
	 * Fingerprint type.
	 *
	 */
	public enum Type
	{
		UNDEFINED, /* Undefined, used for initialization */
		ANDROID_ID, /* Android ID */
		SERIAL_NO, /* Device's serial No. */
		PHONE_ID, /* Android phone's ID */
		WIFI_MAC, /* WiFi MAC address */
		BLUETOOTH_MAC; /* Bluetooth MAC address */
	}
	
	/**
	 * These names are the JSON keys. Renaming a field is harmless, but changing a key breaks data
	 * already written.
	 */
	@SerializedName("72C1296E-ED1C-4F04-B3FF-49A0A071BB44")
	private Type type; /* Fingerprint type */
	@SerializedName("2AADA20F-F576-4246-9977-F33F1AE945C2")
	private String value; /* Fingerprint value */
	@SerializedName("3F3AD144-3B94-47EB-8645-01E452FE1E6B")
	private int reasonForNullValue;
	
	/**
	 * Instantiate a new FingerprintInfo object with its type but empty value.
	 * 
	 * @param t The fingerprint type.
	 */
	public FingerprintInfo(Type t)
	{
		type = t;
		value = null;
		// Reason codes in this class: 1 means never set, 2 means set to null, 0 means a non-null
		// value.
		reasonForNullValue = 1;
	}
	
	/**
	 * Instantiate a new FingerprintInfo object with undefined type and empty value.
	 */
	public FingerprintInfo()
	{
		this(Type.UNDEFINED);
	}
	
	/**
	 * Instantiate a new FingerprintInfo object by copying another object.
	 * 
	 * @param src The other object to copy.
	 */
	public FingerprintInfo(FingerprintInfo src)
	{
		// A null src throws NullPointerException. The copy needs no deeper work because the enum
		// and String are immutable.
		type = src.type;
		value = src.value;
		reasonForNullValue = src.reasonForNullValue;
	}
	
	/**
	 * Get reason code why value is null.
	 * 
	 * @return Reason code.
	 */
	public int getReasonForNullValue()
	{
		return reasonForNullValue;
	}
	
	/**
	 * Get the type of this fingerprint information.
	 * 
	 * @return The type of this fingerprint information.
	 */
	public Type getType()
	{
		return type;
	}

	/**
	 * Get the value of this fingerprint information.
	 * 
	 * @return The value of this fingerprint information.
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Test if this fingerprint was set.
	 * 
	 * @return True if set; otherwise false.
	 */
	public boolean isSet()
	{
		// An empty string counts as unset, even though setValue("") records reason 0.
		return value != null && value.length() > 0;
	}
	
	/**
	 * Set reason code why value is null.
	 * 
	 * @param code Reason code.
	 * @return The FingerprintInfo instance.
	 */
	public FingerprintInfo setReasonForNullValue(int code)
	{
		reasonForNullValue = code;
		// Returns this so setters can be chained.
		return this;
	}
	
	/**
	 * Set type of this fingerprint information.
	 * 
	 * @param t The type to set.
	 */
	public void setType(Type t)
	{
		this.type = t;
	}
	
	/**
	 * Set value of this fingerprint information.
	 * 
	 * @param v The value to set.
	 * @return The FingerprintInfo instance.
	 */
	public FingerprintInfo setValue(String v)
	{
		value = v;
		reasonForNullValue = (v == null) ? 2 : 0;
		return this;
	}
	
	/**
	 * Convert this FingerprintInfo object to string.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(type);
		builder.append("[");
		builder.append(value);
		builder.append("]");
		// Examples: "ANDROID_ID[abc]0", or "UNDEFINED[null]1" for a new default instance.
		builder.append(reasonForNullValue);
		return builder.toString();
	}
}
