/*
 * String-to-string HashMap serving as the base of element and action addresses; the map
 * constructor copies the given entries.
 */
package com.lanretro.maf.ce;

import java.util.HashMap;

public class MAFCEAttributes extends HashMap<String, String> {

    private static final long serialVersionUID=7808428302673701529L;

    public MAFCEAttributes() {
        super();
    }

    public MAFCEAttributes(final HashMap<String, String> aMap) {
        super(aMap);
    }
}
