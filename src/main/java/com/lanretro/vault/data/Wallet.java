/*
 * Vault object with no fields of its own; both constructors defer to IdscObject.
 */
package com.lanretro.vault.data;

public class Wallet extends IdscObject {

	private static final long serialVersionUID = -4577501759485836831L;

	public Wallet() {
		super();
	}
	
	public Wallet(String id) {
		super(id);
	}
}
