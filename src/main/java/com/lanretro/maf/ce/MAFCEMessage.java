/*
 * String-to-string map carrying a message's fields between nodes and elements; the map constructor
 * copies the given entries.
 */
package com.lanretro.maf.ce;

import java.util.HashMap;

public class MAFCEMessage extends HashMap<String, String> {

    private static final long serialVersionUID=4609566421816166280L;

    public MAFCEMessage() {
        super();
    }

    public MAFCEMessage(final HashMap<String, String> aMap) {
        super(aMap);
    }
}
