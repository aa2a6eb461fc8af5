/*
 * Parses one raw frame byte array into header fields and a payload at construction, rejecting
 * input that is too short or whose payload would run past the frame.
 */
package com.meizu.watch.util;

import com.meizu.watch.lib.util.ByteUtils;

public class PacketFrame {
    private byte head;
    private byte version;
    private byte command;
    private WatchContent type;
    private int length;
    private byte[] payload;
    private byte payloadLength;
    private byte checksum;

    public PacketFrame(byte[] frame) {
        if (frame == null || frame.length < 5) {
            throw new IllegalArgumentException("frame too short");
        }
        this.head = frame[0];
        this.version = frame[1];
        this.command = frame[2];
        this.type = WatchContent.fromCode(frame[3]);
        // Masked so the byte reads as 0 to 255 rather than a negative value.
        this.length = frame[4] & 0xFF;
        // The payload size comes from the version byte minus 2, not from the length byte; e.g.
        // version 5 gives 3 bytes, which needs a frame of at least 7 bytes to pass the check
        // below.
        this.payloadLength = (byte) (this.version - 2);
        if (this.payloadLength < 0 || this.payloadLength > frame.length - 4) {
            throw new IllegalArgumentException("invalid payload length: " + this.payloadLength);
        }
        this.payload = ByteUtils.copyRange(frame, 4, this.payloadLength);
        this.checksum = frame[frame.length - 1];
    }

    public byte getCommand() {
        return command;
    }

    /**
     * Start 0 returns the stored payload array itself; a start from 1 to payloadLength gives the
     * bytes from start to the end, e.g. start 1 of a 3-byte payload gives 2 bytes.
     */
    public byte[] getPayloadFrom(int start) {
        if (start == 0) {
            return payload;
        }
        if (start < 0 || start > payloadLength) {
            throw new IndexOutOfBoundsException("start " + start + " outside payload of length " + payloadLength);
        }
        return ByteUtils.copyRange(payload, start, payloadLength - start);
    }

    public byte[] getPayload() {
        return payload;
    }

    public WatchContent getType() {
        return type;
    }

    public int getLength() {
        return length;
    }
}
