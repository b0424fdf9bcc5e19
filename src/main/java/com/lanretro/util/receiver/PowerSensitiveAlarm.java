/*
 * Base receiver that runs a periodic job daily, weekly or monthly while sparing the battery. init
 * registers it for battery, power and time-change broadcasts, and onReceive records battery level
 * and charging state in static fields shared by all subclasses, then hands alarm, time-change and
 * power-connected events to checkScheduledJob. That method decides from the last run time in the
 * subclass's preferences whether to call runJob now, and always ends by setting the next alarm,
 * which returns as an intent with no action. Subclasses supply preference names, the job, the
 * precondition and storage for the scheduled time.
 */
package com.lanretro.util.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.util.Log;

import java.util.Date;

public abstract class PowerSensitiveAlarm extends BroadcastReceiver {
	/**
	 * Frequencies are counted in days so they multiply straight into milliseconds; FREQ_OFF gives
	 * a zero interval.
	 */
	public static final int FREQ_OFF = 0;
	public static final int FREQ_DAILY = 1;
	public static final int FREQ_WEEKLY = 7;
	public static final int FREQ_MONTHLY = 30;
	
	/**
	 * Written by every instance's onReceive, so all subclasses see the last battery level any of
	 * them received.
	 */
	protected static int sCurLevel;
	protected Context mCtx;
	protected static boolean sIsCharging = false;
	private boolean initRunning = false;
	/**
	 * Static function to get the current battery level.
	 */
	protected static int getCurBatteryLevel() {
		return sCurLevel;
	}
	
	/**
	 * Returns true if the current battery level is known and at most 20%.
	 */
	public static boolean isBatteryLow() {
		// A level of 0 counts as unknown, so the battery is never reported low before a level has
		// arrived.
		return (sCurLevel > 0) && (sCurLevel <= 20);
	}
	
	/**
	 * Returns true if the device is plugged in.
	 */
	protected static boolean isCharging() {
		return sIsCharging;
	}
	
	/**
	 * Returns true if we are in power saving mode.
	 */
	public static boolean isInPowerSaving() {
		return isBatteryLow() && !isCharging();
	}
	
	private static boolean eulaAccepted = true;
	/**
	 * While false, onReceive returns at once for every subclass, so battery state stops updating
	 * and no job is checked.
	 */
	public static void setAcceptedEula(boolean accepted){
        eulaAccepted = accepted;	
	}
	
	/**
	 * is precondition for this schedule job accepted
	 * @param nextScheduled
	 * @return
	 */
	protected abstract boolean checkPrecondition(long nextScheduled);

	public abstract Class<? extends PowerSensitiveAlarm> getAlarmClass();

	public abstract long getFirstRunDelayDuration();

	/**
	 * Log tag for debug purpose.
	 */
	protected abstract String getLogTag();

	protected abstract String getPfFrequencyEnableName();

	protected abstract String getPfFrequencyName();

	protected abstract String getPreferencesName();

	public abstract long getScheduledTime();

	protected abstract void initRun();
	public abstract void printPostponeActivityLog();
	//do actual job
	protected abstract void runJob();
	//set actual scheduled time
	public abstract void setScheduledTime(long mScheduledTime);


	protected boolean getInitRunFinished() {
		SharedPreferences preferences = mCtx.getSharedPreferences(
				getPreferencesName(), Context.MODE_PRIVATE);
		return preferences.getBoolean("initRunFinished", false);
	}

	//get the time for which the last postpone was logged
	protected long getLastPostponeLogTime() {
		SharedPreferences preferences = mCtx.getSharedPreferences(
				getPreferencesName(), Context.MODE_PRIVATE);

		return preferences.getLong("last_postpone_log_time", 0);
	}
	
	//get the time when job was scheduled
	protected long getLastScheduledRunTime() {
		SharedPreferences preferences = mCtx.getSharedPreferences(
				getPreferencesName(), Context.MODE_PRIVATE);

		return preferences.getLong("last_scheduled_time", 0);
	}

	/**
	 * Return schedule frequency, number of days.
	 */
	public int getScheduleFrequency(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(
				getPreferencesName(), Context.MODE_PRIVATE);
		// The enable flag defaults to true, so the schedule is on unless it was explicitly turned
		// off.
		if (!preferences.getBoolean(getPfFrequencyEnableName(), true))
			return FREQ_OFF;
		
		// The stored value is an index, not days: 0, 1 and 2 map to daily, weekly and monthly, and
		// a missing or unknown index falls back to weekly.
		int freq = preferences.getInt(getPfFrequencyName(), 1);
		
		switch (freq) {
		case 0:
			return FREQ_DAILY;
		case 1:
			return FREQ_WEEKLY;
		case 2:
			return FREQ_MONTHLY;
		}
		return FREQ_WEEKLY;
	}
	
	/**
	 * Return schedule frequency, number of milliseconds.
	 */
	protected long getScheduleFrequencyInMS() {
		// The 1000L keeps the product in long arithmetic; monthly is 2,592,000,000 ms, which would
		// overflow an int.
		return 1000L * 60 * 60 * 24 * getScheduleFrequency(mCtx);
	}
	
