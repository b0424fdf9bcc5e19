package com.evtevo.autofill.accessibility.utils;

import com.google.common.net.InetAddresses;
import com.google.common.net.InternetDomainName;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class TopLevelDomainOrHostIP {

    /**
     * getTopLevelDomain extracts the top level domain or if the url is of host IP result is the host IP.
     *
     * @param url url to retrieve top level domain
     * @return extracted top level domain
     */
    public static String getTopLevelDomain(String url) {
        String tld = null;

        try {

            String host = UrlsMapping.getHost(url);
            if (InternetDomainName.isValid(host)) {
                // Returns the registrable domain, for example a.b.example.co.uk gives
                // example.co.uk; a host with no public suffix throws IllegalStateException, which
                // gives null.
                tld = InternetDomainName.from(host).topPrivateDomain().toString();
            } else if (InetAddresses.isUriInetAddress(host)) {
                InetAddress ip = null;
                try {
                    ip = InetAddress.getByName(host);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                // If the address lookup fails, ip stays null and toAddrString will throw on it,
                // leaving the result unset.
                tld = InetAddresses.toAddrString(ip);
            }
        } catch (IllegalArgumentException | IllegalStateException ie) {
            tld = null;
        }

        // Null when the host is neither a valid domain name nor an IP address.
        return tld;
    }
}
