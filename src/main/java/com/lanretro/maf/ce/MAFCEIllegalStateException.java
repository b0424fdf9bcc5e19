/*
 * Unchecked exception for an illegal state; its message is fixed and only this package or
 * subclasses can create it.
 */
package com.lanretro.maf.ce;

public class MAFCEIllegalStateException extends RuntimeException {

    private static final long serialVersionUID=-7831776760879070186L;

    protected MAFCEIllegalStateException() {
        super("Illegal state");
    }
}
