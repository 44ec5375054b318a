/*
 * Reads and writes strings in the packet layout: an int length in the buffer's byte order,
 * followed by that many UTF-8 bytes.
 */
package com.bravoro.blank.system.magicbox;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class MagicBoxStrings {
    /**
     * Example with a big-endian buffer: 00 00 00 03 followed by the bytes of "abc" returns "abc"
     * and advances the position by 7. A negative length consumes no string bytes.
     */
    public static String readString(ByteBuffer buffer) {
        int length = buffer.getInt();
        String result;
        if (length < 0) {
            result = null;
        } else {
            // Checked before decoding, so a truncated packet fails with BufferUnderflowException
            // instead of reading past the data.
            if (length > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            try {
                result = new String(buffer.array(), buffer.position(), length, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            ((Buffer) buffer).position(length + buffer.position());
        }
        // Whatever StringUtils.isNonEmpty rejects is returned as "".
        return !StringUtils.isNonEmpty(result) ? "" : result;
    }

    public static void writeString(String string, ByteBuffer buffer) {
        if (StringUtils.isNonEmpty(string)) {
            byte[] bytes;
            try {
                bytes = string.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            buffer.putInt(bytes.length);
            buffer.put(bytes);
        } else {
            buffer.putInt(0);
        }
    }

    /**
     * Matches what writeString puts: the UTF-8 byte count plus the 4-byte prefix. For example,
     * "héllo" is 6 bytes and so gives 10, and an empty string gives 4.
     */
    public static int sizeOf(String str) {
        int length;
        if (StringUtils.isNonEmpty(str)) {
            length = str.getBytes(Charset.forName("utf-8")).length;
        } else {
            length = 0;
        }
        return length + 4;
    }

}
