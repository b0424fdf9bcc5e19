package com.avast.android.utils.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import androidx.annotation.RequiresPermission
import androidx.core.content.ContextCompat
import com.avast.android.utils.LH
import com.avast.android.utils.permission.PermissionUtils
import java.util.regex.Pattern

/**
 * Utility class for checking various states of network connection.
 *
 * Please note: Some methods require specific permission in the application manifest file:
 *
 * - "android.permission.ACCESS_WIFI_STATE" is required for:
 *   [getConnectedWifiSsid]
 *
 * - "android.permission.CHANGE_WIFI_STATE" is required for:
 *   [enableWifi]
 *
 * - "android.permission.ACCESS_NETWORK_STATE" is required for:
 *   [isMobileDataConnectedOrConnecting]
 *   [isMobileDataConnected]
 *   [isWifiConnectedOrConnecting]
 *   [isWifiConnected]
 *   [isConnected]
 *   [isConnectedFast]
 *   [getNetworkInfo]
 *
 */
object NetworkUtils {

  /**
   * Sysfs entry that exists while a network interface named tun0 is present.
   */
  const val VPN_INTERAFACE_PATH = "/sys/class/net/tun0"

  /**
   * ContextCompat returns null when the service is unavailable, so every caller must handle null.
   */
  private fun <T : Any> Context.systemService(serviceClass: Class<T>): T? =
    ContextCompat.getSystemService(this, serviceClass)

  /**
   * @return true if any of the given networks is connected (or connecting in case [acceptConnecting] is `true`).
   */
  private fun hasConnectedNetwork(networks: Array<out NetworkInfo?>, acceptConnecting: Boolean): Boolean {
    // Null entries are skipped and an empty array yields false; connecting counts only when
    // acceptConnecting is true.
    for (info in networks) {
      if (info == null) continue
      if (acceptConnecting && info.isConnectedOrConnecting) return true
      if (info.isConnected) return true
    }
    return false
  }

  /**
   * Enables Wifi.
   */
  @JvmStatic
  @RequiresPermission("android.permission.CHANGE_WIFI_STATE")
  fun enableWifi(context: Context) {
    // Does nothing when WifiManager is null, for example on devices without Wi-Fi.
    getWifiManager(context)?.isWifiEnabled = true
  }

  private fun getConnectedWifiInfo(context: Context): WifiInfo? {
    // Checked first so that connectionInfo is read only while a Wi-Fi network is connected.
    if (!isWifiConnected(context)) return null
    val wifiManager = getWifiManager(context) ?: run {
      LH.utils.v("Wifi is connected but WifiManager is null")
      return null
    }
    return wifiManager.connectionInfo
  }

  /**
   * Gets the SSID of connected WiFi/WLAN network. If the device is not connected to WiFi, `null` is returned.
   */
  @JvmStatic
  @RequiresPermission(conditional = true, value = Manifest.permission.ACCESS_WIFI_STATE)
  fun getConnectedWifiSsid(context: Context): String? {
    val connectedWifiInfo = getConnectedWifiInfo(context)
    // Null when Wi-Fi is not connected; parseSsid can also return null for an unreadable SSID.
    return if (connectedWifiInfo != null) parseSsid(connectedWifiInfo) else null
  }

  /**
   * Gets the system [ConnectivityManager].
   */
  @JvmStatic
  fun getConnectivityManager(context: Context): ConnectivityManager? {
    // Uses the application context so the service is not tied to a shorter-lived context such as
    // an Activity.
    return context.applicationContext.systemService(ConnectivityManager::class.java)
  }

  /**
   * Returns the "online" or "offline" depending on whether we are online or offline and together with information
   * whether the link is fast or not and whether it's Wifi or mobile connection if it is the case.
   */
  @JvmStatic
  fun getConnectivityString(context: Context): String {
    // Results look like "offline", "online-fast-wifi" or "online-slow-mobile"; with both
    // transports it is "online-fast-wifimobile", and with neither it ends in a bare "-".
    if (!isConnected(context)) return "offline"
    val fast = isConnectedFast(context)
    val wifiConnected = isWifiConnected(context)
    val mobileConnected = isMobileDataConnected(context)
    val connectionState = StringBuilder()
    connectionState.append("online")
    connectionState.append('-').append(if (fast) "fast" else "slow")
    connectionState.append('-')
    if (wifiConnected) {
      connectionState.append("wifi")
    }
    if (mobileConnected) {
      connectionState.append("mobile")
    }
    return connectionState.toString()
  }

