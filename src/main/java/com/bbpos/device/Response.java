package com.bbpos.device;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A frame from the reader: the code it answers, a status and data. Status 0xF1 means the reader
 * cancelled, 0xFE that it has no such command; otherwise the status is the ordinal of the answer's
 * result, and text data holds key=value lines.
 */
public final class Response extends Packet {
    public static final byte CANCELLED = (byte) 0xF1;
    public static final byte NOT_AVAILABLE = (byte) 0xFE;

    public Response(int code, int status, byte[] data) {
        super(code, status, data);
    }

    public byte getStatus() {
        return flag;
    }

    /** The frame read back, or null when it is broken. */
    public static Response parse(byte[] frame) {
        byte[] body = bodyOf(frame);
        return body == null || body.length < 2 ? null : new Response(body[1], body[0], Arrays.copyOfRange(body, 2, body.length));
    }

    public static Hashtable table(String text) {
        Properties table = new Properties();
        try {
            table.load(new StringReader(text));
        } catch (IOException | IllegalArgumentException e) {
            return new Hashtable();
        }
        return table;
    }

    /** Reports this answer through the listener callback that fits it. */
    public void deliverTo(DeviceListener listener) {
        String text = new String(data, StandardCharsets.UTF_8);
        int status = flag & 255;
        if (flag == CANCELLED) {
            listener.onCancelled(false);
        } else if (flag == NOT_AVAILABLE) {
            listener.onError(ErrorCode.CMD_NOT_AVAILABLE);
        } else if (code == Command.STATUS) {
            listener.onConnected();
        } else if (code == Command.CHECK_CARD) {
            CardReadResult result = CardReadResult.values()[status];
            if (data.length > 0) {
                listener.onCardRead(result, table(text));
            } else {
                listener.onCardReadFailed(result, text);
            }
        } else if (code == Command.EMV) {
            listener.onEmvResult(EmvResult.values()[status]);
        } else if (code == Command.TRANSACTION) {
            listener.onBooleanStatusWithMessage(status == 0, text);
        } else if (code == Command.PIN) {
            listener.onPinResult(PinResult.values()[status], table(text));
        } else if (code == Command.TLV && status == 0) {
            listener.onTlvResult(TlvResult.SUCCESS);
        } else if (code == Command.TLV) {
            listener.onTlvError(TlvResult.values()[status], text);
        } else if (code == Command.MESSAGE || code == Command.PIN_KEY) {
            listener.onBooleanStatus(status == 0);
        } else {
            Hashtable answer = new Hashtable();
            answer.put("code", code & 255);
            answer.put("status", status);
            answer.put("data", org.apache.commons.codec.binary.Hex.encodeHexString(data));
            listener.onDataReceived(answer);
        }
    }
}
