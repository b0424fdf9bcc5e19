/*
 * Collects browser usage counts in persistent preferences and sends them once a day as ping field
 * maps, plus an install ping. UI code calls the public counter methods, which update int values
 * under the PREFERENCE_ keys. init starts the Ping library and schedules a one-shot alarm that
 * broadcasts to PingMonitor. Its executeScheduledTask reschedules the next alarm and, when
 * shouldGeneratePing allows, sends the daily and save-note pings. Those pings read each counter
 * and reset it to zero, so every report covers the time since the previous one. The last alarm
 * trigger time is kept in a separate SharedPreferences file.
 */
package com.lanretro.mobile.safebrowser.ping;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.util.Preference;
import com.lanretro.mobile.sso.SSOAccountInfoProxy;
import com.lanretro.ping.Ping;
import com.lanretro.ping.PingConfig;

import java.io.File;
import java.util.HashMap;

public enum PingImplement {
    INSTANCE;

    // Storage
    private static final String KEY_TRIGGER_TIME = "safebrowser_alarm_trigger_time_key";
    
    /**
     * Sent as the "module" field of every ping by addGenericPing.
     */
    private static final String MODULE_ID = "12100";
    /**
     * Keys below hold int values in Preference. Most are counters, while bookmark_count,
     * default_browser and max_tab_used hold set values. Every key that dailyPing reads with
     * getAndClear is zeroed after each daily ping.
     */
    private static final String PREFERENCE_DAILY_ACTIVE_USER = "daily_active_user";
    private static final String PREFERENCE_APPLICATION_CRASH = "application_crash";
    private static final String PREFERENCE_FILE_DOWNLOADED = "file_download";
    private static final String PREFERENCE_BLOCKED_WEB = "blocked_web";
    private static final String PREFERENCE_BLOCKED_WEB_CONTINUE = "blocked_web_continue";
    private static final String PREFERENCE_SAFE_SEARCH = "safe_search";
    public static final String PREFERENCE_BOOKMARK_COUNT = "bookmark_count";
    private static final String PREFERENCE_HELP = "help";
    private static final String PREFERENCE_INVOKED_FROM_OTHER_APP = "invoked_from_other_app";
    private static final String PREFERENCE_BOOKMARK_VIEW = "bookmark_view";
    private static final String PREFERENCE_MAX_TAB_USED = "max_tab_used";
    private static final String PREFERENCE_PRIVACY_MODE = "privacy_mode";
    private static final String PREFERENCE_HISTORY_VIEW = "history";
    private static final String PREFERENCE_OPENED_FROM_SUGGESTED = "opened_from_suggested";
    private static final String PREFERENCE_CLEAR_HISTORY = "clear_history";
    private static final String PREFERENCE_CLEAR_COOKIE = "clear_cookie";
    private static final String PREFERENCE_CLEAR_CACHE = "clear_cache";
    private static final String PREFERENCE_RESET_BROWSER = "reset_browser";
    private static final String PREFERENCE_SITE_REPORTS = "site_reports";
    private static final String PREFERENCE_BROWSER_USED = "browser_used";

    /**
     * Holds a string set by recordUiType and read by the install ping, which never clears it.
     */
    private static final String PREFERENCE_UI_TYPE = "ui_type";
    public static final String PREFERENCE_DEFUALT_BROWSER = "default_browser";
    public static final String PREFERENCE_ASK_SEARCH_ENABLE = "ask_search_enable";

    /**
     * Counters for save-note actions; saveNotePing reports them and then zeroes them.
     */
    public static final String PREFERENCE_CLICK_SAVE_NOTE_ICON = "click_save_note_icon";
    public static final String PREFERENCE_CLICK_SAVE_NOTE_TEXT = "click_save_note_text";
    public static final String PREFERENCE_CLICK_CLOSE_SAVE_NOTE_DIALOG = "click_close_save_note_dialog";
    public static final String PREFERENCE_SAVE_NOTE_SUCCESSFUL = "save_note_successful";
    public static final String PREFERENCE_SAVE_NOTE_FAILUE = "save_note_failure";

