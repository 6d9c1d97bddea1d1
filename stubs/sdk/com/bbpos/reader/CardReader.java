/*
 * Stand-in for the card reader itself. It answers each command frame in the form it came in: the
 * status query with protocol 2, a card check by reading the card a run holds to it
 * (reader.JackReader.present) in the mode asked, EMV by the chip card it read, a transaction with
 * its amount, a PIN by its length, TLV data by whether it is well formed, a message and a PIN key as
 * shown, an abort as cancelled, anything else as not available.
 */
package com.bbpos.reader;

import com.bbpos.device.CardInputMode;
import com.bbpos.device.CardReadResult;
import com.bbpos.device.Command;
import com.bbpos.device.EmvResult;
import com.bbpos.device.PinResult;
import com.bbpos.device.Response;
import com.bbpos.device.TlvResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import reader.JackReader;

public final class CardReader {
    /** The chip card the last card check read; EMV runs on it. */
    private static JackReader.Card inserted;

    private CardReader() {
    }

    /** The answer to one frame, or null when the frame is broken. */
    public static byte[] answer(byte[] frame) {
        Response command = Response.parse(frame);
        if (command == null) {
            return null;
        }
        Response answer = answer(command.getCode(), command.getData());
        return frame[0] == 0x55 ? answer.toLegacyBytes() : answer.toBytes();
    }

    private static Response answer(byte code, byte[] data) {
        String text = new String(data, StandardCharsets.UTF_8);
        switch (code) {
            case Command.STATUS:
                return new Response(code, 0, new byte[] {2});
            case Command.CHECK_CARD:
                return checkCard(code, data);
            case Command.EMV:
                return new Response(code, (inserted == null ? EmvResult.NOT_ICC
                        : inserted.expiry.compareTo(new SimpleDateFormat("yyMM").format(new Date())) < 0 ? EmvResult.DECLINED
                        : EmvResult.APPROVED).ordinal(), null);
            case Command.MESSAGE:
            case Command.PIN_KEY:
                return new Response(code, 0, null);
            case Command.TRANSACTION:
                Hashtable table = Response.table(text);
                return table.containsKey("amount") ? new Response(code, 0, ("amount " + table.get("amount")).getBytes(StandardCharsets.UTF_8))
                        : new Response(code, 1, null);
            case Command.PIN:
                return text.matches("\\d{4,12}") ? new Response(code, PinResult.ENTERED.ordinal(), ("pinLength=" + text.length()).getBytes(StandardCharsets.UTF_8))
                        : new Response(code, PinResult.WRONG_PIN_LENGTH.ordinal(), null);
            case Command.TLV:
                return wellFormed(data) ? new Response(code, 0, null)
                        : new Response(code, TlvResult.TLV_INCORRECT.ordinal(), "TLV incorrect".getBytes(StandardCharsets.UTF_8));
            case Command.ABORT:
                return new Response(code, Response.CANCELLED, null);
            default:
                return new Response(code, Response.NOT_AVAILABLE, null);
        }
    }

    /**
     * Takes the card held to the reader: a swipe reads its stripe, an insert or a tap its chip, and
     * swipe-or-insert the chip when it has one. The data is the mode asked, a CardInputMode ordinal.
     */
    private static Response checkCard(byte code, byte[] data) {
        JackReader.Card card = JackReader.take();
        CardInputMode[] modes = CardInputMode.values();
        CardInputMode mode = data.length == 1 && data[0] >= 0 && data[0] < modes.length ? modes[data[0]] : CardInputMode.SWIPE_OR_INSERT;
        inserted = card != null && card.chip && mode != CardInputMode.SWIPE ? card : null;
        if (card == null || inserted == null && (mode == CardInputMode.INSERT || mode == CardInputMode.TAP)) {
            return new Response(code, (card == null ? CardReadResult.NONE : CardReadResult.NOT_ICC).ordinal(), null);
        }
        return new Response(code, (inserted != null ? CardReadResult.ICC : CardReadResult.MCR).ordinal(),
                ("maskedPAN=" + card.maskedPan() + "\nexpiryDate=" + card.expiry + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** One-byte (or two-byte when the low five bits are all set) tags with short lengths. */
    private static boolean wellFormed(byte[] tlv) {
        int i = 0;
        while (i < tlv.length) {
            i += (tlv[i] & 0x1F) == 0x1F ? 2 : 1;
            if (i >= tlv.length || (tlv[i] & 0x80) != 0) {
                return false;
            }
            i += 1 + tlv[i];
        }
        return tlv.length > 0 && i == tlv.length;
    }

    /** Answers the frames read from in on out, on a thread of its own, until a stream fails. */
    public static void serve(InputStream in, OutputStream out) {
        Thread thread = new Thread(() -> {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            boolean escaped = false;
            try {
                while (true) {
                    if (in.available() == 0) {
                        Thread.sleep(5);
                        continue;
                    }
                    int b = in.read();
                    if (b < 0) {
                        return;
                    }
                    if (frame.size() == 0 && b != 0x55 && b != 0xAA) {
                        continue;
                    }
                    frame.write(b);
                    byte[] bytes = frame.toByteArray();
                    boolean done = bytes[0] == 0x55 ? bytes.length > 1 && bytes.length == (bytes[1] & 255) + 3
                            : b == 0xBB && !escaped;
                    escaped = bytes[0] != 0x55 && b == 0xCC && !escaped;
                    if (done) {
                        frame.reset();
                        byte[] answer = answer(bytes);
                        if (answer != null) {
                            out.write(answer);
                            out.flush();
                        }
                    }
                }
            } catch (Exception e) {
                // A closed stream ends the reader.
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
