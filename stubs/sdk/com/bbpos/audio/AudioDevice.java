/*
 * Stand-in for the audio-jack modem. No sound is made: once started it reports ready, hands each
 * queued frame to an in-memory card reader (CardReader) and returns the reader's answers through
 * the callback, on its own thread.
 */
package com.bbpos.audio;

import android.content.Context;

import com.bbpos.reader.CardReader;

import java.util.ArrayList;
import java.util.List;

public final class AudioDevice {
    /** What the modem reports. */
    public interface Callback {
        void onReady();

        void onData(byte[] data);
    }

    private final Callback callback;
    private final List<byte[]> frames = new ArrayList<>();
    private volatile boolean stopped;

    private AudioDevice(Callback callback) {
        this.callback = callback;
    }

    public static AudioDevice create(Context context, Callback callback) {
        return new AudioDevice(callback);
    }

    public synchronized void send(byte[] frame) {
        frames.add(frame);
    }

    public void start() {
        Thread thread = new Thread(() -> {
            callback.onReady();
            List<byte[]> queued;
            synchronized (this) {
                queued = new ArrayList<>(frames);
                frames.clear();
            }
            for (byte[] frame : queued) {
                byte[] answer = CardReader.answer(frame);
                if (!stopped && answer != null) {
                    callback.onData(answer);
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Modem tuning; the stand-in has none. */
    public void setExtra(String extra) {
    }

    public void stop() {
        stopped = true;
    }

    public void close() {
        stopped = true;
    }
}
