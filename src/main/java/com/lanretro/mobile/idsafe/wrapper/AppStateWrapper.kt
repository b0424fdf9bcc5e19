/*
 * Keeps the React Native side informed about screen lifecycle and network state. At construction
 * it listens for "appStateEvent" messages and registers a default-network callback whose changes
 * are pushed as "networkState" events. Incoming messages can ask for a re-sent resume event or a
 * one-off network check. sendAppStateEventToReactNative lets native code push lifecycle states,
 * each mapped to a fixed event name.
 */
package com.lanretro.mobile.idsafe.wrapper

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.pritario.mfw.MfwException
import com.lanretro.mobile.idsc.shared.util.Utils

class AppStateWrapper(reactContext: ReactContext) : BaseReactWrapper(reactContext) {

    /**
     * Lifecycle states native code can report; each maps to one appStateEvent string in
     * sendAppStateEventToReactNative.
     */
    enum class AppState {
        ON_PAUSE,
        ON_RESUME,
        ON_APP_RESUME,
        ON_APP_PAUSE
    }

    init {
        init()
    }

    private fun replyNetworkAvailability(successCallBack: Callback?, failureCallBack: Callback?){
        // Online status is read through the current activity, so with none attached the failure
        // callback answers instead.
        if(reactContext.currentActivity == null) {
            failureCallBack?.invoke("Unable to get Network state")
        } else {
            successCallBack?.invoke(Utils.isOnline(reactContext.currentActivity))
        }
    }

    override fun init() {
        this.listen("appStateEvent")
        // register network callback
        val connectivityManager =
            reactContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // These callbacks run when the system's default network changes: gaining one sends true,
        // and losing it or having none sends false.
        val defaultNetworkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                // send event to RN, whenever network is available
                sendNetworkChangeEventToRN(true)
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                // send event to RN, whenever network is lost
                sendNetworkChangeEventToRN(false)
            }

            override fun onUnavailable() {
                super.onUnavailable()
                // send event to RN, whenever default network is not available
                sendNetworkChangeEventToRN(false)
            }
        }
        // Registering in init means network events start as soon as the wrapper is constructed.
        connectivityManager.registerDefaultNetworkCallback(defaultNetworkCallback)
    }

    override fun onMfwEvent(eventInfo: ReadableMap, successCallBack: Callback, failureCallBack: Callback) {
        val eventTagReceived = eventInfo.getString("appStateEvent")
        // "settingsScreenReRender" is answered by pushing a view-resume event rather than through
        // the success callback, and unknown names get no reply.
        when(eventTagReceived){
            null -> failureCallBack.invoke("appStateEventNotFound")
            "settingsScreenReRender" -> sendAppStateEventToReactNative(AppState.ON_RESUME)
            "isNetworkAvailable" -> replyNetworkAvailability(successCallBack, failureCallBack)
        }
    }

    fun sendAppStateEventToReactNative(appState: AppState?) {
        val responseMap = Arguments.createMap()
        // A null state matches no branch, so the message is still sent but with no appStateEvent
        // entry.
        when(appState){
            AppState.ON_PAUSE -> {
                responseMap.putString("appStateEvent", "viewOnPauseState")
            }
            AppState.ON_RESUME -> {
                responseMap.putString("appStateEvent", "viewOnResumeState")
            }
            AppState.ON_APP_RESUME -> {
                responseMap.putString("appStateEvent", "applicationOnResumeState")
            }
            AppState.ON_APP_PAUSE -> {
                responseMap.putString("appStateEvent", "applicationOnPauseState")
            }
            else -> {}
        }
        // Send failures are printed and swallowed, so callers never see an MfwException.
        try {
            sendMessage(responseMap)
        } catch (e: MfwException) {
            e.printStackTrace()
        }
    }

    fun sendNetworkChangeEventToRN(isNetworkAvailable: Boolean){
        val responseMap = Arguments.createMap()
        responseMap.putString("appStateEvent", "networkState")
        responseMap.putBoolean("networkState", isNetworkAvailable)
        try {
            sendMessage(responseMap)
        } catch (e: MfwException) {
            e.printStackTrace()
        }
    }
}
