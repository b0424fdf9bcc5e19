// Stand-in for React Native's com.facebook.react.module.annotations.ReactModule (react-android can't run on the JVM).
package com.facebook.react.module.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a native module class as JavaScript sees it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ReactModule {
    /**
     * Only name; React Native's also has needsEagerInit.
     */
    String name();
}
