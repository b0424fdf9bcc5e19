/*
 * Handles camera requests from JavaScript through two React Native callbacks.
 * checkCameraPermission either continues at once or asks for the permission; the answer returns
 * through onRequestPermissionsResult. Both paths meet in onPermissionGranted, which answers true
 * or starts a scan. The scan's outcome returns through onActivityResult. The host must forward
 * both results, and each one is filtered by its own request code.
 */
package com.lanretro.mobile.idsafe.qrcodescan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Callback;

/**
 * Answers the JavaScript's camera requests: checks (and asks for) the camera permission, and scans
 * a QR code with the device's scanner app (the SCAN intent), answering with its text. The host
 * activity hands on its permission and activity results (request code 302 for the scan).
 */
public class QrCodeHelper {

    /**
     * The two request codes tell this helper's results apart from others the host activity
     * receives.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 301;
    private static final int REQUEST_SCAN = 302;
    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";

    private final Callback success;
    private final Callback error;
    private final Activity activity;
    /**
     * Remembered across the asynchronous permission request, so the granted path knows whether to
     * scan.
     */
    private boolean scanAfterPermission;

    public QrCodeHelper(Callback success, Callback error, Activity activity) {
        this.success = success;
        this.error = error;
        this.activity = activity;
    }

    /**
     * With the permission granted, scans (startScan) or answers true; otherwise asks for it first.
     */
    public void checkCameraPermission(boolean startScan) {
        scanAfterPermission = startScan;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        } else {
            // The answer comes back through onRequestPermissionsResult with request code 301.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty grantResults array, from an interrupted request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        } else if (error != null) {
            error.invoke("cameraPermissionDenied");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SCAN) {
            return;
        }
        // Data can be null when the scanner is cancelled.
        String text = data != null ? data.getStringExtra(EXTRA_SCAN_RESULT) : null;
        // RESULT_OK without any text is also reported as scanCancelled.
        if (resultCode == Activity.RESULT_OK && text != null) {
            if (success != null) {
                success.invoke(text);
            }
        } else if (error != null) {
            error.invoke("scanCancelled");
        }
    }

    private void onPermissionGranted() {
        // A check-only call answers true and stops.
        if (!scanAfterPermission) {
            if (success != null) {
                success.invoke(true);
            }
            return;
        }
        Intent scanIntent = new Intent(ACTION_SCAN).putExtra("SCAN_MODE", "QR_CODE_MODE");
        // No app handles the SCAN action, and starting it would throw ActivityNotFoundException,
        // so the error callback answers instead.
        if (scanIntent.resolveActivity(activity.getPackageManager()) == null) {
            if (error != null) {
                error.invoke("noScanner");
            }
            return;
        }
        // The scanner's answer comes back through onActivityResult with request code 302.
        activity.startActivityForResult(scanIntent, REQUEST_SCAN);
    }
}
