/*
 * Stores text as UTF-16LE bytes in the SecureBinary holder. To work on the text, it decodes the
 * bytes into a CharBuffer, which a finally block overwrites with tab characters once the
 * comparison or re-encoding is done. The equals, compareTo and hashCode methods all read through
 * access(), so equality follows decoded character order. The append method swaps in a new, longer
 * data array.
 */
package com.lanretro.idsc.data.type;

import com.lanretro.util.ArrayUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * A string held as UTF-16LE bytes; decoded character buffers are wiped after use.
 *
 */
public class SecureString extends SecureBinary implements Comparable<SecureString>{

    private static final long serialVersionUID = -2602507788947516213L;

    public SecureString(byte [] data) {
        super(data);
    }

    public synchronized void append(SecureBinary other) {
    	if (other==null) {
    		return;
    	}
        byte [] data = this.access();
        byte [] suffix = other.access();
        if (suffix==null) {
        	return;
        }
        // The new array keeps the current bytes and is grown to fit the suffix, which is then
        // copied in starting at the old length.
        byte [] newSecData = ArrayUtils.copyOf(data, data.length + suffix.length);
        System.arraycopy(suffix, 0, newSecData, data.length, suffix.length);
        this.data = newSecData;
    }

    /**
     * Decodes the UTF-16LE bytes to characters and re-encodes them in the charset named by to.
     * Returns null when there is no data. Charset.forName throws for an unknown or unsupported
     * name.
     */
    public synchronized SecureBinary encode(String to) {
        final Charset Latin2 = Charset.forName(to);
        final Charset UTF16LE = Charset.forName("UTF-16LE");
        byte [] data = access();
        if (data==null) {
            return null;
        }
        CharBuffer U16 = null;
        try {
            U16 = UTF16LE.decode(ByteBuffer.wrap(data));
            // array() returns the whole backing buffer, which can be longer than the encoded
            // bytes, so only the bytes up to the limit are kept.
            ByteBuffer encoded = Latin2.encode(U16);
            return new SecureBinary(ArrayUtils.copyOf(encoded.array(), encoded.limit()));
        } finally {
            if (U16!=null) {
                for (int b=0; b<U16.limit(); b++) {
                    U16.put(b,'\t');
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SecureString)) {
            return false;
        }
        return this.compareTo((SecureString) o) == 0;
    }

    @Override
    public synchronized int hashCode() {
        int hash = 0;
        byte [] data = access();
        // The shifts cycle through 0, 8, 16 and 24. Bytes 0 to 3 land in successive byte
        // positions, and byte 4 starts again at shift 0. The hash is the sum of each sign-extended
        // byte shifted by 8 times its index mod 4.
        for (int i = 0, s = 0; i < data.length; i++) {
            hash +=(data[i] << s);
            s+=8;
            if (32 == s)
                s=0;
        }
        return hash;
    }

    public int length() {
        if (data==null) {
            return 0;
        }
        // Counts UTF-16 code units at two bytes each, so a 6-byte array gives 3; a surrogate pair
        // counts as two.
        return data.length / 2;
    }

    @Override
    public synchronized String toString() {
        try {
            return new String(access(),"UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public SecureString(String data) throws UnsupportedEncodingException {
        super(
            data.getBytes("UTF-16LE")
        );
    }

    public SecureString(SecureBinary enc) {
        super(enc);
    }

    @Override
    public int compareTo(SecureString that) {

        if (that == null) {
            return 1;
        }
        if (this == that) {
            return 0;
        }
        Charset UTF16LE = Charset.forName("UTF-16LE");

        byte[] thisData = this.access();
        byte[] thatData = that.access();

        // The same array, including both being null, compares equal; otherwise a null side sorts
        // before a non-null one.
        if (thisData == thatData) {
            return 0;
        } else if (thatData == null) {
            return 1;
        } else if (thisData==null) {
            return -1;
        }
        else {
            CharBuffer decodedThis = null;
            CharBuffer decodedThat = null;
            try {
                decodedThis = UTF16LE.decode(ByteBuffer.wrap(thisData));
                decodedThat = UTF16LE.decode(ByteBuffer.wrap(thatData));
                return decodedThis.compareTo(decodedThat);
            } finally {
                if (decodedThis != null) {
                    for (int b = 0; b < decodedThis.limit(); b++) {
                        decodedThis.put(b, '\t');
                    }
                }
                if (decodedThat != null) {
                    for (int b = 0; b < decodedThat.limit(); b++) {
                        decodedThat.put(b, '\t');
                    }
                }
            }
        }
    }
}
