/*
 * Checked exception whose four constructors pass the message and cause straight to Exception.
 * VaultVersionImcompatibleException extends it, so catching this type also catches that one.
 */
package com.lanretro.vault.exception;

public class VaultException extends Exception {

	private static final long serialVersionUID = 1L;
	
        public VaultException() {
                super();
        }

        public VaultException(String msg) {
                super(msg);
        }
        
        public VaultException(Throwable t) {
            super(t);
        }

        public VaultException(String msg, Throwable t) {
                super(msg, t);
        }
}
