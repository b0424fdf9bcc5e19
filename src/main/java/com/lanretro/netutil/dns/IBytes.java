/*
 * Lets header, record and message types serialize themselves and report their byte length.
 */
package com.lanretro.netutil.dns;

public interface IBytes {
  byte[] getBytes();

  int getCapacity();
}
