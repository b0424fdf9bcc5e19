/*
 * Runtime-retained annotation with one required String array element, names, readable
 * reflectively.
 */
package com.lanretro.vault.data.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JoinTable {
	String[] names();
}
