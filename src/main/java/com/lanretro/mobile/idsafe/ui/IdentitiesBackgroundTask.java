/*
 * Runs one identity add, update or delete against the vault manager on a background thread and
 * reports the outcome to a CRUD listener on the main thread. The caller passes an operation code
 * at index 0 followed by positional values. setParameters copies those values into fields,
 * doInBackground picks the vault call by the same code, and onPostExecute routes the result to the
 * matching listener callback and then notifies vault change observers. Values live in instance
 * fields, and an AsyncTask can only be executed once, so each instance serves a single operation.
 */
package com.lanretro.mobile.idsafe.ui;

import android.os.AsyncTask;

import com.lanretro.helper.VaultsLoader;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.mobile.idsafe.idsc.VaultChangeMonitor;
import com.lanretro.mobile.idsafe.ui.tasks.VaultItemCRUDListener;
import com.lanretro.vault.VaultManager;
import com.lanretro.vault.data.IdscObject;

import io.sentry.android.core.SentryLogcatAdapter;

public class IdentitiesBackgroundTask extends AsyncTask<Object, Void, Object> {
    private static final String TAG = "IdentitiesBackgroundTask";

    /**
     * Operation codes expected at params[0]. The same value drives parsing, the vault call and the
     * choice of listener callback.
     */
    public static final int MARK_EXECUTE_UPDATE = 1;
    public static final int MARK_EXECUTE_DELETE = 2;
    public static final int MARK_EXECUTE_ADD = 3;

    /**
     * Fetched from the singleton at the start of each run rather than at construction.
     */
    private VaultManager vaultManager;
    private String identityId;
    private String secondaryId;
    private SecureString firstSecret;
    private SecureString secondSecret;
    private SecureString thirdSecret;
    private SecureString fourthSecret;
    private SecureString fifthSecret;
    private SecureString sixthSecret;
    private SecureString seventhSecret;
    private SecureString eighthSecret;
    private SecureString ninthSecret;
    private Boolean firstFlag;
    private Boolean secondFlag;
    private SecureString tenthSecret;
    private SecureString eleventhSecret;
    private SecureString twelfthSecret;
    private SecureString thirteenthSecret;
    private SecureString fourteenthSecret;
    /**
     * Set from params[0] in doInBackground and read again in onPostExecute to choose the callback.
     * When params[0] is null it stays null, and no callback fires.
     */
    private Integer operationType;
    private SecureString sixteenthSecret;
    private SecureString seventeenthSecret;
    private SecureString eighteenthSecret;
    private SecureString nineteenthSecret;
    private SecureString twentiethSecret;
    private SecureString twentyFirstSecret;
    private SecureString firstSecureA;
    private SecureString secureB;
    private SecureString secureC;
    private SecureString secureD;
    private SecureString secureE;
    private SecureString secureF;
    private SecureString secureG;
    private SecureString secureH;
    private SecureString secureI;
    private Boolean thirdFlag;
    private SecureString secureJ;
    private SecureString secureK;
    /**
     * May be null, in which case results are dropped and observers are not notified.
     */
    private VaultItemCRUDListener listener;

    public IdentitiesBackgroundTask(VaultItemCRUDListener listener){
            this.listener = listener;
    }

    /**
     * Positional layout: index 0 is the code. For add, params[1] onward fill slots 1 to 34. For
     * update, params[1] is the id and params[2] onward fill the same slots. Slot numbers do not
     * follow field names: slot 22 fills fourteenthSecret, slots 16 to 21 fill sixteenth to
     * twenty-first, and slots 23 to 31 fill firstSecureA, secureC, secureD, secureE, secureF,
     * secureH, secureI, secureG and secureB.
     */
    private void setParameters(Object... params) {
        int loopStart = 1;
        // An update carries the identity id at index 1, shifting the field values by one
        int offset = 0;
        // Unboxing throws if params[0] is null or not an Integer. doInBackground catches that and
        // returns false.
        int operation = (int) params[0];
        switch (operation) {
            case MARK_EXECUTE_UPDATE:
                offset = 1;
                this.identityId = (String) params[1];
                break;
            // A delete needs at least three entries because params[2] is read unconditionally. A
            // shorter array throws, and the task reports false to onDeleteItemResult.
            case MARK_EXECUTE_DELETE:
                this.identityId = (String) params[1];
                this.secondaryId = (params[2] != null) ? (String) params[2] : null;
                return;
        }
        // Subtracting the offset keeps i + offset inside the array. For example, an update with 36
        // entries runs i from 1 to 34 and reads params[2] to params[35]. Shorter arrays leave
        // later slots null, and entries past slot 34 are ignored.
        for (int i = loopStart; i < params.length - offset; i++) {
            switch (i) {
                case 1:
                    // Each slot is cast to its declared type. A value of the wrong type throws
                    // ClassCastException, which doInBackground turns into false.
                    this.firstSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 2:
                    this.secondSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 3:
                    this.thirdSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 4:
                    this.fourthSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 5:
                    this.fifthSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 6:
                    this.sixthSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 7:
                    this.seventhSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 8:
                    this.eighthSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 9:
                    this.ninthSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 10:
                    // Slots 10, 11 and 32 are the only Boolean slots; all others expect
                    // SecureString.
                    this.firstFlag = (params[i + offset] != null) ? (Boolean) params[i + offset] : null;
                    break;
                case 11:
                    this.secondFlag = (params[i + offset] != null) ? (Boolean) params[i + offset] : null;
                    break;
                case 12:
                    this.tenthSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 13:
                    this.eleventhSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 14:
                    this.twelfthSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 15:
                    this.thirteenthSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 16:
                    this.sixteenthSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 17:
                    this.seventeenthSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 18:
                    this.eighteenthSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 19:
                    this.nineteenthSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 20:
                    this.twentiethSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 21:
                    this.twentyFirstSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 22:
                    this.fourteenthSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 23:
                    this.firstSecureA = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 24:
                    this.secureC = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 25:
                    this.secureD = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 26:
                    this.secureE = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 27:
                    this.secureF = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 28:
                    this.secureH = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 29:
                    this.secureI = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 30:
                    this.secureG = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 31:
                    this.secureB = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 32:
                    this.thirdFlag = (params[i + offset] != null) ? (Boolean) params[i + offset] : null;
                    break;
                case 33:
                    this.secureJ = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
                case 34:
                    this.secureK = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;

            }
        }
    }


