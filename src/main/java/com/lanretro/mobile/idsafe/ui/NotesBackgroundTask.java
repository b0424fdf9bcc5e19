/*
 * Runs one note add, update or delete against the vault manager singleton off the main thread. It
 * then reports the outcome to a listener and tells vault change observers that notes changed.
 * Callers pass the operation code as the first execute argument. For update or delete the note id
 * follows it, and for add or update the title, content, locked and pinned values follow in that
 * order. doInBackground unpacks these into fields, and onPostExecute reads the operation field it
 * left behind to pick the listener callback.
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

public class NotesBackgroundTask extends AsyncTask <Object, Void, Object> {
    private static final String TAG = NotesBackgroundTask.class.getSimpleName();

    public static final int MARK_EXECUTE_UPDATE = 1;
    public static final int MARK_EXECUTE_DELETE = 2;
    public static final int MARK_EXECUTE_ADD = 3;

    /**
     * These fields are filled during doInBackground and read in onPostExecute, so one instance
     * carries the state of its single run.
     */
    private VaultItemCRUDListener listener;
    private VaultManager vaultManager;
    private Integer operation;
    private String noteId;
    private SecureString noteTitle;
    private SecureString noteContent;
    private Boolean locked;
    private Boolean pinned;

    public NotesBackgroundTask(VaultItemCRUDListener listener) {
        this.listener = listener;
    }

    /**
     * startIndex shifts past the note id so that slot i always means the same field. An update
     * call [1, id, title, content, locked, pinned] has length 6, so i runs from 1 to 4 and reads
     * params[2] to params[5]. An add call [3, title, content, locked, pinned] has length 5 with
     * startIndex 0, so it reads params[1] to params[4]. Trailing arguments that are left out keep
     * their fields null.
     */
    private void storeArguments(Object... params) {
        int operation = (Integer) params[0];
        int startIndex = 0;
        switch (operation) {
            case MARK_EXECUTE_UPDATE:
                this.noteId = (String) params[1];
                startIndex = 1;
                break;

            case MARK_EXECUTE_DELETE:
                this.noteId = (String) params[1];
                // Delete needs only the id, so the payload loop is skipped.
                return;

            case MARK_EXECUTE_ADD:
            default:
                break;
        }

        for (int i = 1; i < params.length - startIndex; i++) {
            switch (i){
                case 1:
                    noteTitle = params[i + startIndex] != null ? (SecureString)params[i + startIndex] : null;
                    break;
                case 2:
                    noteContent = params[i + startIndex] != null ? (SecureString)params[i + startIndex] : null;
                    break;
                case 3:
                    locked = params[i + startIndex] != null ? (Boolean)params[i + startIndex] : null;
                    break;
                case 4:
                    pinned = params[i + startIndex] != null ? (Boolean)params[i + startIndex] : null;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // An unknown operation code falls through the switch and yields this default of false.
        Object result = false;

        try {
            vaultManager = VaultManager.Companion.getInstance();
            operation = (Integer) params[0];

            storeArguments(params);

            if(operation != null) {
                switch (operation) {
                    case MARK_EXECUTE_UPDATE:
                        result = vaultManager.updateNote(noteId, noteTitle, noteContent, locked, pinned);
                        break;
                    case MARK_EXECUTE_DELETE:
                        result = vaultManager.deleteNote(noteId);
                        break;
                    case MARK_EXECUTE_ADD:
                        result = vaultManager.addNoteWithResponse(noteTitle, noteContent, locked, pinned);
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any failure, including a bad cast of the arguments, is logged and becomes false; for
            // add, this later reaches the listener as null.
            SentryLogcatAdapter.e(TAG, "NotesBackgroundTask.doInBackground - failed to update changes to server: " + e.getMessage(), e);
            return false;
        }

        return  result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // operation stays null if reading params[0] failed, and then no callback fires. For update
        // and delete the cast assumes the result is a Boolean.
        if (operation != null && listener != null) {
            switch (operation) {
                case MARK_EXECUTE_UPDATE:
                    listener.onUpdateItemResult((Boolean)result);
                    break;
                case MARK_EXECUTE_DELETE:
                    listener.onDeleteItemResult((Boolean)result);
                    break;
                case MARK_EXECUTE_ADD:
                    listener.onAddItemResult(result instanceof IdscObject ? (IdscObject)result : null);
                    break;
            }
        }
        // Notify observers that vault is changed
        VaultChangeMonitor.INSTANCE.notifyVaultChangeObservers(null, VaultsLoader.VaultDataType.NOTES);
    }
}
