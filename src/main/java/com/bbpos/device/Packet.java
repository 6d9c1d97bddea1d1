package com.bbpos.device;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * One frame between phone and reader. Its body is a flag (a status in answers), a code and data.
 * Current frames are 00 00, the body length in two bytes, the body and a checksum of all bytes
 * before it, wrapped in AA ... BB with a CC before each AA, BB or CC inside. Legacy frames are 55,
 * the body length, the body and a checksum of the length and body.
 */
public class Packet {
    final byte code;
    byte flag;
    final byte[] data;

    Packet(int code, int flag, byte[] data) {
        this.code = (byte) code;
        this.flag = (byte) flag;
        this.data = data == null ? new byte[0] : data;
    }

    public final byte getCode() {
        return code;
    }

    public final byte[] getData() {
        return data;
    }

    private byte[] body() {
        byte[] body = new byte[data.length + 2];
        body[0] = flag;
        body[1] = code;
        System.arraycopy(data, 0, body, 2, data.length);
        return body;
    }

    public byte[] toBytes() {
        byte[] body = body();
        byte[] packet = new byte[body.length + 5];
        packet[2] = (byte) (body.length >> 8);
        packet[3] = (byte) body.length;
        System.arraycopy(body, 0, packet, 4, body.length);
        packet[packet.length - 1] = Checksum.calculate(Arrays.copyOf(packet, packet.length - 1));
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xAA);
        for (byte b : packet) {
            if (b == (byte) 0xAA || b == (byte) 0xBB || b == (byte) 0xCC) {
                frame.write(0xCC);
            }
            frame.write(b);
        }
        frame.write(0xBB);
        return frame.toByteArray();
    }

    public byte[] toLegacyBytes() {
        byte[] body = body();
        byte[] frame = new byte[body.length + 3];
        frame[0] = 0x55;
        frame[1] = (byte) body.length;
        System.arraycopy(body, 0, frame, 2, body.length);
        frame[frame.length - 1] = Checksum.calculate(Arrays.copyOfRange(frame, 1, frame.length - 1));
        return frame;
    }

    /** The frame's contents, or null when it is cut short or its checksum is wrong. */
    static byte[] bodyOf(byte[] frame) {
        if (frame.length >= 5 && frame[0] == 0x55) {
            int length = frame[1] & 255;
            byte[] covered = Arrays.copyOfRange(frame, 1, length + 2);
            return frame.length == length + 3 && Checksum.calculate(covered) == frame[length + 2]
                    ? Arrays.copyOfRange(frame, 2, length + 2) : null;
        }
        if (frame.length < 2 || frame[0] != (byte) 0xAA || frame[frame.length - 1] != (byte) 0xBB) {
            return null;
        }
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        for (int i = 1; i < frame.length - 1; i++) {
            if (frame[i] == (byte) 0xCC) {
                i++;
            }
            packet.write(frame[i]);
        }
        byte[] p = packet.toByteArray();
        if (p.length < 7 || p[0] != 0 || p[1] != 0) {
            return null;
        }
        int length = (p[2] & 255) << 8 | (p[3] & 255);
        return p.length == length + 5 && Checksum.calculate(Arrays.copyOf(p, length + 4)) == p[length + 4]
                ? Arrays.copyOfRange(p, 4, length + 4) : null;
    }
}
