/*
 * Runtime-retained annotation whose single valueType element names a class, defaulting to Integer.
 */
package com.lanretro.vault.data.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ColumnKey {
	Class<?> valueType() default Integer.class;
}
