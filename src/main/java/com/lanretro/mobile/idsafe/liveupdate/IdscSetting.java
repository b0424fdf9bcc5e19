/*
 * Reads Idsc tuning values from the "Idsc" shared preferences and applies them, using the
 * SettingVaule defaults for any missing key. The socket read timeout and retry delay go to static
 * IdscProperties setters. The login-attempt, vault-sync and service-ticket limits are set on the
 * IdscClient from the factory, each paired with the same time span. Each applied value is logged.
 */
package com.lanretro.mobile.idsafe.liveupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanretro.idsc.IdscClient;
import com.lanretro.idsc.IdscClientFactory;
import com.lanretro.idsc.IdscProperties;

/**
 *
 * update Idsc settings.
 *
 */
public class IdscSetting {
	public static void updateSettings(Context context) {
		IdscClient mIdscClient =
				IdscClientFactory.getIdscClient(context);
		SharedPreferences sharedPreferences = context.getSharedPreferences("Idsc",
				context.MODE_PRIVATE);
		int val = sharedPreferences.getInt("spoc_timeout",
				SettingVaule.spocTimeout);
		IdscProperties.setSpocSocketReadTimeout(val);
		Log.i("ScdSettings", "set spoc_timeout="+val);

		val = sharedPreferences.getInt("spoc_retry_interval",
				SettingVaule.spocRetryInterval);
		IdscProperties.setSpocRetryDelay(val);
		Log.i("ScdSettings", "set spoc_retry_interval="+val);

		val = sharedPreferences.getInt("max_oxygen_login_attempt",
				SettingVaule.maxOxygenLoginAttempt);
		// 1000*60*60 is 3,600,000 ms, one hour. It is passed with the attempt limit and reused for
		// the next two thresholds.
		mIdscClient.setLoginThreshold(1000*60*60, val);
		Log.i("ScdSettings", "set max_oxygen_login_attempt="+val);

		val = sharedPreferences.getInt("max_vault_data_sync_times",
				SettingVaule.maxVaultDataSyncTimes);
		mIdscClient.setVaultSyncThreshold(1000*60*60, val);
		Log.i("ScdSettings", "set max_vault_data_sync_times="+val);

		val = sharedPreferences.getInt("max_sso_get_st_call",
				SettingVaule.maxSsoGetStCall);
		mIdscClient.setRetrieveSTThreshold(1000*60*60, val);
		Log.i("ScdSettings", "set max_sso_get_st_call="+val);
	}
}