  /**
   * Gets the information about the current network. This method requires "android.permission.ACCESS_NETWORK_STATE" permission
   * to be set in the application manifest.
   */
  @JvmStatic
  @RequiresPermission(conditional = true, value = Manifest.permission.ACCESS_NETWORK_STATE)
  fun getNetworkInfo(context: Context): NetworkInfo? {
    val cm = getConnectivityManager(context)
    // Null when there is no ConnectivityManager or no active network.
    return cm?.activeNetworkInfo
  }

  /**
   * @param networkType is @see [ConnectivityManager.TYPE_WIFI] or @see [ConnectivityManager.TYPE_MOBILE].
   * @return Array of [NetworkInfo] of specified type. Result may be empty if there are no networks (e.g. wifi) available.
   */
  @JvmStatic
  @RequiresPermission(conditional = true, value = Manifest.permission.ACCESS_NETWORK_STATE)
  fun getNetworksForType(
    context: Context,
    networkType: Int,
  ): Array<NetworkInfo> {
    // allNetworks is treated as possibly null. A network whose info lookup throws is logged and
    // dropped, so one failure does not empty the whole result.
    val connectivityManager = getConnectivityManager(context) ?: return emptyArray()
    return (connectivityManager.allNetworks ?: emptyArray<Network>())
      .filterNotNull()
      .map { network ->
        runCatching { connectivityManager.getNetworkInfo(network) }
          .onFailure { LH.utils.w(it, "Failed to obtain network info") }
          .getOrNull()
      }
      .filterNotNull()
      .filter { it.type == networkType }
      .toTypedArray()
  }

  /**
   * Gets the system [WifiManager].
   *
   * Please note: `null` may be returned if the device does not support Wifi.
   */
  @JvmStatic
  fun getWifiManager(context: Context): WifiManager? {
    return context.systemService(WifiManager::class.java)
  }

