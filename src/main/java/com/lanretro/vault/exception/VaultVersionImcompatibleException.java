/*
 * Checked subclass of VaultException whose four constructors forward the message and cause
 * unchanged. Any catch of VaultException also catches it.
 */
package com.lanretro.vault.exception;

public class VaultVersionImcompatibleException extends VaultException {

	private static final long serialVersionUID = 1L;

	public VaultVersionImcompatibleException() {
        super();
	}

	public VaultVersionImcompatibleException(String msg) {
        super(msg);
	}
    
    public VaultVersionImcompatibleException(Throwable t) {
        super(t);
    }

    public VaultVersionImcompatibleException(String msg, Throwable t) {
        super(msg, t);
    }
}
