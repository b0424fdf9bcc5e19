/*
 * React Native module that gives JavaScript the app's package name through callbacks. With a null
 * success callback it logs and returns without calling either callback.
 */
package com.pritario.mfw;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * The annotation and getName use the same constant, so the module is known to JavaScript under a
 * single name.
 */
@ReactModule(name = MfwConstants.MFW_APP_UTILS_MODULE)
public class MfwAppUtils extends ReactContextBaseJavaModule {

    public MfwAppUtils(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
    }
    @ReactMethod
    public void getApplicationID(Callback successCallback, Callback errorCallback ) {
        if (successCallback == null) {
            SentryLogcatAdapter.e(MfwAppUtils.class.getSimpleName(), "success callback in getApplicationID is null");
            return;
        }
        try {
            String applicationID = getReactApplicationContext().getApplicationContext().getPackageName();
            if (applicationID != null) {
                successCallback.invoke(applicationID);
            }
            else {
                // A null package name goes to the error callback only if one was supplied.
                if (errorCallback != null)
                    errorCallback.invoke("Unable to get Application Id");
            }
        }
        catch (Exception e) {
            // An exception is only logged, and neither callback runs.
            SentryLogcatAdapter.e(MfwAppUtils.class.getSimpleName(), "Exception in getApplicationID");
        }
    }

    @NonNull
    @Override
    public String getName() {
        return MfwConstants.MFW_APP_UTILS_MODULE;
    }
}
