/*
 * Activity that asks the user to grant the draw-over-other-apps permission. If the permission is
 * already granted, onCreate finishes at once. Otherwise it opens the system overlay settings for
 * this package, starts a one-second poller on the main looper and launches a guide. Each poll
 * checks the permission; once it is granted, the poll shows the back-to-app guide and stops
 * rescheduling. Returning from settings records a telemetry event if the permission was granted
 * and then finishes. onDestroy removes any pending poll.
 */
package com.lanretro.mobile.idsafe.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.pritario.telemetry.ServiceType;
import com.pritario.telemetry.Telemetry;

public class EnableDrawOverApps extends Activity {
    public static final String TAG = "EnableDrawOverApps";
    /**
     * Request code that onActivityResult matches to recognise the return from the overlay settings
     * screen.
     */
    public static final int REQUEST_CODE = 65531;
    
    private final Handler handler = new Handler(Looper.getMainLooper()); 
    
    // Polls every second until the overlay permission is granted.
    private final Runnable permissionPoller = new Runnable() {
        
        @Override
        public void run() {
            if (!isOverlayGranted(EnableDrawOverApps.this)) {
                // Reschedules itself only while the permission is missing. Once it is granted,
                // checkAndShowGuide has already shown the guide and the loop ends.
                getHandler(EnableDrawOverApps.this).postDelayed(this, 1000L);
            }
            
        }
        
    };
    
    private boolean checkAndShowGuide() {
        if (Settings.canDrawOverlays(this)) {
            GuidedPermissionRequest.INSTANCE.checkAndShowBackToAppGuide(this,
                    GuidedPermissionRequest.PermissionGuide.DRAW_OVER_APPS);
            return true;
        }
        return false;
    }

    private void requestOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
                
                // The first poll runs one second after the settings screen is opened.
                handler.postDelayed(permissionPoller, 1000);
                
                GuidedPermissionRequest.INSTANCE.launchGuide(this,
                        GuidedPermissionRequest.PermissionGuide.DRAW_OVER_APPS);
            } catch (Exception e){
                // A failure to open settings or launch the guide is only logged, and the activity
                // stays open.
                Log.i(TAG, "Error :" + e.getMessage());
            }
        } else {
            this.finish();
        }
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (Settings.canDrawOverlays(this)) {
                Telemetry.INSTANCE.track(ServiceType.MixPanel, "Display Overlay Permission Enabled", null, true);
            }
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "enter onCreate");
        super.onCreate(savedInstanceState);
        requestOverlayPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending callback stops the poller from running against a destroyed
        // activity.
        handler.removeCallbacks(permissionPoller);
    }
    
    
    static boolean isOverlayGranted(EnableDrawOverApps enableDrawOverApps) {
        return enableDrawOverApps.checkAndShowGuide();
    }

    static Handler getHandler(EnableDrawOverApps enableDrawOverApps) {
        return enableDrawOverApps.handler;
    }


}