  /**
   * Indicates that there is any VPN connection.
   */
  @JvmStatic
  @RequiresPermission(
    conditional = true,
    value = Manifest.permission.ACCESS_NETWORK_STATE,
  )
  fun isAnyVpnActive(context: Context): Boolean {
    // Without the permission this returns false instead of throwing, so false can also mean the
    // state is unknown.
    if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
      LH.utils.d("Unable to determine VPN connection state due to missing permission, returning VPN not connected as a default.")
      return false
    }
    // All networks are checked, not only the active one.
    val connectivityManager = getConnectivityManager(context) ?: return false
    // Checks every network rather than only the active one; a network with null capabilities
    // counts as non-VPN.
    return connectivityManager.allNetworks.any { network ->
      val capabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(network)
      capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false
    }
  }

  /**
   * @return true if the network connection is available and connected, false otherwise. This method requires "android.permission.ACCESS_NETWORK_STATE" permission
   * to be set in the application manifest.
   */
  @JvmStatic
  @RequiresPermission(conditional = true, value = Manifest.permission.ACCESS_NETWORK_STATE)
  fun isConnected(context: Context): Boolean {
    val networkInfo = getNetworkInfo(context)
    // Looks only at the active network, which must be both available and connected.
    return networkInfo != null && networkInfo.isAvailable && networkInfo.isConnected
  }

  /**
   * @return true if the network connection is fast, false otherwise.
   */
  @JvmStatic
  fun isConnectedFast(context: Context): Boolean {
    val networkInfo = getNetworkInfo(context)
    // Unlike isConnected, isAvailable is not checked here.
    return networkInfo != null && networkInfo.isConnected && isConnectionFast(networkInfo.type, networkInfo.subtype)
  }

  /**
   * @return true if the network is fast, false otherwise.
   */
  @JvmStatic
  fun isConnectionFast(type: Int, subType: Int): Boolean {
    // Wi-Fi always counts as fast and mobile depends on the subtype; every other type, such as
    // Ethernet, counts as slow.
    return when (type) {
      ConnectivityManager.TYPE_WIFI -> {
        true
      }

      ConnectivityManager.TYPE_MOBILE -> {
        when (subType) {
          // The GPRS, EDGE, CDMA, 1xRTT and iDEN subtypes count as slow; the others listed count
          // as fast.
          TelephonyManager.NETWORK_TYPE_1xRTT -> false
          TelephonyManager.NETWORK_TYPE_CDMA -> false
          TelephonyManager.NETWORK_TYPE_EDGE -> false
          TelephonyManager.NETWORK_TYPE_EHRPD -> true
          TelephonyManager.NETWORK_TYPE_EVDO_0 -> true
          TelephonyManager.NETWORK_TYPE_EVDO_A -> true
          TelephonyManager.NETWORK_TYPE_EVDO_B -> true
          TelephonyManager.NETWORK_TYPE_GPRS -> false
          TelephonyManager.NETWORK_TYPE_HSDPA -> true
          TelephonyManager.NETWORK_TYPE_HSPA -> true
          TelephonyManager.NETWORK_TYPE_HSPAP -> true
          TelephonyManager.NETWORK_TYPE_HSUPA -> true
          TelephonyManager.NETWORK_TYPE_LTE -> true
          TelephonyManager.NETWORK_TYPE_UMTS -> true
          TelephonyManager.NETWORK_TYPE_IDEN -> false
          TelephonyManager.NETWORK_TYPE_TD_SCDMA -> true
          TelephonyManager.NETWORK_TYPE_IWLAN -> true
          // Any subtype not listed here, including newer ones, falls through to slow.
          TelephonyManager.NETWORK_TYPE_UNKNOWN -> false
          else -> false
        }
      }

      else -> {
        false
      }
    }
  }

  /**
   * @return true if Mobile Data connectivity is available and connected, otherwise false.
   */
  @JvmStatic
  @RequiresPermission(conditional = true, value = Manifest.permission.ACCESS_NETWORK_STATE)
  fun isMobileDataConnected(context: Context): Boolean {
    // Scans all mobile networks, so this can be true while the active network is Wi-Fi.
    val networks = getNetworksForType(context, ConnectivityManager.TYPE_MOBILE)
    return hasConnectedNetwork(networks, acceptConnecting = false)
  }

  /**
   * @return true if Mobile Data connectivity is available and connected, or to be connected in the near future
   * @suppress(false if Mobile Data is disconnected or disconnecting)
   */
  @JvmStatic
  @RequiresPermission(conditional = true, value = Manifest.permission.ACCESS_NETWORK_STATE)
  fun isMobileDataConnectedOrConnecting(context: Context): Boolean {
    val networks = getNetworksForType(context, ConnectivityManager.TYPE_MOBILE)
    return hasConnectedNetwork(networks, acceptConnecting = true)
  }

  /**
   * Checks whether a telephony related feature is present on this device. This means any telephony, GSM or CDMA feature. This is just a helper method
   * which calls [PackageManager.hasSystemFeature].
   */
  @JvmStatic
  fun isTelephonyFeaturePresent(context: Context): Boolean {
    // True if any one of the three features is reported.
    val hasTelephonyFeature = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
    val hasTelephonyGsmFeature = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM)
    val hasTelephonyCdmaFeature = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA)
    return hasTelephonyFeature || hasTelephonyGsmFeature || hasTelephonyCdmaFeature
  }

  /**
   * @return true if Wifi connectivity is available and connected, otherwise false.
   * @suppress(false if Wifi is dsconnected or disconnecting)
   */
  @JvmStatic
  @RequiresPermission(conditional = true, value = Manifest.permission.ACCESS_NETWORK_STATE)
  fun isWifiConnected(context: Context): Boolean {
    // Scans all Wi-Fi networks, not only the active one.
    val networks = getNetworksForType(context, ConnectivityManager.TYPE_WIFI)
    return hasConnectedNetwork(networks, acceptConnecting = false)
  }

  /**
   * @return true if Wifi connectivity is available and connected, or to be connected in the near future
   * @suppress(false if Wifi is dsconnected or disconnecting)
   */
  @JvmStatic
  @RequiresPermission(conditional = true, value = Manifest.permission.ACCESS_NETWORK_STATE)
  fun isWifiConnectedOrConnecting(context: Context): Boolean {
    val networks = getNetworksForType(context, ConnectivityManager.TYPE_WIFI)
    return hasConnectedNetwork(networks, acceptConnecting = true)
  }

  /**
   * Returns the SSID of the connected wifi, because [WifiInfo.getSSID] returns the SSID surrounded with '"' characters. This methods transforms the
   * SSID by stripping these characters, if they are present.
   *
   * This method does not need any permission and is not bound to any API level.
   */
  @JvmStatic
  fun parseSsid(wifiInfo: WifiInfo): String? {
    // A null SSID and the platform placeholder "<unknown ssid>" both map to null.
    val wifiSsid: String? = wifiInfo.getSSID()
    if (wifiSsid == null) {
      return null
    } else if ("<unknown ssid>" != wifiSsid) {
      // WifiInfo.getSSID returns the SSID surrounded by double quotation marks if it can be decoded as UTF-8,
      // otherwise as a string of hex digits.
      val pattern = Pattern.compile("^\\\"?(.*?)\\\"?$")
      val matcher = pattern.matcher(wifiSsid)
      return if (matcher.find() && matcher.groupCount() == 1) matcher.group(1) else null
    }

    return null
  }
}
