/*
 * Runtime-retained annotation with a required name and an optional suffixPath that defaults to an
 * empty string.
 */
package com.lanretro.vault.data.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	String name();
	String suffixPath() default "";
}
