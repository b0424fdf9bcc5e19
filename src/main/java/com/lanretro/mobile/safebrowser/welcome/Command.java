/*
 * Defines the command strings passed between the welcome page's JavaScript and WelcomeUtil. Page
 * names such as bookmarks are sent bare, while actions use the nsb:objcx: prefix and may be
 * followed by a colon and parameters. Each constant's wire string is both its toString result and
 * its key in a lookup table, which fromString uses to turn an incoming string back into a
 * constant.
 */
package com.lanretro.mobile.safebrowser.welcome;

import java.util.HashMap;
import java.util.Map;

/**
 * The JS command between welcome page and app.
 * Use Command.fromString(command) to transfer from string into enum object. you can
 *  use ` switch` to check the detail command.
 *
 */
public enum Command {
    BOOKMARK("bookmarks"),
    HISTORY("history"),
    SETTING("settings"),
    RECENT("recent"),
    LAST7DAYS("last7days"),
    LAST30DAYS("last30days"),
    DELETE_BOOKMARK("nsb:objcx:deletebookmark"),
    EDIT_BOOKMARK("nsb:objcx:editbookmark"),
    CLEAR_HISTORY("nsb:objcx:clearhistory"),
    SHOW_HELP("nsb:objcx:showhelp"),
    REPORT_ISSUE("nsb:objcx:reportissue"),
    RATE_THIS_APP("nsb:objcx:ratethisapp"),
    SHOW_ABOUT("nsb:objcx:showabout"),
    CLEAR_COOKIES("nsb:objcx:clearcookies"),
    CLEAR_CACHE("nsb:objcx:clearcache"),
    RESET_BROWSER("nsb:objcx:resetbrowser"),
    ADD_BOOKMARK("nsb:objcx:addbookmark"),
    ADD_BOOKMARK_CANCELLED("nsb:objcx:addbookmarkcancelled"),
    DOWNLOAD("nsb:objcx:download"),
    DEFAULT_BROWSER("nsb:objcx:setdefaultbrowser"),
    ENABLEDSAFESEARCH("nsb:objcx:enablesafesearch"),
    PING("nsb:objcx:addping"),
    ENABLELOCATION("nsb:objcx:enablelocation"),
    TUTORIAL_FINISHED("nsb:objcx:tutorialfinished"),
    CLEAR_ALL("nsb:objcx:clearall"),
    UPDATE_CURRENT_TAB("nsb:objcx:updatecurrenttab"),
    SHOW_DIALOG("showdialog"),
    INIT_STRINGS("initstrings");

    /**
     * Filled once by the static block, keyed by wire string, so lookups are exact and
     * case-sensitive.
     */
    private static final Map<String, Command> stringToEnum = new HashMap<>();
    private final String command;

    static {
        for (Command command : values()) {
            stringToEnum.put(command.toString(), command);
        }
    }

    Command(String command) {
        this.command = command;
    }

    /**
     * Returns null when nothing matches, including for a prefixed string that still carries its
     * parameters; doAction strips those before calling this again.
     */
    public static Command fromString(String commandName) {
        return stringToEnum.get(commandName);
    }

    @Override
    public String toString() {
        // Returns the wire string rather than the constant name; getCommandOffset and showSetting
        // depend on that.
        return command;
    }

}
