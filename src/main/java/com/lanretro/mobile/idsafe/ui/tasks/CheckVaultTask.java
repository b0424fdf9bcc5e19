/*
 * Asks IDSCManager in the background whether the online vault is empty and hands the answer to
 * whichever caller constructed the task. Each constructor sets only one receiver, and notifyResult
 * checks the listener before the activity. A profiling span named VaultCheck starts before the
 * work and ends when the result is delivered.
 */
package com.lanretro.mobile.idsafe.ui.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.lanretro.helper.IDSCManager;
import com.lanretro.mobile.idsafe.cloudconnect.CloudConnectActivity;
import com.lanretro.mobile.idsafe.seamlessvaultcreation.ISeamlessVaultCreation;
import com.lanretro.mobile.safebrowser.util.PerfProfiler;

public class CheckVaultTask extends AsyncTask<Void, Void, Boolean>{

    private ISeamlessVaultCreation listener;
    private Exception exception = null;
    private CloudConnectActivity activity;

    public CheckVaultTask(ISeamlessVaultCreation listener){
        this.listener  = listener;
    }

    public CheckVaultTask(CloudConnectActivity activity){
        this.activity = activity;
    }

    /**
     * If neither receiver is set, the result is dropped.
     */
    private void notifyResult(Boolean result){
        if(listener != null){
            listener.updateCheckVaultResult(result, exception);
        }
        else if(activity != null){
            activity.updateCheckVaultResult(result, new Exception());
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.v("CheckVaultTask", "cancel async check online vault task.");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PerfProfiler.getProfiler().startProfile("VaultCheck");
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // A null here is never delivered. A cancelled AsyncTask gets onCancelled instead of
            // onPostExecute, so notifyResult does not see it.
            if (isCancelled()) {
                return null;
            }
            return IDSCManager.getInstance().isOnlineVaultEmpty();
        } catch (Exception e) {
            // A failure is reported as false with the exception kept, so the listener can tell it
            // apart from a real "not empty" answer, which has a null exception.
            exception = e;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        PerfProfiler.getProfiler().endProfile("VaultCheck");
        notifyResult(result);
    }
}
