/*
 * Declares an Activity subclass that adds nothing to the Android base class.
 */
package com.lanretro.mobile.idsafe.fcm;

import android.app.Activity;

public class RemoteUnlockRequestActivity extends Activity {
}
