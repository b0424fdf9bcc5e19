/*
 * Lists value kinds for serialization, each paired with a one-byte code from 0 to 4 that getCode
 * returns.
 */
package com.lanretro.vault.data;

public enum VaultSerializationType {
	
	Memory((byte)0),
	Bool((byte)1),
	DWORD((byte)2),
	String((byte)3),
	ULONGLONG((byte)4);
	
	private byte code;
	
	VaultSerializationType(byte code) {
		this.code = code;
	}
	
	byte getCode() {
		return this.code;
	}
}
