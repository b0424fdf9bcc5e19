/*
 * Answers the "get-device-info" bridge call with one flat JSON object that holds the language,
 * locale, OS release, manufacturer, model and the value from FingerprintManager's getMid(). The
 * annotated entry point only logs and delegates to prepareAndSendDeviceInfo, which can also be
 * called directly with any callback. Keys are written one after another, so a JSONException
 * partway through stops the rest. The callback then gets status 1 with only the keys already
 * written, and a failure counter is incremented.
 */
package com.lanretro.mobile.idsafe.cloudconnect.actions;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.javascriptbridge.JavaScriptBridge;
import com.lanretro.mobile.idsafe.cloudconnect.CloudConnectUtils;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.symlog.SymLog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles JavaScript Actions relating to DeviceInfo.
 */
public class JSDeviceInfoAction {
    private static final String TAG = JSDeviceInfoAction.class.getSimpleName();

    // region ACTIONS
    private static final String ACTION_GET_DEVICE_INFO = "get-device-info";
    // endregion

    // region GETTERS
    private static final String GET_OS_LANGUAGE = "OS.Language";
    /**
     * "OS.Locale" and "Installation.CountryName" are both filled from the same
     * CloudConnectUtils.getLocale result.
     */
    private static final String GET_COUNTRY = "OS.Locale";
    private static final String GET_OS_VERSION = "OS.Version";
    private static final String GET_DEVICE_MANUFACTURER = "Device.Manufacturer";
    private static final String GET_DEVICE_MODEL = "Device.Model";
    private static final String GET_DEVICE_NAME = "Device.Name";
    private static final String GET_NETWORK_OPERATOR_NAME = "NetworkOperator.Name";
    private static final String GET_INSTALLATION_COUNTRY_NAME = "Installation.CountryName";
    // Reported as the device MID
    private static final String GET_END_POINT_ID = "FingerprintManager.Mid";
    // endregion

    private Context mContext;

    /**
     * The context is used only for the locale lookup and for the failure counter.
     */
    public JSDeviceInfoAction(@NonNull Context context) {
        mContext = context;
    }

    Context getContext() {
        return mContext;
    }

    @JavaScriptBridge.Api(names = ACTION_GET_DEVICE_INFO)
    public void getDeviceInfo(String action, JSONArray params, final JavaScriptBridge.ApiCallback callback) {
        SymLog.d(TAG, "ACTION_GET_DEVICE_INFO, JSAction: " + action);
        prepareAndSendDeviceInfo(callback);
    }

    public void prepareAndSendDeviceInfo(JavaScriptBridge.ApiCallback callback) {
        JSONObject deviceInfo = new JSONObject();
        try {
            String lang = Locale.getDefault().getLanguage();
            deviceInfo.put(GET_OS_LANGUAGE, lang);
            String locale = CloudConnectUtils.getLocale(mContext);
            deviceInfo.put(GET_COUNTRY, locale);
            deviceInfo.put(GET_OS_VERSION, Build.VERSION.RELEASE);
            String manufacturer = Build.MANUFACTURER;
            deviceInfo.put(GET_DEVICE_MANUFACTURER, manufacturer);
            String model = Build.MODEL;
            deviceInfo.put(GET_DEVICE_MODEL, model);
            // Device.Name is built from the two Build fields already sent, so manufacturer "Acme"
            // and model "X1" give "Acme_X1".
            deviceInfo.put(GET_DEVICE_NAME, manufacturer + "_" + model);
            // The operator key is always present, but its value is always an empty string.
            deviceInfo.put(GET_NETWORK_OPERATOR_NAME, "");
            deviceInfo.put(GET_INSTALLATION_COUNTRY_NAME, locale);
            deviceInfo.put(GET_END_POINT_ID, FingerprintManager.getInstance().getMid());
            SymLog.d(TAG, "Callback Response: ");
            // Status 0 is sent only after every key has been put.
            callback.onComplete(0, deviceInfo);
        } catch (JSONException e) {
            SymLog.e(TAG, "Exception while adding device properties", e);
            // On failure the object can be partly filled, so the receiver cannot rely on every key
            // being there.
            callback.onComplete(1, deviceInfo);
            PingImplement.getInstance().incrementByOne(mContext,
                "cloud_connect_failed_on_mine_responses");
        }
    }
}
