package com.lanretro.mobile.idsafe;

import com.lanretro.mobile.safebrowser.ShadowWebIconDatabase;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.pluginapi.config.GlobalConfigProvider;

import java.lang.reflect.Method;
import java.security.Security;

/**
 * Starts the app as a device does: the manifest's content providers (among them the start-up provider that
 * initialises WorkManager) are installed before Application.onCreate, which Robolectric does only when asked; the
 * app info names the default process as the package manager does (ShadowDevicePackageParser); the browser's favicon
 * store has the stand-in that its tests use. With -Dapp.tablet=true the device is a tablet from its start (the Application records the device type when it is created). Each test runs in a class loader of its
 * own, as in a process of its own: the started app's singletons (SPOC, push, vault, licence ...) stay apart from
 * other tests; the Application starts once in a process (LicenseManager.init refuses a second start).
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass, defaultInjector().bind(GlobalConfigProvider.class, () -> Boolean.getBoolean("app.tablet")
                ? new Config.Builder().setQualifiers("w1280dp-h800dp-xlarge-land").build() : new Config.Builder().build())
                .build());
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // a name no class has, which only makes the class loader's configuration (the sandbox's key) the test's own
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(method.getDeclaringClass().getName() + "$" + method.getName() + "$AppProcess").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // the device's key store is the process's own: DeviceKeyStore.OnDevice installs this class loader's, and the
        // next test's installs its own again
        Security.removeProvider("AndroidKeyStore");
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        super.finallyAfterTest(method);
        Security.removeProvider("AndroidKeyStore");
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        // the test class's own @Config shadows (which the runner's own getExtraShadows gives) stay
        return java.util.stream.Stream.concat(java.util.Arrays.stream(super.getExtraShadows(method)),
                java.util.stream.Stream.of(ShadowWebIconDatabase.class, ShadowDevicePackageParser.class)).toArray(Class<?>[]::new);
    }
}
