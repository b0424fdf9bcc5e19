/*
 * Checked exception with the four usual message and cause constructors. It extends Exception
 * directly, not VaultException, so code that catches only VaultException won't catch it.
 */
package com.lanretro.vault.exception;

public class InvalidVaultPasswordException extends Exception {

	private static final long serialVersionUID = 1L;
	
        public InvalidVaultPasswordException() {
                super();
        }

        public InvalidVaultPasswordException(String msg) {
                super(msg);
        }
        
        public InvalidVaultPasswordException(Throwable t) {
            super(t);
        }

        public InvalidVaultPasswordException(String msg, Throwable t) {
                super(msg, t);
        }
}
