/*
 * Provides argument checks, trace ID generation, reduction of hostnames and URLs to a base domain,
 * and conversion of RGB colors between three bytes and a six-digit hex string. getDomainUrl strips
 * the query, extracts the host and passes it to getBaseDomain. For valid input the two
 * getProminantColor methods are inverses.
 */
package com.lanretro.util;

import android.util.Log;

import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Utils {

    public static final String NAME_FOR_NLOK_TRACE_ID = "X-NLOK-Trace-ID";

    public static final String PREFIX_NLOK_TRACE_ID = "PWA-";

    public static void checkArgument(boolean argument, String error, Object...value){
        // error is a String.format pattern filled from value, so checkArgument(false, "bad count
        // %d", 5) throws with the message bad count 5.
        if (argument == false ){
            throw new IllegalArgumentException(String.format(error,value));
        }
    }

    public static void checkNotNull(String errorMesssage, Object ...objects){
        // Throws on the first null among objects. With no objects it never throws.
        for (Object object: objects){
            if(object == null) {
                throw new NullPointerException(errorMesssage);
            }
        }

    }

    /**
     * This API generates a traceid, usage :<br>
     *     builder.addHeader(NAME_FOR_NLOK_TRACE_ID, Utils.generateNLOKTraceID());<br>
     * OR <br>
     *     httpURLConnectionInstance.addRequestProperty(NAME_FOR_NLOK_TRACE_ID, Utils.generateNLOKTraceID());
     *
     * @return a Traceid as string.
     */
    public static String generateNLOKTraceID(){
        // The prefix comes from ConfigurationManager and is followed by a 36-character random
        // UUID.
        return  ConfigurationManager.getInstance().getTraceIdPrefix() + UUID.randomUUID().toString();
    }


    public static String getBaseDomain(String domain) {
        List<String> elements     = new ArrayList<String>();
        String       ts           = "";
        boolean      isCorrectTLD = false;

        if (domain == null) {
            return "";
        }

        String[] s = domain.split("\\.");

        // a single label cannot be reduced any further
        if (s.length < 2 ) {
            return domain;
        }

        // two-letter country code TLD
        if ((s[s.length - 1]).length() == 2 ) {

            //first string from back is ALWAYS TLD so add as base domain
            //second always happens
            elements.add(0, s[s.length - 1]);

            // All three branches add the second label. They differ only in whether isCorrectTLD is
            // set, which lets a third label be added below.
            if((s[s.length - 2]).length() > 2){
                if((s[s.length -2]).length()==3) {
                    if (  s[s.length - 2].equals("com")|| s[s.length - 2].equals("org")|| s[s.length - 2].equals("net")|| s[s.length - 2].equals("edu")|| s[s.length - 2].equals("gov")|| s[s.length - 2].equals("mil")) {
                        elements.add(0, s[s.length - 2]);
                        isCorrectTLD = true;
                    }
                    else{
                        elements.add(0, s[s.length - 2]);
                    }
                }
                else{
                    elements.add(0, s[s.length - 2]);
                }
            }
            else{
                elements.add(0, s[s.length - 2]);
                isCorrectTLD = true;
            }
        } else {
            elements.add(0, s[s.length - 1]);
            elements.add(0, s[s.length - 2]);
        }

        //only add third part of domain if the second level was .com or similar, or a short one like .co
        if (isCorrectTLD == true && s.length >= 3) {
            elements.add(0,s[s.length - 3]);
        }

        //make the base domain always X.Y.Z.. that means we use x.com or x.co.uk
        for(int i =0 ; i < elements.size(); i++) {
            if(ts.equals("")) {
                ts = elements.get(i);
            } else {
                ts = ts +"."+elements.get(i);
            }
        }
        return ts;
    }

    public static String getDomainUrl(String url) {
        String       ts           = "";

        try {
                // we have to get only domain+path but not parameters
                int endIndex = url.indexOf("?");
                String myurlupdated =  url;
                if(endIndex>=0)
                    myurlupdated = url.substring(0,endIndex);
                URI    hostUrl = null;
                hostUrl = new URI(myurlupdated);
                ts = hostUrl.getHost();
                ts = Utils.getBaseDomain(ts);

        } catch (Exception e) {
            Log.d("Utils", "Exception seen while extracting domain");
            ts = null;
        }
        return ts;
    }

    public static String getProminantColor(byte[] color) {
        StringBuilder builder = new StringBuilder();
        if(color != null) {
            for (int i = 0; i < 3; i++) {
                // Masking turns a signed byte such as -85 into 171, which is formatted as ab. The
                // input must hold at least three bytes, and null yields an empty string.
                int value = color[i] & 0xFF;
                // two hex digits per component, as expected by getProminantColor(String)
                builder.append(String.format("%02x", value));
            }
        }
        return builder.toString();
    }

    public static byte[] getProminantColor(String color){

        int piecelen = 2;
        int n = 3;
        byte temp;
        byte[] retColor = new byte[n];

        // Any string that is not exactly six characters, including null, yields a fresh three-byte
        // array of zeros.
        if(color==null || color.length() != n * piecelen)
            return retColor;


        for(int i = 0; i < n; i++) {
            // Each pair is parsed as hex and narrowed, so 12ab00 gives 0x12, -85 and 0. A non-hex
            // pair throws NumberFormatException.
            temp = (byte) Integer.parseInt(color.substring(i * piecelen,(i+1)*piecelen),16);
            retColor[i] = temp;
        }

        return retColor;
    }
}