    private static final String PING_PREFERENCE_NAME = "safebrowser_ping_preference";

    // Suffix of the per-type last ping timestamp key
    private static final String TIME_STAMP_KEY = "TimeStamp";

    /**
     * Enum names build the timestamp keys "INSTALLTimeStamp" and "DAILYTimeStamp", so renaming a
     * constant would orphan the stored timestamps.
     */
    private enum PingType {
		INSTALL,
		DAILY
	};

    private static final String TAG = "PingImplement";

	private static final long mCheckInterval = 86400000; // in ms

	/**
	 * Counts executeScheduledTask runs in this process only. It is static and not persisted, so it
	 * starts at 0 after every process restart.
	 */
	private static long mTimeCounter = 0L;

    /**
     * Guards init per process. A new process starts at false again, and setAlarm's own check then
     * prevents a duplicate alarm.
     */
    private static boolean isInitialized = false;

    /**
     * Initialize the Ping and schedule the alarm
     */
    public synchronized void init(Context context) {
        // The method is synchronized on the enum instance, so the boot receiver and the alarm path
        // cannot both initialize Ping.
        if (!isInitialized) {
        	Ping.initialize(context, PingConfig.DEFAULT);
            setAlarm(context);
            isInitialized = true;
        }
    }

    /**
     * Schedule the ping alarm one day ahead
     */
    public synchronized  void setAlarm(Context context) {

        long newTrigger = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;

        // Skips rescheduling when the stored trigger is under a day older than the new one and its
        // alarm intent still exists.
        // Example: stored trigger 10:00 tomorrow, now 09:00, new trigger 09:00 the day after, gap
        // 23h, so nothing is set. On first run the stored value is 0 and the alarm is always set.
        if ((newTrigger - getPreviousSetTriggerTime(context)) < AlarmManager.INTERVAL_DAY
                && PendingIntent.getBroadcast(context, 0, new Intent(context, PingMonitor.class),
                        PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            Log.d(TAG, "Ping Alarm already set within 24 hours, not setting new alarm");
            return;
        }

        // Same target class and request code 0 as the FLAG_NO_CREATE probe above, so the next
        // probe finds this PendingIntent. FLAG_IMMUTABLE is required for PendingIntents on Android
        // 12 and later.
        Intent intent = new Intent(context, PingMonitor.class);

        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // set schedules a one-shot alarm, so each alarm run must call setAlarm again to keep the
        // daily cycle going. RTC does not wake a sleeping device, so delivery can come later than
        // newTrigger.
        am.set(AlarmManager.RTC, newTrigger, sender);

        // Stored after scheduling so that the next call compares against this trigger.
        storeTriggerTime(context, newTrigger);

        Log.d(TAG, "set Alarm...");
    }
    /**
     * Invoked when the alarm broadcast is received
     */
    void executeScheduledTask(Context context) {
        // A restarted process has isInitialized false, so init both starts Ping and reschedules;
        // otherwise only the next alarm is set. Rescheduling comes before the pings, so the cycle
        // continues even if sending throws.
        if (!isInitialized) {
            init(context.getApplicationContext());
        } else {
            setAlarm(context.getApplicationContext());
        }

        // Scheduling each ping daily.
		mTimeCounter += 1L; // increment execution counter

		Log.d(TAG, "executeScheduledTask()...");


            // Ping for backend
			if (shouldGeneratePing(context, PingType.DAILY)) {
				dailyPing(context);
                saveNotePing(context);
			}
    }

	/**
	 * Sends the type-1 ping built by prepareData with isUpdate in its "upgrade" field, then
	 * records the INSTALL timestamp.
	 */
	void installPing(Context context, boolean isUpdate) {
		Log.d(TAG, "installPing(), isUpgrade = " + isUpdate);
		sendPing(context, prepareData(context, isUpdate));
		Preference.setLong(context, PingType.INSTALL.toString() + TIME_STAMP_KEY,
				System.currentTimeMillis());
	}

	private boolean shouldGeneratePing(Context context, PingType type) {
		// Key is the type name plus TIME_STAMP_KEY, for example "DAILYTimeStamp", and a stored 0
		// means never pinged. Elapsed time is in seconds: a ping 90000000 ms ago gives 90000 s,
		// which is past 86400, so a ping is due.
		long mtimeStamp = Preference.getLong(context, type.toString() + TIME_STAMP_KEY);
		long mTimeElapsed = (System.currentTimeMillis() - mtimeStamp) / 1000;
		Log.d(TAG, "elapsed time = " + mTimeElapsed);
		if (mtimeStamp == 0L || mTimeElapsed >= 86400) {
			return true;
		}
		long totalTime = mTimeCounter * 86400;
		Log.d(TAG, "Scheduled interval = 86400 ; totalTime = " + totalTime);
		return (totalTime % 86400 == 0);
	}


	/**
	 * Builds the install ping from the generic fields, "upgrade", and single-letter fields with
	 * device, build and storage details. Field "B" may be null, because getOperator returns null
	 * without a telephony service or operator data, and HashMap accepts null values.
	 */
	private HashMap<String, String> prepareData(Context context, boolean isUpdate) {
		HashMap<String, String> pingFields = new HashMap<>();
		addGenericPing(context, pingFields);
		// 1. uograde
		pingFields.put("upgrade", String.valueOf(isUpdate));
		// 2. Ping Type
		pingFields.put("T", "1");
		// 3. Browser User Interface Type
		pingFields.put("A", Preference.getString(context, PREFERENCE_UI_TYPE));
		// 4. service provider
		pingFields.put("B", PingDataProvider.INSTANCE.getOperator(context));
		// 5. time zone
		pingFields.put("C", PingDataProvider.INSTANCE.getTimezone());
		// 6. device
		pingFields.put("D", Build.DEVICE);
		// 7. display
		pingFields.put("E", Build.DISPLAY);
		// 8. host
		pingFields.put("F", Build.HOST);
		// 9. mfgr
		pingFields.put("G", Build.MANUFACTURER);
		// 10. model
		pingFields.put("H", Build.MODEL);
		// 11. product
		pingFields.put("I", Build.PRODUCT);
		// 12. Size of the app data directory
		pingFields.put("L", String.valueOf(PingDataProvider.INSTANCE.getSizeOfDir( new File(context.getApplicationInfo().dataDir))));
		// 13. Size of the Ping Database
		pingFields.put("M", PingDataProvider.INSTANCE.getPingDatabaseSize(context, "Ping.db"));

		return pingFields;
	}
	
	
	/**
	 * Configuration flags are sent as the strings "1" or "0".
	 */
	public String getLocationEnable() {
		return ConfigurationManager.getInstance().getLocationEnable()?"1":"0";
	}
	
	public String getDefaultSafeSearch() {
		return ConfigurationManager.getInstance().getSafeSearchEnabled()? "1" : "0";
	}
	
	/**
	 * Sends ping type 21. Each getAndClear field is read and then zeroed, so counts cover only the
	 * time since the previous daily ping, while "D" and "Q" read the current configuration.
	 * Set-style values such as the default browser flag, bookmark count and max tab are zeroed as
	 * well. They therefore report 0 unless set again before the next ping.
	 */
	private void dailyPing(Context context) {

        Log.d(TAG, "miscPing()...");
	    
		HashMap<String, String> pingFields = new HashMap<>();

        addGenericPing(context, pingFields);

		// 1. Ping Type
		pingFields.put("T", "21");
		// 2. Daily Active User
		pingFields.put("A", getAndClear(context, PREFERENCE_DAILY_ACTIVE_USER));
		// 3. Number of System Crash
		pingFields.put("B", getAndClear(context, PREFERENCE_APPLICATION_CRASH));
		// 4. Number of File Download
		pingFields.put("C", getAndClear(context, PREFERENCE_FILE_DOWNLOADED));
		// 5. Default Safe Search Enabled
		pingFields.put("D", getDefaultSafeSearch());
		// 6. Default Browser
		pingFields.put("E", getAndClear(context, PREFERENCE_DEFUALT_BROWSER));
		// 7. Number of Websites Saved in Bookmark database
		pingFields.put("F", getAndClear(context, PREFERENCE_BOOKMARK_COUNT));
		// 8. Number of Hits on Help
		pingFields.put("G", getAndClear(context, PREFERENCE_HELP));
		// 9. Invoked from other app
		pingFields.put("H", getAndClear(context, PREFERENCE_INVOKED_FROM_OTHER_APP));
		// 10. Open the page from Bookmarks
		pingFields.put("I", getAndClear(context, PREFERENCE_BOOKMARK_VIEW));
		// 11. MaxNo of "Tab" open at a time
		pingFields.put("J", getAndClear(context, PREFERENCE_MAX_TAB_USED));
		// 12.Enter Private Mode
		pingFields.put("K", getAndClear(context, PREFERENCE_PRIVACY_MODE));
		// 13.Enable Safe Search
		pingFields.put("L", getAndClear(context, PREFERENCE_SAFE_SEARCH));
		// 14. Number of Website Blocked
		pingFields.put("M", getAndClear(context, PREFERENCE_BLOCKED_WEB));
		// 15. Continue Surfing
		pingFields.put("N", getAndClear(context, PREFERENCE_BLOCKED_WEB_CONTINUE));
		// 16. Open the Page from History
		pingFields.put("O", getAndClear(context, PREFERENCE_HISTORY_VIEW));
		// 17. Open Page from Suggestion
		pingFields.put("P", getAndClear(context, PREFERENCE_OPENED_FROM_SUGGESTED));
		 //18.  Location Enable
		 pingFields.put("Q", getLocationEnable());
         // 19. Count for clear history
         pingFields.put("R", getAndClear(context, PREFERENCE_CLEAR_HISTORY));
         // 20. Count for clear cookie
         pingFields.put("S", getAndClear(context, PREFERENCE_CLEAR_COOKIE));
        // 21. Count for clear cache
        pingFields.put("U", getAndClear(context, PREFERENCE_CLEAR_CACHE));
        // 22. Count for reset browser
        pingFields.put("V", getAndClear(context, PREFERENCE_RESET_BROWSER));
        // 23. Total number of site reports
        pingFields.put("W", getAndClear(context, PREFERENCE_SITE_REPORTS));
        // 24.browser used by user
        pingFields.put("Y", getAndClear(context, PREFERENCE_BROWSER_USED));

		sendPing(context, pingFields);
		// The DAILY timestamp is written only after sendPing returns.
		Preference.setLong(context, PingType.DAILY.toString() + TIME_STAMP_KEY,
				System.currentTimeMillis());
	}

    /**
     * Sends ping type 22 with the five save-note counters, zeroing each after reading it, and also
     * rewrites the DAILY timestamp.
     */
    private void saveNotePing(Context context) {

        Log.d(TAG, "miscPing()...");

        HashMap<String, String> pingFields = new HashMap<>();

        addGenericPing(context, pingFields);

        // Ping Type
        pingFields.put("T", "22");
        // tap on save note icon
        pingFields.put("A", getAndClear(context, PREFERENCE_CLICK_SAVE_NOTE_ICON));
        // tap on save note text
        pingFields.put("B", getAndClear(context, PREFERENCE_CLICK_SAVE_NOTE_TEXT));
        // click close to close save note dialog
        pingFields.put("C", getAndClear(context, PREFERENCE_CLICK_CLOSE_SAVE_NOTE_DIALOG));
        // save note is successful
        pingFields.put("D", getAndClear(context, PREFERENCE_SAVE_NOTE_SUCCESSFUL));
        // Save note is failure
        pingFields.put("E", getAndClear(context, PREFERENCE_SAVE_NOTE_FAILUE));

        sendPing(context, pingFields);
        Preference.setLong(context, PingType.DAILY.toString() + TIME_STAMP_KEY,
                System.currentTimeMillis());
    }

	/**
	 * Sets the flag to 1 at most once per period. dailyPing reports and zeroes it, so "A" is 1
	 * only if this method ran since the previous daily ping.
	 */
	public void initDailyActiveUser(Context context) {
		if (Preference.getInt(context, PREFERENCE_DAILY_ACTIVE_USER) == 0) {
			Preference.setInt(context, PREFERENCE_DAILY_ACTIVE_USER, 1);
		}
	}

	public void pingSystemCrashCount(Context context) {
		incrementByOne(context, PREFERENCE_APPLICATION_CRASH);
	}

	public void pingNoOfFilesDownloaded(Context context) {
		incrementByOne(context, PREFERENCE_FILE_DOWNLOADED);
	}

	public void pingBlockedWebCount(Context context) {
		incrementByOne(context, PREFERENCE_BLOCKED_WEB);
	}

	public void pingBlockedWebContinue(Context context) {
		incrementByOne(context, PREFERENCE_BLOCKED_WEB_CONTINUE);
	}

	public void pingSafeSearchCount(Context context) {
		incrementByOne(context, PREFERENCE_SAFE_SEARCH);
	}

	/**
	 * Stores the absolute count instead of adding to it, so the last value set before the daily
	 * ping is what gets reported.
	 */
	public void pingBookMarkCount(Context context, int count) {
		Preference.setInt(context, PREFERENCE_BOOKMARK_COUNT, count);
	}

	public void pingHitOnHelp(Context context) {
		incrementByOne(context, PREFERENCE_HELP);
	}

	public void pingInvokedFromOtherApp(Context context) {
		incrementByOne(context, PREFERENCE_INVOKED_FROM_OTHER_APP);
	}

	public void pingBookmarkedPageView(Context context) {
		incrementByOne(context, PREFERENCE_BOOKMARK_VIEW);
	}

	/**
	 * Keeps the largest tab count seen: calls with 3, 5 and 2 leave 5. dailyPing resets it to 0,
	 * so each report holds the peak of its period.
	 */
	public void setMaxTab(Context context, int tab) {
		if (Preference.getInt(context, PREFERENCE_MAX_TAB_USED) < tab) {
			Preference.setInt(context, PREFERENCE_MAX_TAB_USED, tab);
		}
	}

	public void pingPrivacyModeCount(Context context) {
		incrementByOne(context, PREFERENCE_PRIVACY_MODE);
	}

	public void pingOpenedFromSuggested(Context context) {
		incrementByOne(context, PREFERENCE_OPENED_FROM_SUGGESTED);
	}

	public void pingHistoryView(Context context) {
		incrementByOne(context, PREFERENCE_HISTORY_VIEW);
	}
	
	/**
	 * Stored as 1 or 0 rather than counted.
	 */
	public void pingDefaultBrowser(Context context, boolean isDefault) {
		Preference.setInt(context, PREFERENCE_DEFUALT_BROWSER, isDefault ? 1 : 0);
	}

	public void clearCookie(Context context) {
		incrementByOne(context, PREFERENCE_CLEAR_COOKIE);
	}

	public void clearCache(Context context) {
		incrementByOne(context, PREFERENCE_CLEAR_CACHE);
	}

	public void resetBrowser(Context context) {
		incrementByOne(context, PREFERENCE_RESET_BROWSER);
	}

	public void siteReports(Context context) {
		incrementByOne(context, PREFERENCE_SITE_REPORTS);
	}

	public void recordUiType(Context context, String uiType) {
		Preference.setString(context, PREFERENCE_UI_TYPE, uiType);
	}

	public void clearHistory(Context context) {
		incrementByOne(context, PREFERENCE_CLEAR_HISTORY);
	}

	public void browserUsed(Context context) {
		incrementByOne(context, PREFERENCE_BROWSER_USED);
	}

    public void clickOnSaveNoteIcon(Context context) {
        incrementByOne(context, PREFERENCE_CLICK_SAVE_NOTE_ICON);
    }

    public void clickOnSaveNoteText(Context context) {
        incrementByOne(context, PREFERENCE_CLICK_SAVE_NOTE_TEXT);
    }

    public void clickOnCloseSaveNoteDialog(Context context) {
        incrementByOne(context, PREFERENCE_CLICK_CLOSE_SAVE_NOTE_DIALOG);
    }

    public void saveNoteSuccessful(Context context) {
        incrementByOne(context, PREFERENCE_SAVE_NOTE_SUCCESSFUL);
    }

    public void saveNoteFailure(Context context) {
        incrementByOne(context, PREFERENCE_SAVE_NOTE_FAILUE);
    }

	/**
	 * Fields shared by every ping type: product, version, language code, module id, MID and OS.
	 * "AA" carries the account id only while an SSO object exists. Callers then add "T" and their
	 * own letter fields.
	 */
	private void addGenericPing(Context context, HashMap<String, String> pingFields) {
        pingFields.put("product", ConfigurationManager.getInstance().getPingProductName());
		pingFields.put("version", Utils.getVersion(context));
		pingFields.put("language", PingDataProvider.INSTANCE.getLanguage());
		pingFields.put("module", MODULE_ID);
		pingFields.put("MID", FingerprintManager.getInstance().getMid().toString());
		pingFields.put("OS", PingDataProvider.INSTANCE.getOS());
        if (SSOAccountInfoProxy.INSTANCE.getSso() != null) {
            pingFields.put("AA", SSOAccountInfoProxy.INSTANCE.getId());
        }
    }

    void sendPing(Context context, HashMap<String, String> pingFields) {
        // Hands the map to the Ping library instance that init set up; the log line runs after the
        // call.
        Ping.getInstance(context).sendPing(pingFields);
        Log.d(TAG, "Sending Ping : " + pingFields.toString());
    }

	/**
	 * increment the counter by one
	 *
	 * @param context
	 */
	public void incrementByOne(Context context, String key) {
		increment(context, 1, key);
	}

	/**
	 * increment the counter by a certain amount
	 * 
	 * @param context
	 * @param count
	 * @param key
	 */
    public void increment(Context context, int count, String key) {
		// Read then write of the stored int, for example a stored 4 plus a count of 1 stores 5.
		int value = Preference.getInt(context, key) + count;
		Preference.setInt(context, key, value);
		Log.d(TAG, key + ":" + value);
	}
	
	
    private String getAndClear(Context context, String key) {
		// Returns the stored int as a decimal string and then writes 0, so a stored 4 gives "4"
		// and leaves 0 behind.
		String result = String.valueOf(Preference.getInt(context, key));
		Preference.setInt(context, key, 0);
        return result;
    }


	/**
	 * get the trigger time of last alarm set
	 *
	 * @param context
	 * @return
	 */
    private long getPreviousSetTriggerTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PING_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no alarm was recorded, which makes setAlarm's gap at least a day and
        // forces scheduling.
        return sharedPreferences.getLong(KEY_TRIGGER_TIME, 0);
    }

	/**
	 * store the trigger time of new alarm set
	 *
	 * @param context
	 * @param time
	 */
    private void storeTriggerTime(Context context, long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PING_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(KEY_TRIGGER_TIME, time);
        // apply writes to disk asynchronously, but the in-memory value is visible to the next read
        // at once.
        editor.apply();
    }

    /**
     * Returns the single enum constant, the same object as INSTANCE.
     */
    public static PingImplement getInstance() {
        return INSTANCE;
    }
}
