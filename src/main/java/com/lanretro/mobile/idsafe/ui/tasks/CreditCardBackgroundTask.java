/*
 * Runs one credit-card create, update or delete against the vault on a background thread and
 * reports the result to a VaultItemCRUDListener. The first execute() argument is the operation
 * code. For update and delete the item id follows, and for add and update the card fields follow
 * in a fixed positional order. doInBackground records the operation and unpacks the fields through
 * setParameters before calling VaultManager. onPostExecute reads that same operation field to
 * choose the listener callback, then notifies vault change observers about credit-card data.
 */
package com.lanretro.mobile.idsafe.ui.tasks;

import android.os.AsyncTask;

import com.lanretro.helper.VaultsLoader;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.mobile.idsafe.idsc.VaultChangeMonitor;
import com.lanretro.vault.VaultManager;
import com.lanretro.vault.data.IdscObject;

import io.sentry.android.core.SentryLogcatAdapter;

public class CreditCardBackgroundTask extends AsyncTask<Object, Void, Object> {
    private static final String TAG = CreditCardBackgroundTask.class.getSimpleName();
    private VaultManager vaultManager;

    /**
     * Operation codes shared by doInBackground and onPostExecute; any other code makes no vault
     * call and returns false.
     */
    public static final int MARK_EXECUTE_UPDATE = 1;
    public static final int MARK_EXECUTE_DELETE = 2;
    public static final int MARK_EXECUTE_ADD = 3;

    private String itemId;
    private SecureString cardholderName;
    private SecureString cardNumber;
    private SecureString expiryDate;
    private SecureString securityCode;
    private SecureString cardPin;
    private SecureString billingAddress;
    private SecureString billingCity;
    private SecureString billingState;
    private SecureString billingCountry;
    private SecureString billingPhone;
    /**
     * Unlike the other card fields, notes is a plain String, so the caller must pass a String in
     * that slot or the cast throws.
     */
    private String notes;
    private Boolean isDefault;
    private Boolean isFavorite;

    /**
     * Stays null if getInstance throws before it is read; onPostExecute then reports nothing and
     * sends no change notification.
     */
    private Integer operation;
    private VaultItemCRUDListener listener;

    public CreditCardBackgroundTask(VaultItemCRUDListener listener) {
        this.listener = listener;
    }

    /**
     * Add layout is [op, cardholderName, cardNumber, expiryDate, securityCode, cardPin,
     * billingAddress, billingCity, billingState, billingCountry, billingPhone, notes, isDefault,
     * isFavorite], which is 14 entries. Update inserts itemId at index 1, so shift=1 moves every
     * read one slot right.
     */
    private void setParameters(Object... params) {
        int operation = (Integer) params[0];
        int shift = 0;
        if (operation == MARK_EXECUTE_UPDATE) {
            itemId = (String) params[1];
            shift = 1;
        } else if (operation == MARK_EXECUTE_DELETE) {
            itemId = (String) params[1];
            return;
        }

        // For a full update array of 15 entries, the bound is 15-1=14, so j runs 1..13 and j=1
        // reads params[2]. Slots missing from a short array leave their fields unchanged.
        for (int j = 1; j < params.length - shift; j++) {
            switch (j) {
                case 1:
                    this.cardholderName = (params[j + shift] == null) ? null : (SecureString)params[j + shift];
                    break;
                case 2:
                    this.cardNumber = (params[j + shift] == null) ? null : (SecureString)params[j + shift];
                    break;
                case 3:
                    this.expiryDate = (params[j + shift] == null) ? null : (SecureString)params[j + shift];
                    break;
                case 4:
                    this.securityCode = (params[j + shift] == null) ? null : (SecureString)params[j + shift];
                    break;
                case 5:
                    this.cardPin = (params[j + shift] == null) ? null : (SecureString)params[j + shift];
                    break;
                case 6:
                    this.billingAddress = (params[j + shift] == null) ? null : (SecureString)params[j + shift];
                    break;
                case 7:
                    this.billingCity = (params[j + shift] == null) ? null : (SecureString)params[j + shift];
                    break;
                case 8:
                    this.billingState = (params[j + shift] == null) ? null : (SecureString)params[j + shift];
                    break;
                case 9:
                    this.billingCountry = (params[j + shift] == null) ? null : (SecureString)params[j + shift];
                    break;
                // A ClassCastException from any slot is caught in doInBackground, which then
                // returns false.
                case 10:
                    this.billingPhone = (params[j + shift] == null) ? null : (SecureString)params[j + shift];
                    break;
                case 11:
                    this.notes = (params[j + shift] == null) ? null : (String)params[j + shift];
                    break;
                case 12:
                    this.isDefault = (params[j + shift] == null) ? null : (Boolean)params[j + shift];
                    break;
                case 13:
                    this.isFavorite = (params[j + shift] == null) ? null : (Boolean)params[j + shift];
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
                        // The update call takes itemId first, then the fields in the same order
                        // they were unpacked.
                        return vaultManager.updateCreditCard(itemId, cardholderName, cardNumber, expiryDate, securityCode, cardPin, billingAddress, billingCity, billingState, billingCountry, billingPhone, notes, isDefault, isFavorite);
                    case MARK_EXECUTE_DELETE:
                        return vaultManager.deleteCreditCard(itemId);
                    case MARK_EXECUTE_ADD:
                        // The add call returns the created item so the listener can receive it.
                        return vaultManager.addCreditCardWithResponse(cardholderName, cardNumber, expiryDate, securityCode, cardPin, billingAddress, billingCity, billingState, billingCountry, billingPhone, notes, isDefault, isFavorite);
                }
            }
        } catch (Exception ex) {
            SentryLogcatAdapter.e(TAG, "CreditCardBackgroundTask.doInBackground - failed to update changes to server: " + ex.getMessage(), ex);
        }
        // For add, onPostExecute reports this Boolean to the listener as a null item.
        return false;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if(operation != null && listener != null) {
            switch (operation) {
                case MARK_EXECUTE_UPDATE:
                    listener.onUpdateItemResult((Boolean) o);
                    break;
                case MARK_EXECUTE_DELETE:
                    listener.onDeleteItemResult((Boolean) o);
                    break;
                case MARK_EXECUTE_ADD:
                    listener.onAddItemResult(o instanceof IdscObject ? (IdscObject) o : null);
                    break;
            }

            // Sent after every handled operation, whether or not the vault call succeeded.
            VaultChangeMonitor.INSTANCE.notifyVaultChangeObservers(null, VaultsLoader.VaultDataType.WALLET_CREDIT_CARD);
        }
    }
}
