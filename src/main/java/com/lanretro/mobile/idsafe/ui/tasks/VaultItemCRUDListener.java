/*
 * Callbacks a vault item task reports through: add yields an IdscObject, update and delete yield a
 * boolean, and onItemCRUDError signals failure.
 */
package com.lanretro.mobile.idsafe.ui.tasks;

import com.lanretro.vault.data.IdscObject;

/**
 * Receives the outcome of a vault item background task (add, update, delete, or an error).
 */
public interface VaultItemCRUDListener {

    void onAddItemResult(IdscObject result);

    void onUpdateItemResult(boolean result);

    void onDeleteItemResult(boolean result);

    void onItemCRUDError();
}
