/*
 * Checked exception carrying a status text, such as a feature status name or
 * DEVICE_NOT_REGISTERED.
 */
package com.lanretro.remotevaultunlock.vaultunlock.exception;

public class RemoteUnlockException extends java.lang.Exception {

  public RemoteUnlockException(String message) {
    super(message);
  }
}