    @Override
    protected Object doInBackground(Object... params) {
        try {
            // The whole run, including parameter parsing, sits inside the try, so any exception
            // becomes a false result.
            vaultManager= VaultManager.Companion.getInstance();
            operationType = (Integer) params[0];
            setParameters(params);

            if (operationType != null) {
                switch (operationType) {
                    case MARK_EXECUTE_UPDATE:
                        // The vault call takes the fields in its own order, which differs from the
                        // slot order: secureB to secureF come right after sixthSecret, and
                        // secureG, secureH and secureI follow firstSecureA. Whatever this returns
                        // is cast to Boolean in onPostExecute.
                        return vaultManager.updateIdentity(identityId, firstSecret, secondSecret, thirdSecret, fourthSecret, fifthSecret, sixthSecret,
                                secureB, secureC, secureD, secureE,secureF,seventhSecret, eighthSecret, ninthSecret, firstFlag, secondFlag, tenthSecret,
                                eleventhSecret, twelfthSecret, thirteenthSecret, sixteenthSecret, seventeenthSecret, eighteenthSecret, nineteenthSecret,
                                twentiethSecret, twentyFirstSecret, fourteenthSecret, firstSecureA, secureG, secureH, secureI, thirdFlag, secureJ, secureK);

                    case MARK_EXECUTE_DELETE:
                        // The secondary id comes first here, then the identity id, the reverse of
                        // their positions in params.
                        return vaultManager.deleteIdentity(secondaryId, identityId);

                    case MARK_EXECUTE_ADD:
                        // Add uses the same field order as update minus the id. onPostExecute
                        // passes the result on only if it is an IdscObject.
                        return vaultManager.addIdentityWithResponse(firstSecret, secondSecret, thirdSecret, fourthSecret, fifthSecret, sixthSecret,
                                secureB, secureC, secureD, secureE,secureF,seventhSecret, eighthSecret, ninthSecret, firstFlag, secondFlag, tenthSecret,
                                eleventhSecret, twelfthSecret, thirteenthSecret, sixteenthSecret, seventeenthSecret, eighteenthSecret, nineteenthSecret,
                                twentiethSecret, twentyFirstSecret, fourteenthSecret, firstSecureA, secureG, secureH, secureI, thirdFlag, secureJ, secureK);
                }
            }
            // Reached only for an unrecognised non-null operation code. That leads to no listener
            // callback, but observers are still notified.
            return false;
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "IdentitiesBackgroundTask.doInBackground - failed to update changes to server: " + e.getMessage(), e);
            // Failure always returns Boolean false, even for an add; onPostExecute then passes
            // null to onAddItemResult for that case.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Both an operation code and a listener are required. Without either, there is neither a
        // callback nor the change notification.
        if (operationType != null && listener != null) {
                switch (operationType) {
                    case MARK_EXECUTE_UPDATE:
                            // Update and delete depend on the vault call returning a Boolean,
                            // since the result is cast here on the main thread.
                            listener.onUpdateItemResult((Boolean) result);
                            break;
                    case MARK_EXECUTE_DELETE:
                            listener.onDeleteItemResult((Boolean) result);
                            break;
                    case MARK_EXECUTE_ADD:
                            listener.onAddItemResult(result instanceof IdscObject ? (IdscObject) result : null);
                            break;
                }
                // Observers are notified after the callback for every outcome, including failures
                // and unrecognised codes.
                VaultChangeMonitor.INSTANCE.notifyVaultChangeObservers(null, VaultsLoader.VaultDataType.ADDRESSES);
        }
    }
}
