/*
 * Holds text as UTF-16LE bytes inside a SecureBinary and adds string-like operations over those
 * bytes: appending, ordering, equality, hashing, length, conversion to String and re-encoding into
 * another charset. Comparison and re-encoding decode the bytes into temporary CharBuffers.
 * Afterwards they overwrite every decoded character with a tab, even when an exception is thrown.
 * Every method that reads or replaces the data, except length, is synchronized on the instance.
 */
package com.alletor.mobile.signin.Utils;

import com.lanretro.secureenclave.SecureBinary;
import com.lanretro.util.ArrayUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class SSSecureString extends SecureBinary implements Comparable<SSSecureString> {

    private static final long serialVersionUID = -2602507788947516213L;

    /**
     * Encodes the text as UTF-16LE, two bytes per char, which length() relies on when it halves
     * the byte count.
     */
    public SSSecureString(String string) throws UnsupportedEncodingException {
        super(string.getBytes("UTF-16LE"));
    }

    public SSSecureString(byte[] bytes) {
        super(bytes);
    }

    public SSSecureString(SecureBinary secureBinary) {
        super(secureBinary);
    }

    public synchronized void append(SecureBinary binary)
    {
        if(binary == null)
        {
            return ;
        }

        byte[] oldData = getData();
        byte[] data = binary.getData();
        if(data == null)
        {
            return ;
        }
        // Makes a copy sized for both arrays and writes the argument's bytes after the existing
        // ones. A null argument, or an argument with null data, leaves this unchanged.
        byte[] newData = ArrayUtils.copyOf(oldData, oldData.length + data.length);
        System.arraycopy(data, 0, newData, oldData.length, data.length);
        this.data = newData;
    }

    /**
     * Sorts null below any instance. Data arrays that are the same reference, including both null,
     * compare equal, and null data sorts first. Otherwise both sides are decoded as UTF-16LE and
     * compared char by char, so "ab" sorts before "b".
     */
    @Override
    public synchronized int compareTo(SSSecureString other)
    {
        if (other == null)
        {
            return 1;
        }
        else if (this == other)
        {
            return 0;
        }
        else
        {
            Charset charset = Charset.forName("UTF-16LE");

            CharBuffer thisBuffer = null;
            CharBuffer thatBuffer = null;
            byte[] thisData = getData();
            byte[] thatData = other.getData();
            if (thisData == thatData)
            {
                return 0;
            }
            else if (thatData == null)
            {
                return 1;
            }
            else if (thisData == null)
            {
                return -1;
            }

            int result;
            try
            {
                thisBuffer = charset.decode(ByteBuffer.wrap(thisData));
                thatBuffer = charset.decode(ByteBuffer.wrap(thatData));
                result = thisBuffer.compareTo(thatBuffer);
            }
            finally
            {
                // Wipes the decoded chars so plaintext copies do not stay in the buffers. The
                // result was already taken, so the wipe cannot change it.
                if (thisBuffer != null)
                {
                    for (int ndx = 0; ndx < thisBuffer.limit(); ndx++)
                    {
                        thisBuffer.put(ndx, '\t');
                    }
                }

                if (thatBuffer != null)
                {
                    for (int ndx = 0; ndx < thatBuffer.limit(); ndx++)
                    {
                        thatBuffer.put(ndx, '\t');
                    }
                }
            }
            return result;
        }
    }

    @Override
    public synchronized boolean equals(Object object)
    {
        // Equality goes through compareTo on the decoded text, so only another SSSecureString can
        // be equal.
        if (object instanceof SSSecureString)
        {
            SSSecureString other = (SSSecureString) object;
            return compareTo(other) == 0 ? true : false;
        }
        else
        {
            return false;
        }
    }

    @Override
    public synchronized int hashCode()
    {
        // Adds each signed byte shifted left by 0, 8, 16 and then 24 bits, repeating that cycle.
        // For example, "A" is the bytes 0x41, 0x00, which gives 0x41.
        int nHash = 0;
        byte[] data = getData();
        int shift = 0;
        for (int offset = 0; offset < data.length; offset++)
        {
            nHash += ((int) data[offset]) << shift;
            shift += 8;
            if (32 == shift)
            {
                shift = 0;
            }
        }
        return nHash;
    }

    /**
     * Counts UTF-16 code units, not bytes: 6 bytes give 3, and a surrogate pair counts as 2.
     */
    public int length() {
        if (this.data == null) {
            return 0;
        }
        return this.data.length / 2;
    }

    @Override
    public synchronized String toString() {
        try {
            return new String(getData(), "UTF-16LE");
        } catch (UnsupportedEncodingException uee) {
            throw new IllegalStateException(uee);
        }
    }

    /**
     * Decodes the UTF-16LE bytes and re-encodes them in the named charset; Charset.forName throws
     * for an unknown name. Returns null when there is no data.
     */
    public synchronized SecureBinary encode(String encoding)
    {
        Charset inputCharset = Charset.forName("UTF-16LE");
        Charset outputCharset = Charset.forName(encoding);
        CharBuffer buffer = null;
        byte[] data = getData();
        if (data == null)
        {
            return null;
        }

        try
        {
            buffer = inputCharset.decode(ByteBuffer.wrap(data));
            ByteBuffer encoded = outputCharset.encode(buffer);
            // The encoder's backing array can be longer than its content, so only the bytes up to
            // limit are copied.
            return new SecureBinary(ArrayUtils.copyOf(encoded.array(), encoded.limit()));
        }
        finally
        {
            if (buffer != null)
            {
                for (int ndx = 0; ndx < buffer.limit(); ndx++)
                {
                    buffer.put(ndx, '\t');
                }
            }
        }
    }
}
