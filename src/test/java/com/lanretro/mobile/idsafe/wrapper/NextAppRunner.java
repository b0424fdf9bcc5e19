package com.lanretro.mobile.idsafe.wrapper;

import com.lanretro.mobile.idsafe.AppRunner;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * AppRunner for a test that is not the first app start in this JVM: a device starts each process afresh, so the
 * one-time start state that SafeBrowserApp.onCreate refuses to set twice (LicenseManager) is cleared first.
 */
public class NextAppRunner extends AppRunner {

    public NextAppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Class<?> licenseManager = sandbox.bootstrappedClass(
                Class.forName("com.lanretro.mobile.safebrowser.license.LicenseManager"));
        for (String name : new String[] {"context", "eulaAccepted"}) {
            Field field = licenseManager.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
