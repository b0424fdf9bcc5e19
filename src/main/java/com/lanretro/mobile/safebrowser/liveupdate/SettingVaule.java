package com.lanretro.mobile.safebrowser.liveupdate;

public class SettingVaule {

    /**
     *  default maximum number of WRS requests per period;
     *  Integer.MAX_VALUE effectively disables the limit
     */
    static int defaultMaxWrsCall = Integer.MAX_VALUE;

}
