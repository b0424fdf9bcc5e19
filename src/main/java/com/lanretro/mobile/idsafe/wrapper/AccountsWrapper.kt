/*
 * Bridges account status to the React Native side. It listens for messages keyed by
 * "accountsEvent", answers "getAccountData" requests, and pushes "accountInfoChanged" events when
 * notifyAuthStatusChanged is called. Each payload is built fresh from the SSO login state, the
 * partner info map and the stored naGuid. It comes as a WritableMap for the bridge or as a Bundle
 * for Android code.
 */
package com.lanretro.mobile.idsafe.wrapper

import android.os.Bundle
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.pritario.mfw.MfwException
import com.lanretro.idsc.IdscPreference
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo
import com.lanretro.sso.partner.PartnerInfoManager
import io.sentry.android.core.SentryLogcatAdapter

class AccountsWrapper(reactContext: ReactContext) : BaseReactWrapper(reactContext) {
    init {
        // Registers the listener key at construction, so onMfwEvent can receive messages from the
        // start.
        init()
    }

    private fun replyWithAccountData(successCallBack: Callback?, failureCallBack: Callback?) {
        val accountInfoMap = getAccountData()
        successCallBack?.invoke(accountInfoMap)
    }

    private fun sendAccountInfoChanged(accountInfo: WritableMap?) {
        // A null map sends nothing. Otherwise the info is wrapped under "data" with the event
        // name, and a send failure is only logged, not thrown.
        accountInfo?.let {
            val responseMap = Arguments.createMap()
            responseMap.putString("accountsEvent", "accountInfoChanged")
            responseMap.putMap("data", it)
            try {
                sendMessage(responseMap)
            } catch (e: MfwException) {
                SentryLogcatAdapter.e(VaultWrapper.TAG, "Sending Vault item change notification failed ")
            }
        }
    }

    /**
     * Payload shape: partnerInfo (an empty map when there is no partner info), isLoggedIn, and
     * naGuid, which is an empty string when none is stored.
     */
    fun getAccountData(): WritableMap? {
        val accountInfoMap = Arguments.createMap()
        val ssoLoggedIn = SSOAccountInfo.isSSOLoggedIn()
        val partnerInfoMap = Arguments.createMap()
        PartnerInfoManager.partnerInfo?.partnerInfoMap()?.let { map ->
            for ((key, value) in map) {
                partnerInfoMap.putString(key, value)
            }
        }
        accountInfoMap.putMap("partnerInfo", partnerInfoMap)
        accountInfoMap.putBoolean("isLoggedIn", ssoLoggedIn)
        accountInfoMap.putString("naGuid", IdscPreference.getNaGuid() ?: "")
        return accountInfoMap
    }

    /**
     * Holds the same three fields as getAccountData, as nested Bundles for code outside the React
     * bridge.
     */
    fun getAccountDataBundle(): Bundle {
        val accountInfoBundle = Bundle()
        val ssoLoggedIn = SSOAccountInfo.isSSOLoggedIn()
        val partnerInfoBundle = Bundle()
        PartnerInfoManager.partnerInfo?.partnerInfoMap()?.let { map ->
            for ((key, value) in map) {
                partnerInfoBundle.putString(key, value)
            }
        }
        accountInfoBundle.putBundle("partnerInfo", partnerInfoBundle)
        accountInfoBundle.putString("naGuid", IdscPreference.getNaGuid() ?: "")
        accountInfoBundle.putBoolean("isLoggedIn", ssoLoggedIn)
        return accountInfoBundle
    }

    override fun init() {
        this.listen("accountsEvent")
    }

    /**
     * Adds description to the getAccountData fields; with the default null the key is still
     * written, holding null.
     */
    fun notifyAuthStatusChanged(description: String? = null) {
        val accountInfoMap = Arguments.createMap()
        val ssoLoggedIn = SSOAccountInfo.isSSOLoggedIn()
        val partnerInfoMap = Arguments.createMap()
        PartnerInfoManager.partnerInfo?.partnerInfoMap()?.let { map ->
            for ((key, value) in map) {
                partnerInfoMap.putString(key, value)
            }
        }
        accountInfoMap.putMap("partnerInfo", partnerInfoMap)
        accountInfoMap.putBoolean("isLoggedIn", ssoLoggedIn)
        accountInfoMap.putString("naGuid", IdscPreference.getNaGuid() ?: "")
        accountInfoMap.putString("description", description)
        sendAccountInfoChanged(accountInfoMap)
    }

    override fun onMfwEvent(eventInfo: ReadableMap, successCallBack: Callback, failureCallBack: Callback) {
        // Only "getAccountData" is answered. A missing key calls the failure callback, and any
        // other name invokes neither callback.
        when (eventInfo.getString("accountsEvent")) {
            "getAccountData" -> {
                replyWithAccountData(successCallBack, failureCallBack)
            }
            null -> failureCallBack.invoke("accountsEventNotFound")
        }
    }
}
