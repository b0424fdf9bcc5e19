package com.lanretro.commons;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * An I/O helper.
 */
public class IOUtils {
    /**
     * Copy bytes from an InputStream to an OutputStream.
     *
     * @param input  the InputStream to read from
     * @param output the OutputStream to write to
     * @return the number of bytes copied, or -1 if it exceeds Integer.MAX_VALUE
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static int copy(final InputStream input, final OutputStream output)
            throws IOException {
        // Copies the whole stream even when the count overflows; the -1 only reports the size and
        // does not limit it.
        final long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * Copy bytes from an InputStream to an OutputStream.
     *
     * @param input  the InputStream to read from
     * @param output the OutputStream to write to
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(final InputStream input,
                                 final OutputStream output) throws IOException {
        // Reads until end of stream and closes neither stream; the caller owns both.
        final byte[] buffer = new byte[4096];
        long count = 0;
        int n = 0;
        // A read of 0 bytes loops again, and only -1 ends the copy.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Get the contents of an InputStream as a byte[].
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * BufferedInputStream.
     *
     * @param input the InputStream to read from
     * @return the requested byte array
     * @throws NullPointerException if the input is null
     * @throws IOException          if an I/O error occurs
     */
    public static byte[] toByteArray(final InputStream input)
            throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The int result is ignored, so inputs over 2 GB still return all their bytes, limited
        // only by the array size.
        copy(input, output);
        return output.toByteArray();
    }

    /**
     * Get the contents of an InputStream as a String using the default character encoding.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * BufferedInputStream.
     *
     * @param input the InputStream to read from
     * @return the requested String
     * @throws NullPointerException if the input is null
     * @throws IOException          if an I/O error occurs
     */
    public static String toString(final InputStream input) throws IOException {
        final StringWriter sw = new StringWriter();
        // Decodes with the platform default charset, so the result can differ between devices for
        // non-ASCII input.
        copy(input, sw);
        return sw.toString();
    }

    /**
     * Copy chars from a Reader to an OutputStream.
     *
     * @param input  the Reader to read from
     * @param output the OutputStream to write to
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static void copy(final Reader input, final OutputStream output)
            throws IOException {
        final OutputStreamWriter out = new OutputStreamWriter(output);
        // Flushes instead of closing, so the charset encoder's buffered bytes reach output while
        // the caller's stream stays open.
        copy(input, out);
        // do not close output stream
        out.flush();
    }

    /**
     * Copy chars from a Reader to a Writer.
     *
     * @param input  the Reader to read from
     * @param output the Writer to write to
     * @return the number of characters copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(final Reader input, final Writer output)
            throws IOException {
        final char[] buffer = new char[4096];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Copy bytes from an InputStream to chars on a Writer using the default character encoding.
     * <p>
     * This method uses {@link InputStreamReader}.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * BufferedInputStream.
     *
     * @param input  the InputStream to read from
     * @param output the Writer to write to
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static void copy(final InputStream input, final Writer output)
            throws IOException {
        // The reader is not closed, which leaves input open for the caller.
        final InputStreamReader in = new InputStreamReader(input);
        copy(in, output);
    }

    /**
     * Copy chars from a Reader to a Writer.
     *
     * @param input  the Reader to read from
     * @param output the Writer to write to
     * @return the number of characters copied, or -1 if it exceeds Integer.MAX_VALUE
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static int copy(final Reader input, final Writer output)
            throws IOException {
        final long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }
}
