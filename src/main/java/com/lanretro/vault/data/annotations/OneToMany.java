/*
 * Runtime-retained annotation requiring a single mappedBy string, readable through reflection at
 * runtime.
 */
package com.lanretro.vault.data.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface OneToMany {
	
    String mappedBy();

}
