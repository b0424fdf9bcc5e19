/*
 * Package-private defaults that IdscSetting reads when a preference is absent; for example,
 * spocTimeout is 600,000 and maxVaultDataSyncTimes is 720.
 */
package com.lanretro.mobile.idsafe.liveupdate;

/**
 *
 * default values for the Idsc settings.
 *
 */
public class SettingVaule {
	static int maxOxygenLoginAttempt = Integer.MAX_VALUE;
	static int spocTimeout = 10*60*1000;
	static int spocRetryInterval = 5*1000;
	static int maxVaultDataSyncTimes = 12*60;
	static int maxSsoGetStCall = 100;
}
