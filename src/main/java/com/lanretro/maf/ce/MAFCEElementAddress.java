/*
 * Attribute map used to address an element as source or target; only this package can create one.
 */
package com.lanretro.maf.ce;

public class MAFCEElementAddress extends MAFCEAttributes {

    private static final long serialVersionUID=1611913821945285434L;

    MAFCEElementAddress() {
        super();
    }
}
