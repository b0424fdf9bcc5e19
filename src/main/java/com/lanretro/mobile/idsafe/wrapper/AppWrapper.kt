/*
 * Answers the React Native "getAppInfo" request with a fixed brand name and the current and
 * installed app versions from ConfigurationManager.
 */
package com.lanretro.mobile.idsafe.wrapper

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager

class AppWrapper(reactContext: ReactContext) : BaseReactWrapper(reactContext) {
    init {
        init()
    }

    private fun replyAppInfo(successCallBack: Callback) {
        val appInfoResponseMap = Arguments.createMap()
        appInfoResponseMap.putString("brand", "Norton")
        appInfoResponseMap.putString("version", ConfigurationManager.getInstance().currentAppVersion)
        appInfoResponseMap.putString("appInstalledVersion", ConfigurationManager.getInstance().appInstalledVersion)
        successCallBack.invoke(appInfoResponseMap)
    }

    override fun init() {
        this.listen("AppEvent")
    }

    override fun onMfwEvent(eventInfo: ReadableMap, successCallBack: Callback, failureCallBack: Callback) {
        // Any other event name, or a missing one, calls the failure callback with no arguments.
        when(eventInfo.getString("AppEvent")){
            "getAppInfo" -> {
                replyAppInfo(successCallBack)
            }
            else -> failureCallBack.invoke()
        }
    }
}
