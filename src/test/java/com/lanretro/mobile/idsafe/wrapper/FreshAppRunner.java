package com.lanretro.mobile.idsafe.wrapper;

import com.lanretro.mobile.idsafe.AppRunner;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * AppRunner in a sandbox of each test's own, as a device starts the app in a new process: the app's singletons
 * (LicenseManager, VaultManager ...) accept one Application.onCreate per process, and Robolectric keeps one class
 * loader (so one set of statics) for every test that shares its configuration.
 */
public class FreshAppRunner extends AppRunner {

    public FreshAppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