	/**
	 * Get next scheduled run time for UI, might be different from scheduled time for WEEKLY and MONTHLY activity
	 */
	public long getScheduledTimeForUI() {
		long r = getScheduledTime();
		if (r != 0) {
			if (getScheduleFrequency(mCtx) == FREQ_DAILY) {
				return r;
			}
			
			// d is when the next run becomes due by frequency. An alarm at or after d is shown as
			// is; if d has passed while the alarm is earlier, the alarm plus one day is shown;
			// otherwise d is shown.
			long d = getLastScheduledRunTime() + getScheduleFrequencyInMS();
			if (d <= r) {
				return r;
			} else if ( d < System.currentTimeMillis()) {
				// if we already passed initial schedule(register receiver, set alarm etc), and still havn't got run yet, add 1 additional day to run.
				return r + 24 * 60 * 60 * 1000;
			} else {
				return d;
			}
		} else {
			long d = getLastScheduledRunTime() + getScheduleFrequencyInMS();
			long n = new Date().getTime();
			// nothing scheduled: the next run is due now at the earliest
			if ( n >= d) {	
				return n;
			} else {
				return d;
			}
		}
		
	}

	public void init(Context ctx) {
		mCtx = ctx.getApplicationContext();
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		// Battery-changed is a sticky broadcast, so the current level and plug state are delivered
		// soon after registering.
		ctx.registerReceiver(this, filter);
		
	}

