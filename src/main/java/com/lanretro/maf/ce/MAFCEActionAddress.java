/*
 * Attribute map passed as the action address to MAFCEElement.onMAFCEAction; only this package can
 * create one.
 */
package com.lanretro.maf.ce;

public class MAFCEActionAddress extends MAFCEAttributes {

    private static final long serialVersionUID=6176986260671026595L;

    MAFCEActionAddress() {
        super();
    }
}
