/*
 * Wraps a byte array so it can be compared, measured and sliced, and is Serializable so it can be
 * stored or passed as a whole. Both constructors keep the given array reference rather than
 * copying it.
 */
package com.lanretro.mobile.safebrowser.util;

import com.lanretro.util.ArrayUtils;

import java.io.Serializable;
import java.util.Arrays;

public class SecureBinary implements Serializable {
   private static final long serialVersionUID = 1L;
   protected byte[] data;

   public SecureBinary(byte[] _data) {
      this.data = _data;
   }

   public SecureBinary(SecureBinary _binary) {
      // Shares the other instance's array, so a change through either instance shows in both.
      this.data = _binary.data;
   }

   /**
    * Compares contents through Arrays.equals. This overloads rather than overrides Object.equals,
    * so only calls whose argument is typed SecureBinary reach it.
    */
   public boolean equals(SecureBinary _other) {
      return Arrays.equals(this.getData(), _other.getData());
   }

   public byte[] getData() {
      return this.data;
   }

   public synchronized int getLength() {
      return this.getData().length;
   }

   public synchronized SecureBinary range(int index1, int index2) {
      return new SecureBinary(ArrayUtils.copyOfRange(this.getData(), index1, index2));
   }
}
