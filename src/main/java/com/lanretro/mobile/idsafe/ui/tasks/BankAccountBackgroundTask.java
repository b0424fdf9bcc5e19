/*
 * Runs one bank-account create, update or delete against the vault on a background thread and
 * reports the outcome to a VaultItemCRUDListener on the UI thread. The caller passes the operation
 * code first, then the item id for update or delete, then the account fields in a fixed order.
 * doInBackground stores the operation and unpacks the fields into instance fields through
 * setParameters, then makes the matching VaultManager call. onPostExecute reads the same operation
 * field to pick the listener callback, then tells vault change observers that bank data may have
 * changed.
 */
package com.lanretro.mobile.idsafe.ui.tasks;

import android.os.AsyncTask;

import com.lanretro.helper.VaultsLoader;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.mobile.idsafe.idsc.VaultChangeMonitor;
import com.lanretro.vault.VaultManager;
import com.lanretro.vault.data.IdscObject;

import io.sentry.android.core.SentryLogcatAdapter;

public class BankAccountBackgroundTask extends AsyncTask<Object, Void, Object> {
    private static final String TAG = BankAccountBackgroundTask.class.getSimpleName();
    private VaultManager vaultManager;
    /**
     * Operation codes expected as the first execute() argument. Both doInBackground and
     * onPostExecute switch on them; any other value makes no vault call and returns false.
     */
    public static final int MARK_EXECUTE_UPDATE = 1;
    public static final int MARK_EXECUTE_DELETE = 2;
    public static final int MARK_EXECUTE_ADD = 3;

    private String itemId;
    private  SecureString accountName;
    private  SecureString holderName;
    private  SecureString accountNumber;
    private  SecureString routingNumber;
    private  SecureString bankAddress;
    private  SecureString bankPhone;
    private  SecureString bankNotes;
    private Boolean isPrimary;
    private Boolean isFavorite;

    /**
     * Boxed so that it stays null until doInBackground reads it. If VaultManager.getInstance
     * throws before that, onPostExecute skips both the listener and the change notification.
     */
    private Integer operation;
    private VaultItemCRUDListener listener;
    
    public BankAccountBackgroundTask(VaultItemCRUDListener listener){
        this.listener = listener;
    }


    /**
     * Argument layout: [op, accountName, holderName, accountNumber, routingNumber, address, phone,
     * notes, isPrimary, isFavorite] for add, with the itemId inserted after op for update; delete
     * reads only the itemId. The shift skips that extra id slot, so for update, j=1 reads
     * params[2] into accountName.
     */
    private void setParameters(Object ...params){
        int operation = (Integer)params[0];
        int shift = 0;
        if (operation == MARK_EXECUTE_UPDATE){
            itemId = (String)params[1];
            shift = 1;
        } else if (operation == MARK_EXECUTE_DELETE){
            itemId = (String)params[1];
            return;
        }

        // For update, a full array has 11 entries, so the bound is 11-1=10 and j runs 1..9. A
        // shorter array leaves the trailing fields as they were, which is null on a fresh task.
        for ( int j = 1; j< params.length - shift; j++){
            switch (j){
                case 1:
                    this.accountName = (params[j+shift] == null)? null : (SecureString)params[j+shift];
                    break;
                case 2:
                    this.holderName = (params[j+shift] == null)? null : (SecureString)params[j+shift];
                    break;
                case 3:
                    this.accountNumber = (params[j+shift] == null)? null : (SecureString)params[j+shift];
                    break;
                case 4:
                    this.routingNumber = (params[j+shift] == null)? null : (SecureString)params[j+shift];
                    break;
                case 5:
                    this.bankAddress = (params[j+shift] == null)? null : (SecureString)params[j+shift];
                    break;
                case 6:
                    this.bankPhone = (params[j+shift] == null)? null : (SecureString)params[j+shift];
                    break;
                case 7:
                    this.bankNotes = (params[j+shift] == null)? null : (SecureString)params[j+shift];
                    break;
                case 8:
                    this.isPrimary = (params[j+shift] == null)? null : (Boolean)params[j+shift];
                    break;
                case 9:
                    this.isFavorite = (params[j+shift] == null)? null : (Boolean)params[j+shift];
                    break;
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
        	vaultManager = VaultManager.Companion.getInstance();

            this.operation = (Integer) params[0];

            setParameters(params);

            if(operation != null) {
                switch (operation) {
                    case MARK_EXECUTE_UPDATE:
                        // The arguments are passed in VaultManager's order, with routingNumber
                        // first, not in the order the fields were unpacked.
                        return vaultManager.updateBankAccount(itemId, routingNumber, holderName, accountName, accountNumber, bankAddress, bankPhone, bankNotes, isPrimary, isFavorite);
                    case MARK_EXECUTE_DELETE:
                        return vaultManager.deleteBankAccount(itemId);
                    case MARK_EXECUTE_ADD:
                        return vaultManager.addBankAccountWithResponse(routingNumber, holderName, accountName, accountNumber, bankAddress, bankPhone, bankNotes, isPrimary, isFavorite);
                }

            }
        } catch(Exception e) {
            SentryLogcatAdapter.e(TAG, "BankAccountBackgroundTask.doInBackground - failed to update changes to server: " + e.getMessage(), e);
        }
        // For add, a failure gives Boolean false, not an IdscObject, so onPostExecute passes null
        // to the listener instead.
        return false;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Observers are notified whenever an operation was read, even when the vault call failed.
        if(operation != null && listener != null) {
            switch(operation) {
                case MARK_EXECUTE_UPDATE:
                    // For update and delete, the result is the Boolean returned by VaultManager or
                    // the false fallback.
                    listener.onUpdateItemResult((Boolean)o);
                    break;
                case MARK_EXECUTE_DELETE:
                    listener.onDeleteItemResult((Boolean)o);
                    break;
                case MARK_EXECUTE_ADD:
                    listener.onAddItemResult(o instanceof IdscObject ? (IdscObject)o : null);
                    break;
            }

            VaultChangeMonitor.INSTANCE.notifyVaultChangeObservers(null, VaultsLoader.VaultDataType.WALLET_BANK);

        }
    }
}
