/*
 * Creates the vault from a password and hint on a background thread and reports success or failure
 * with any caught exception. The result goes to the fragment when one is set and attached,
 * otherwise to the ISeamlessVaultCreation listener given at construction. Cancelling only
 * dismisses the fragment's progress dialog.
 */
package com.lanretro.mobile.idsafe.ui.tasks;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.lanretro.helper.IDSCManager;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.mobile.idsafe.seamlessvaultcreation.ISeamlessVaultCreation;
import com.lanretro.mobile.idsafe.ui.BaseFragment;

public class CreateVaultTask extends AsyncTask<SecureString, Void, Boolean> {

    private BaseFragment fragment;
    private ISeamlessVaultCreation listener;
    private SecureString vaultPassword;
    private String passwordHint = "";
    private Exception exception = null;

    public CreateVaultTask(ISeamlessVaultCreation listener){
        this.listener  = listener;
    }

    private void dismissProgress(){
        Fragment hostFragment = this.fragment;
        // isAdded prevents calling into a fragment that has been detached from its activity.
        if(hostFragment != null && hostFragment.isAdded()){
            fragment.dismissProgressDlg();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissProgress();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(SecureString... params) {
        // A null array returns false with no exception recorded.
        if(params == null) {
            return false;
        }

        try{
            // Expects params[0] as the password and params[1] as the hint. A missing or null hint
            // throws, and that exception is caught and reported with false.
            vaultPassword= params[0];
            passwordHint = params[1].toString();
            return IDSCManager.getInstance().createVault(vaultPassword, passwordHint);
        }
        catch(Exception ex){
            exception = ex;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        Fragment hostFragment = this.fragment;
        // The fragment route takes priority. The listener gets the result only when no attached
        // fragment is present.
        if(hostFragment != null && hostFragment.isAdded()){
            dismissProgress();
            fragment.updateCreateVaultResult(result, exception);
        }
        else if(listener != null){
            listener.updateCreateVaultResult(result, exception);
        }
    }
}
