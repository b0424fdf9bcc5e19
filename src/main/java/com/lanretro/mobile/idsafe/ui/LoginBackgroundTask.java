/*
 * Runs one login add, update, favorite update or delete against the vault manager on a background
 * thread and hands the result to a CRUD listener on the main thread. The caller passes the
 * operation code at index 0 and positional values after it. setParameters copies those values into
 * fields, doInBackground calls the matching vault method, and onPostExecute dispatches on the code
 * and then notifies vault change observers for logins. A null result marks an InvalidKeyException
 * and is reported through onItemCRUDError instead.
 */
package com.lanretro.mobile.idsafe.ui;

import android.os.AsyncTask;

import com.lanretro.helper.VaultsLoader;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.mobile.idsafe.idsc.VaultChangeMonitor;
import com.lanretro.mobile.idsafe.ui.tasks.VaultItemCRUDListener;
import com.lanretro.vault.VaultManager;
import com.lanretro.vault.data.IdscObject;

import java.security.InvalidKeyException;

public class LoginBackgroundTask extends AsyncTask<Object, Void, Object> {

    public static final int MARK_EXECUTE_UPDATE_LOGIN = 1;
    public static final int MARK_EXECUTE_DELETE_LOGIN = 2;
    public static final int MARK_EXECURE_ADD_LOGIN = 3;
    /**
     * Codes 1 and 4 are parsed and executed the same way: both call updateLogin and report through
     * onUpdateItemResult.
     */
    public static final int MARK_EXECUTE_UPDATE_FAVORITE_LOGIN = 4;


    private VaultManager vaultManager;
    private String loginId;
    private SecureString firstSecret;
    private SecureString secondSecret;
    private SecureString thirdSecret;
    private SecureString fourthSecret;
    private Boolean firstFlag;
    private Integer operationType;
    private Boolean secondFlag;
    private Boolean thirdFlag;
    private Boolean fourthFlag;
    private SecureString fifthSecret;
    private VaultItemCRUDListener listener;

    public LoginBackgroundTask(VaultItemCRUDListener listener) {
        this.listener = listener;
    }

    /**
     * Layout for add: params[1] to params[9] fill slots 1 to 9. For both update codes, params[1]
     * is the login id and params[2] to params[10] fill the slots. Slots 5 to 8 are Boolean; the
     * rest are SecureString.
     */
    private void setParameters(Object... params) {
        int loopStart = 1;
        // Updates carry the login id at index 1, shifting the field values by one
        int offset = 0;
        int operation = (int) params[0];
        switch (operation) {
            case MARK_EXECUTE_UPDATE_LOGIN:
                offset = 1;
                this.loginId = (String) params[1];
                break;
            // Delete needs only the id and skips the value loop.
            case MARK_EXECUTE_DELETE_LOGIN:
                this.loginId = (String) params[1];
                return;
            // This is the last case, so no break is needed; it sets the same offset as the plain
            // update.
            case MARK_EXECUTE_UPDATE_FAVORITE_LOGIN:
                this.loginId = (String) params[1];
                offset = 1;
        }

        // For example, an update with 11 entries runs i from 1 to 9 and reads params[2] to
        // params[10]. Missing trailing slots stay null, and any beyond 9 are ignored.
        for (int i = loopStart; i < params.length - offset; i++) {
            switch (i) {
                case 1:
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
                    this.firstFlag = (params[i + offset] != null) ? (Boolean) params[i + offset] : null;
                    break;
                case 6:
                    this.secondFlag = (params[i + offset] != null) ? (Boolean) params[i + offset] : null;
                    break;
                case 7:
                    this.thirdFlag = (params[i + offset] != null) ? (Boolean) params[i + offset] : null;
                    break;
                case 8:
                    this.fourthFlag = (params[i + offset] != null) ? (Boolean) params[i + offset] : null;
                    break;
                case 9:
                    this.fifthSecret = (params[i + offset] != null) ? (SecureString) params[i + offset] : null;
                    break;
            }
        }

    }

    @Override
    protected Object doInBackground(Object... paramsObjArray) {
        try {
            vaultManager = VaultManager.Companion.getInstance();
            this.operationType = (Integer) paramsObjArray[0];
            this.setParameters(paramsObjArray);

            if (operationType != null) {
                switch (operationType) {

                    case MARK_EXECUTE_UPDATE_FAVORITE_LOGIN:
                        // Flags are passed as firstFlag, fourthFlag, secondFlag, thirdFlag rather
                        // than in slot order, and the argument after thirdFlag is always null.
                        return vaultManager.updateLogin(this.loginId, this.firstSecret,
                                this.secondSecret, this.thirdSecret, this.fourthSecret, this.firstFlag, this.fourthFlag, this.secondFlag, this.thirdFlag, null, this.fifthSecret);

                    case MARK_EXECUTE_UPDATE_LOGIN:
                        return vaultManager.updateLogin(this.loginId, this.firstSecret,
                                this.secondSecret, this.thirdSecret, this.fourthSecret, this.firstFlag, this.fourthFlag, this.secondFlag, this.thirdFlag, null, this.fifthSecret);

                    case MARK_EXECUTE_DELETE_LOGIN:
                        return vaultManager.deleteLogin(this.loginId);

                    case MARK_EXECURE_ADD_LOGIN:
                        return vaultManager.addLoginWithResponse(this.firstSecret,
                                this.secondSecret, this.thirdSecret, this.fourthSecret, this.firstFlag, this.fourthFlag, this.secondFlag, this.thirdFlag, null, this.fifthSecret);

                }
            }
        } catch (InvalidKeyException keyException) {
            // An InvalidKeyException becomes null so onPostExecute can tell it apart from other
            // failures, which return false.
            return null;
        } catch (Exception e) {
            return false;
        }
        // Reached for an unrecognised operation code. onPostExecute then calls no listener method
        // but still notifies observers.
        return false;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (listener != null) {
            // A null result goes to onItemCRUDError before the code is checked, and no change
            // notification is sent.
            if (result == null) {
                listener.onItemCRUDError();
            } else if (operationType != null) {
                switch (operationType) {

                    case MARK_EXECUTE_UPDATE_FAVORITE_LOGIN:
                        listener.onUpdateItemResult((Boolean) result);
                        break;
                    case MARK_EXECUTE_UPDATE_LOGIN:
                        listener.onUpdateItemResult((Boolean) result);
                        break;
                    case MARK_EXECUTE_DELETE_LOGIN:
                        listener.onDeleteItemResult((Boolean) result);
                        break;
                    case MARK_EXECURE_ADD_LOGIN:
                        // An add that did not yield an IdscObject, such as the false returned
                        // after a caught exception, is also reported as an error.
                        if (result instanceof IdscObject) {
                            listener.onAddItemResult((IdscObject) result);
                        } else {
                            listener.onItemCRUDError();
                        }
                        break;

                }

                VaultChangeMonitor.INSTANCE.notifyVaultChangeObservers(null, VaultsLoader.VaultDataType.LOGINS);
            }
        }
    }

    /**
     * Leaves the listener null, so a task built this way reports nothing and sends no change
     * notification.
     */
    public LoginBackgroundTask() {
    }
}
