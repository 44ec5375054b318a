/*
 * Frames a packet as a 16-byte big-endian header, holding a fixed magic value, key, id and total
 * size, followed by a payload that subclasses read and write through the abstract hooks. encode()
 * calls preparePayload before payloadLength, so a subclass can build its payload first and size
 * the buffer from it. decode() checks the header and hands the rest of the buffer to
 * decodePayload.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.util.Log;

import java.nio.ByteBuffer;

public abstract class BaseIdcPacket {
    public int key = -130324;
    public int id = 9999;

    public BaseIdcPacket() {
    }

    public BaseIdcPacket(int id) {
        this.id = id;
    }

    public final boolean decode(ByteBuffer buffer) {
        if (buffer != null) {
            buffer.position(0);
            // Since position was just reset to 0, count is the whole buffer capacity, which the
            // size declared in the header must not exceed.
            int count = buffer.capacity() - buffer.position();
            int magicNumber = buffer.getInt();
            Log.d("magic", "BaseIdcPacket decode----count: " + count + " magicNumber: " + magicNumber + " buffer: " + buffer.toString());
            if (magicNumber != 130311) {
                Log.d("magic", "BaseIdcPacket decode----bytebuffer.getInt() != IDC_PACKET_MAGIC_NUMBER");
            } else {
                // key and id are overwritten before the size check, so a rejected buffer still
                // changes them.
                this.key = buffer.getInt();
                this.id = buffer.getInt();
                int datacount = buffer.getInt();
                Log.d("magic", "BaseIdcPacket decode----datacount: " + datacount);
                if (datacount > count) {
                    return false;
                } else if (this.decodePayload(buffer)) {
                    return true;
                }
            }
        }
        return false;
    }

    // header: magic number, key, id, total size
    public final ByteBuffer encode() {
        this.preparePayload();
        int payloadLen = payloadLength();
        // For example, a 30-byte payload gives size 46, and that total is what the header records.
        // The buffer is returned without flip(), so its position is wherever encodePayload left
        // it.
        int size = 4 * 4 + payloadLen;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.putInt(130311);
        buffer.putInt(key);
        buffer.putInt(id);
        buffer.putInt(size);
        encodePayload(buffer);
        return buffer;
    }

    @Override
    final public String toString() {
        return "[" + getClass().getSimpleName() + " (id=" + id + ", key=" + key + ") "
                + describePayload() + "]";
    }

    abstract public boolean decodePayload(ByteBuffer payload);

    abstract public void encodePayload(ByteBuffer payload);

    abstract public int payloadLength();

    abstract public void preparePayload();

    abstract public String describePayload();

}
