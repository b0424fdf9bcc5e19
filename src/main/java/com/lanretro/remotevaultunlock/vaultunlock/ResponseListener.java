/*
 * Callback receiving a result and an exception from one operation.
 */
package com.lanretro.remotevaultunlock.vaultunlock;

public interface ResponseListener<T> {
    void onResponse(T result, Exception exception);
}
