/*
 * Checked exception carrying an optional message and cause. It extends Exception directly rather
 * than VaultException, so callers must catch or declare it separately.
 */
package com.lanretro.vault.exception;

public class VaultNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;
	
        public VaultNotFoundException() {
                super();
        }

        public VaultNotFoundException(String msg) {
                super(msg);
        }
        
        public VaultNotFoundException(Throwable t) {
            super(t);
        }

        public VaultNotFoundException(String msg, Throwable t) {
                super(msg, t);
        }
}
