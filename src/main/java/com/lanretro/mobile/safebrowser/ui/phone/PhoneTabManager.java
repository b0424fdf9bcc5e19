/*
 * Phone tab manager whose only specializations are a cap of 8 pages and a factory that stores a
 * new instance in the inherited static sInstance, replacing the previous one each time
 * initTabManager runs.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import androidx.fragment.app.FragmentActivity;

import com.lanretro.mobile.safebrowser.ui.BaseTabManager;

public class PhoneTabManager extends BaseTabManager {

    private PhoneTabManager(FragmentActivity hostActivity, int containerId, Class<?> defaultTabClass) {
        super(hostActivity, containerId, defaultTabClass);
    }

    public static void initTabManager(FragmentActivity hostActivity, int containerId, Class<?> defaultTabClass) {
        sInstance = new PhoneTabManager(hostActivity, containerId, defaultTabClass);
    }

    @Override
    public int getMaxPageCount() {
        return 8;
    }
}
