package com.lanretro.mobile.idsafe.desktopseamlessflow;

/**
 * Key names and limits for the reset UI and seamless onboarding state; per-user keys are built by
 * appending an id to a prefix.
 */
public class Constants {

    //Reset ui dialog
    //Launch counter key prefix
    public static final String RESET_UI_LAUNCH_COUNT_PREFIX = "reset_ui_launch_count_prefix";
    //Key prefix for the recorded launch time of the included build
    public static final String RESET_UI_INCLUDED_BUILD_APP_LAUNCH_TIME_PREFIX = "reset_ui_included_build_app_launch_time";
    //Key prefix telling whether a user is already seamlessly onboarded
    public static final String IS_SEAMLESS_ONBOARDED_USER_PREFIX = "is_seamless_onboarded_user_prefix";


    /***
    *  Waiting period, in days, for the reset UI
    */
    public static final long SEVEN_DAYS = 7;

    /**
     * Key name under which a payload value is passed.
     */
    public static final String PAYLOAD = "payload";
}
