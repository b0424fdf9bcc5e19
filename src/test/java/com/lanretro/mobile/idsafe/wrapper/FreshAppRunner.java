package com.lanretro.mobile.idsafe.wrapper;

import com.lanretro.mobile.idsafe.AppRunner;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;
import java.security.Provider;
import java.security.Security;

/**
 * AppRunner in a sandbox of each test's own, as a device starts the app in a new process: the app's singletons
 * (LicenseManager, VaultManager ...) accept one Application.onCreate per process, and Robolectric keeps one class
 * loader (so one set of statics) for every test that shares its configuration.
 */
public class FreshAppRunner extends AppRunner {

    public FreshAppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** The test's device key store is a JVM-wide provider; this sandbox installs its own, and the earlier one comes back after. */
    private Provider earlierKeyStore;

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        earlierKeyStore = Security.getProvider("AndroidKeyStore");
        Security.removeProvider("AndroidKeyStore");
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        try {
            super.finallyAfterTest(method);
        } finally {
            Security.removeProvider("AndroidKeyStore");
            if (earlierKeyStore != null) {
                Security.addProvider(earlierKeyStore);
            }
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
