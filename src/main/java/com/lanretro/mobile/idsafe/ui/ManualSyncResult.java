/*
 * Lets a component show a notification window for a given request code.
 */
package com.lanretro.mobile.idsafe.ui;

public interface ManualSyncResult
{
    public void showNotificationWindow(int requestCode);

}