	public boolean isScheduleEnabled() {
		return getScheduleFrequency(mCtx) != FREQ_OFF;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(!eulaAccepted){
			return;
		}
		// An instance created by the system for the alarm intent has not been through init, so
		// mCtx is set here before checkScheduledJob reads preferences.
		mCtx = context.getApplicationContext();

		String action = intent.getAction();

		if (action == null) {
			// this is the pending intent set by alarm manger
			checkScheduledJob();
		} else if ( action.equals(Intent.ACTION_TIME_CHANGED) ) {
			Log.i(getLogTag(), "Received time changed broadcast");
			checkScheduledJob();
		} else {
			// Keeps the previous level when the intent has no level extra, as for power connect
			// and disconnect.
			sCurLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,
					sCurLevel);
			// Only intents carrying the plugged extra change the charging flag; others keep the
			// last known value.
			if ( intent.hasExtra(BatteryManager.EXTRA_PLUGGED) ) {
				sIsCharging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
			}
			// Plugging in re-runs the check because weekly and monthly jobs near their due time
			// run only while charging.
			if ( action.equals(Intent.ACTION_POWER_CONNECTED) ) {
				checkScheduledJob();
			}
		}
	}

	/**
	 * Check if scheduled job should be done, if so schedule a run
	 */
	public void checkScheduledJob() {
		long freqMs = getScheduleFrequencyInMS();
		if (freqMs == 0) {
			// feature has ben turned off, no alarm should be set. 
			setAlarm(0);
			return;
		}
		long lastRun = getLastScheduledRunTime();
		long mayRun = lastRun + freqMs;
		long curTime = new Date().getTime();
		boolean runNow = false;
		
		// Installs with no recorded run, or whose initial run has neither finished nor started,
		// take the first-time branch below.
		if (lastRun > 0 && (getInitRunFinished() || initRunning)) {
			// job was done before
			if (getScheduleFrequency(mCtx) == FREQ_DAILY) {
				// The second test catches a clock set back more than a day before the last run,
				// which would otherwise hold the job until the clock caught up.
				runNow = curTime >= mayRun || curTime < lastRun - 86400000;
				
				if (runNow && isInPowerSaving()) {
					runNow = false;
				}
			}
			// within -1 day to +3 days of the scheduled time, run only while charging
			else if (curTime >= mayRun - 24 * 60 * 60 * 1000 && curTime <= mayRun + 24 * 60 * 60 * 1000 * 3) {
				// For a weekly job last run on day 0, mayRun is day 7: from day 6 to day 10 it
				// runs only while charging, and after day 10 the next branch runs it whenever
				// power saving is off.
				runNow = isCharging();
				if (runNow) {
					Log.i(getLogTag(), "Around schedule (-1 ~ +3) time, and battery is charging, do scheduled job");
				}
			} else if (!(curTime >= lastRun - 24 * 60 * 60 * 1000 && curTime < mayRun + 24 * 60 * 60 * 1000 * 3) && !isInPowerSaving()) {
				// job was delayed
				runNow = true;
				Log.i(getLogTag(), "Schedule job was delayed 3 days, do scheduled job");
			}
		} else {
			// this is the very first time we run
			runNow = false;
			
			// Each pass through this branch stores the current time as the last run, so later
			// checks measure the interval from here.
			setLastScheduledRunTime(curTime);
			boolean noFile = checkPrecondition(mayRun);
			if (noFile) {
				Log.i(getLogTag(),
						"First time of App run, run job " + getFirstRunDelayDuration() / 60000.0 + " minutes later.");
				
				// run the initial job after the first run delay
				new Thread() {
					@Override
					public void run() {
						try {
							// Setting initRunning lets checks made during the delay take the
							// regular branch instead of starting another initial run.
							initRunning = true;
							sleep(getFirstRunDelayDuration());
							initRun();
							setInitRunFinished(true);
							initRunning = false;
						} catch (InterruptedException e) {
						}
					}
				}.start();
			}
		}

	    // A false precondition blocks runJob even when the timing rules allow a run.
	    boolean eligible = checkPrecondition(mayRun);
		if (runNow && eligible) {
			// save the time
			runJob();
			// The next due time moves a full interval past this run, and marking the initial run
			// done keeps the first-time branch from being taken again.
			setLastScheduledRunTime(curTime);
			mayRun = curTime + freqMs;
			setInitRunFinished(true);
		} else {
			if (curTime >= mayRun) {
				// Moves an overdue time to its next daily recurrence after now, keeping its time
				// of day: mayRun 10:00 and now 15:00 two days later is 53 hours, 53 mod 24 is 5,
				// and 15:00 plus 24 hours minus 5 gives 10:00 the next day.
				long newScheduled = curTime + 24 * 60 * 60 * 1000 - (curTime - mayRun) % (24 * 60 * 60 * 1000);
				long lastLogTime = getLastPostponeLogTime();
				// The postpone entry is written once per due time and only after a recorded run;
				// the due time is remembered even when the precondition fails and nothing is
				// printed.
				if (lastLogTime != mayRun && lastRun > 0) {
					if (eligible) {
						printPostponeActivityLog();
					}
					setLastPostponeLogTime(mayRun);
				}
				mayRun = newScheduled;
			}
		}

		if (getScheduleFrequency(mCtx) != FREQ_DAILY) {
			// For a weekly job due on day 7 and checked on day 3, the alarm fires on day 6, when
			// the charging window opens; if that moment is already past, the due time itself is
			// used.
			long aheadOf = mayRun - (1000 * 60 * 60 * 24);
			if (aheadOf > curTime) {
				// set alarm to be 1 day ahead of current scheduled run time
				mayRun = aheadOf;
			}
		}
		setAlarm(mayRun);
	}

	protected void setAlarm(long timeMS) {
		// Skipping an unchanged time avoids re-registering the same alarm on every broadcast.
		if (getScheduledTime() == timeMS)
			return;

		setScheduledTime(timeMS);
		Intent intent = null;
		intent = new Intent(mCtx, getAlarmClass());
		// The intent names only the alarm class and has no action, which is how onReceive
		// recognizes an alarm. With request code and flags 0, the same PendingIntent is matched
		// each time, so set replaces the earlier alarm and cancel removes it.
		PendingIntent sender = PendingIntent.getBroadcast(mCtx, 0, intent, 0);

		AlarmManager am = (AlarmManager) mCtx
				.getSystemService(Context.ALARM_SERVICE);
		if (timeMS == 0) {
			am.cancel(sender);
			Log.i(getLogTag(), "Cancel alarm");
		} else {
			// RTC fires on wall-clock time but does not wake a sleeping device, so delivery may
			// wait until the device wakes.
			am.set(AlarmManager.RTC, timeMS, sender);
			Date d = new Date(timeMS);
			Log.i(getLogTag(), "Reset alarm to date:" + d.toLocaleString());
		}
	}

	protected void setInitRunFinished(boolean initRunFinished) {
		SharedPreferences preferences = mCtx.getSharedPreferences(
				getPreferencesName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("initRunFinished", initRunFinished);
		// commit writes synchronously, so the flag is stored before the next check reads it.
		editor.commit();
	}
	
	protected void setLastPostponeLogTime(long timeMS) {
		SharedPreferences preferences = mCtx.getSharedPreferences(
				getPreferencesName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("last_postpone_log_time", timeMS);
		editor.commit();
	}

	protected void setLastScheduledRunTime(long timeMS) {
		SharedPreferences preferences = mCtx.getSharedPreferences(
				getPreferencesName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("last_scheduled_time", timeMS);
		editor.commit();
	}

	/**
	 * Store the schedule frequency given as a number of days (FREQ_*); other
	 * values only update the enabled flag.
	 * 
	 * @param days
	 */
	public void setScheduleFrequency(Context ctx, int days) {
		SharedPreferences preferences = ctx.getSharedPreferences(
				getPreferencesName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		// Turning the schedule off leaves the stored index alone, and getScheduleFrequency ignores
		// that index while the flag is false.
		editor.putBoolean(getPfFrequencyEnableName(), days != FREQ_OFF);

		switch (days) {
		case FREQ_DAILY:
			editor.putInt(getPfFrequencyName(), 0);
			break;
		case FREQ_WEEKLY:
			editor.putInt(getPfFrequencyName(), 1);
			break;
		case FREQ_MONTHLY:
			editor.putInt(getPfFrequencyName(), 2);
			break;
		}
		editor.commit();
	}
}
