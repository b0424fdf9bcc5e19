package com.evtevo.autofill.utils

import com.google.common.net.InetAddresses
import com.google.common.net.InternetDomainName
import java.net.InetAddress
import java.net.UnknownHostException

object TopLevelDomainOrHostIP {
    private val TAG = TopLevelDomainOrHostIP::class.java.simpleName

    fun getTopLevelDomain(host: String?): String? {
        if (host == null) {
            return null
        }

        try {
            val queryHost = UrlsMapping.getHost(host)

            if (InternetDomainName.isValid(queryHost)) {
                val topDomain = InternetDomainName.from(queryHost).topPrivateDomain()
                return topDomain.toString()
            }

            if (InetAddresses.isUriInetAddress(queryHost)) {
                var address: InetAddress? = null
                try {
                    // A literal address is parsed without any DNS lookup.
                    address = InetAddress.getByName(queryHost)
                } catch (e: UnknownHostException) {
                    e.printStackTrace()
                    return InetAddresses.toAddrString(address)
                }

                return InetAddresses.toAddrString(address)
            }

        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalStateException) {
        }


        return null
    }

}
