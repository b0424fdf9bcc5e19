/*
 * Holds one shared static Alf named "avast-utils"; the private constructor prevents instances.
 */
package com.avast.android.utils;

import com.avast.android.logging.Alf;

public final class LH {

    public static final Alf utils = new Alf("avast-utils");

    private LH() {
    }
}
