/*
 * Runtime-retained annotation holding one required String array element named columns.
 */
package com.lanretro.vault.data.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DisableColumn {
	String[] columns();
}
