/*
 * Keeps the last known SPOC revision for each entity and channel pair in private shared
 * preferences. Both methods build the same key from a fixed prefix, the entity id and the channel,
 * so they read and write the same entry.
 */
package com.lanretro.spoc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * An internal helper class that stores SPOC revisions in shared preferences.
 *
 */
class RevisionStore {

	private static String revisionKey(String entityId, int channel) {
		return "SPOC_REVERSION_NUMBER" + ":" + entityId + ":" + channel;
	}

	public static synchronized int getStoredRevision(String entityId, int channel, Context context) {
		if (context == null) {
			return 0;
		}
		SharedPreferences settings = context.getSharedPreferences("Spoc_share_perference_name",
				Context.MODE_PRIVATE);

		// A missing entry reads as -1 and is returned as 0, as is any call with a null context, so
		// a pair never stored looks the same as one stored at 0.
		long value = settings.getLong(revisionKey(entityId, channel), -1L);
		if (value == -1) {
			value = 0;
		}
		Log.d("SpocRevisionHelper", "Old Spoc Revision -- " + entityId + ":" + channel + ":" + value);

		return (int) value;
	}

	public synchronized static void storeRevision(String entityId, int channel, int revision, Context context) {
		if (context == null) {
			return;
		}
		Log.d("SpocRevisionHelper", "New Spoc Revision -- " + entityId + ":" + channel + ":" + revision);
		SharedPreferences settings = context.getSharedPreferences("Spoc_share_perference_name",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(revisionKey(entityId, channel), revision);
		editor.apply();
	}

}
