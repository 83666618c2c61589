/*
 * Reads lines of UTF-8 text from an InputStream through a fixed byte buffer. readLine scans the
 * buffered bytes between pos and end for a newline. When it runs out, it refills the buffer with
 * fillBuffer and gathers longer lines across refills. Lines end at LF, and a CR just before it is
 * dropped. readLine and close both lock on the stream, so one reader can be shared between
 * threads.
 */
package com.baidu.game.publish.base.imageloader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class LineReader implements Closeable {
    /** The stream backing this reader. */
    private final InputStream inputStream;

    /** The charset used to decode bytes. */
    private final Charset charset;

    /** Buffered data is stored here. */
    private byte[] buffer;

    /** The start of readable data in the buffer. */
    private int pos;

    /** The first unreadable position in the buffer. */
    private int end;

    /**
     * Constructs a new {@code LineReader} with a default capacity and the
     * specified {@code Charset}.
     *
     * @param stream the {@code InputStream} to read data from.
     * @param charset the charset used to decode data. Only {@link Charsets#UTF_8}
     *        is supported.
     * @throws NullPointerException if {@code in} or {@code charset} is null.
     * @throws IllegalArgumentException if the specified charset is not supported.
     */
    public LineReader(InputStream stream, Charset charset) {
        this(stream, 8192, charset);
    }

    /**
     * Constructs a new {@code LineReader} with the specified capacity and
     * charset.
     *
     * @param in the {@code InputStream} to read data from.
     * @param capacity the capacity of the buffer.
     * @param charset the charset used to decode data. Only {@link Charsets#UTF_8}
     *        is supported.
     * @throws NullPointerException if {@code in} or {@code charset} is null.
     * @throws IllegalArgumentException if {@code capacity} is negative
     *         or the specified charset is not supported.
     */
    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }

        // Restricting to UTF-8 lets CR and LF be matched as raw bytes, since UTF-8 never uses
        // those byte values inside a multi-byte character.
        if (!(charset.equals(StandardCharsets.UTF_8))) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.inputStream = in;
        this.charset = charset;
        // The buffer becomes null on close, and readLine uses that to detect a closed reader.
        buffer = new byte[capacity];
    }

    /**
     * Reads new input data into the buffer. Call only with pos == end or end ==
     * -1, depending on the desired outcome if the function throws.
     */
    private void fillBuffer() throws IOException {
        int result = inputStream.read(buffer, 0, buffer.length);
        if (result == -1) {
            // End of stream surfaces as EOFException rather than as a null line.
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }

    /**
     * Closes this stream and the underlying {@link InputStream}.
     *
     * @throws IOException if an error occurs while closing the underlying
     *         stream.
     */
    @Override
    public void close() throws IOException {
        synchronized (inputStream) {
            // A second or later call does nothing.
            if (buffer != null) {
                buffer = null;
                inputStream.close();
            }
        }
    }

    /**
     * Returns the next line in the {@code InputStream}.
     *
     * @return the string containing the next line, without the trailing
     *         newline character.
     * @throws EOFException if the end of the input has been reached.
     * @throws IOException for a bad file descriptor or the reader has been closed.
     */
    public String readLine() throws IOException {
        synchronized (inputStream) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }

            // pos and end both start at 0, so the first call fills the buffer.
            if (pos >= end) {
                fillBuffer();
            }

            // Search for '\n' in the buffer
            for (int i = pos; i != end; ++i) {
                if (buffer[i] == '\n') {
                    String res;
                    // Example: for the bytes a, b, CR, LF the line is "ab" and pos moves past the
                    // LF; the i != pos test keeps the CR check from reading before pos.
                    int lineEnd = (i != pos && buffer[i - 1] == '\r') ? i - 1 : i;
                    res = new String(buffer, pos, lineEnd - pos, charset.name());
                    pos = i + 1;
                    return res;
                }
            }

            // We've reached the end of the current buffer (which began at pos).
            // Copy the line to a new array and refill the buffer.
            int length = end - pos;
            // The line crosses the buffer end, so the bytes gathered so far go into a stream whose
            // toString drops one trailing CR. That covers a CR at the end of one buffer followed
            // by LF at the start of the next.
            ByteArrayOutputStream out = new ByteArrayOutputStream(length + 80) {
                @Override
                public String toString() {
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // Since we control the charset this will never happen.
                    }
                }
            };
            while (true) {
                out.write(buffer, pos, length);
                // If fillBuffer throws at end of stream, end stays -1, so the next readLine
                // refills and throws again. The partial line already gathered is discarded, so a
                // final line without LF is never returned.
                end = -1; // To signal in case fillBuffer throws.
                fillBuffer();

                // Search for '\n' in the new buffer
                for (int i = pos; i != end; ++i) {
                    if (buffer[i] == '\n') {
                        // When LF is the first byte of the new buffer, nothing more is written.
                        if (i != pos) {
                            out.write(buffer, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
                length = end - pos;
            }
        }
    }
}
