/*
 * Callback through which a task reports its result and obtains its host Activity.
 */
package com.lanretro.mobile.idsafe.ui.seamlesssignin;

import android.app.Activity;

public interface IBaseNAExistTask {

    void sendResponseCode(boolean isSetUpSupported, Exception e, int responseCode);


    Activity getActivity();

}
