/*
 * Unchecked exception for a rejected argument, such as a null or already registered callback in
 * MAFCEMonitor.
 */
package com.lanretro.maf.ce;

public class MAFCEIllegalArgumentException extends RuntimeException {

    private static final long serialVersionUID=-7394122842072390085L;

    protected MAFCEIllegalArgumentException() {
        super("Illegal argument");
    }
}
