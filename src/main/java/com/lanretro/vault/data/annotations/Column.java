/*
 * Runtime-retained annotation carrying one required name string, readable through reflection at
 * runtime.
 */
package com.lanretro.vault.data.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	String name();
}
