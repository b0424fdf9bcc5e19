/*
 * Unchecked exception for a call made on the wrong thread; its message is fixed and only this
 * package can create it.
 */
package com.lanretro.maf.ce;

public class MAFCEIllegalThreadException extends RuntimeException {

    private static final long serialVersionUID=8223004200883246882L;

    protected MAFCEIllegalThreadException() {
        super("Illegal thread");
    }
}
