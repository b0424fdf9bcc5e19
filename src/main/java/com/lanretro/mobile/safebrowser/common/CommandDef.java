/*
 * Holds shared string keys, integer command codes and about: page address constants.
 */
package com.lanretro.mobile.safebrowser.common;

public class CommandDef {
	public static final String CMD_ID = "cmd_id";
	public static final String KEY_URL = "key_url";
	public static final String LOGIN_GUID = "login_guid";
	/**
	 * Command codes use 1 and 4 through 14, leaving 2 and 3 unassigned, so a new code needs an
	 * unused value to stay distinguishable.
	 */
	public static final int COMMAND_NEW_TAB = 1;
	public static final int COMMAND_START_PRIVATE_BROWSING = 4;
	public static final int COMMAND_END_PRIVATE_BROWSING = 5;
	public static final int COMMAND_CLEAR_CACHE = 6;
	public static final int COMMAND_CLEAR_HISTORY = 7;
	public static final int COMMAND_OPEN_IN_CURRENT_TAB = 8;
	public static final int COMMAND_NEW_TAB_WITH_LOGIN_GUID = 9;
	public static final int COMMAND_GO_BACK_TO_VAULT = 10;
	public static final int COMMAND_GO_BACK_TO_SETTINGS = 11;
	public static final int COMMAND_SIGNOUT_VAULT = 12;
	public static final int COMMAND_CLOSE_VAULT = 13;
	public static final int COMMAND_MY_VAULT = 14;

	public static final String HOME_PAGE = "about:homepage";
	public static final String START_PAGE = "about:welcome";
	public static final String SHOW_WELCOME_PAGE = "welcome";

	/**
	 * Numbering continues from 15 to 19, so none of these equals a command code above.
	 */
	public static final int SHOW_MAGIC_BUTTON = 15;
	public static final int HIDE_MAGIC_BUTTON = 16;
	public static final int RESET_MAGIC_BUTTON_GLOW = 17;
	public static final int CHECK_MAGIC_BUTTON_CLICK = 18;
	public static final int SHOW_PASSWORD_GENERATOR = 19;

}
