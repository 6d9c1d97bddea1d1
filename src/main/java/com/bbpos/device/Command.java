package com.bbpos.device;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A frame that asks the reader for something; its flag is 1 on a resend. The codes of all the
 * commands the core sends stand here.
 */
public final class Command extends Packet {
    public static final byte STATUS = 0x3F;
    public static final byte CHECK_CARD = 0x40;
    public static final byte EMV = 0x41;
    public static final byte TRANSACTION = 0x42;
    public static final byte PIN = 0x43;
    public static final byte TLV = 0x44;
    public static final byte PIN_KEY = 0x45;
    public static final byte ABORT = 0x4F;
    public static final byte MESSAGE = 0x7E;

    public Command(int code, byte[] data) {
        super(code, 0, data);
    }

    /** A table as the data of a command: one key=value line per entry. */
    public static byte[] table(Map<?, ?> table) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<?, ?> entry : table.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    Packet copy() {
        Command copy = new Command(code, data);
        copy.flag = flag;
        return copy;
    }

    void setFlag(byte flag) {
        this.flag = flag;
    }
}
