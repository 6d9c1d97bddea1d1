/*
 * Connects to one reader over one of three links and runs the command exchange on it. A classic
 * socket goes through a connect thread, while a Bluetooth LE characteristic or a pair of serial
 * streams is marked connected at once; every path ends in startCommunication, which starts the
 * reader threads and sends the status query. The core adds commands with queue; a sender thread is
 * woken through pendingLock and passes them to sendPacket, and onPacket clears the pending command
 * when its answer arrives. The flags below are volatile because those threads, the watchdog and
 * the caller all read and write them.
 */
package com.bbpos.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The link to one reader over a classic Bluetooth socket, a Bluetooth LE characteristic or serial
 * streams. It opens with the legacy status query, whose answer tells the protocol; then one
 * command is in flight at a time, resent on a time-out or a broken answer, and each answer goes
 * to the core.
 */
final class BluetoothController {
    /**
     * Static, so every link shares it: write() queues bytes for the LE write thread under it,
     * onLeWritten wakes it after each finished LE write, and disconnectDevice wakes it so a
     * waiting writer sees running turn false.
     */
    static final Object writeLock = new Object();
    /**
     * disconnectDevice sets the state to 0 under this lock and finishConnecting is called under
     * it, so a disconnect that lands during a connect keeps the state at 0.
     */
    static final Object connectLock = new Object();
    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Connection states: 0 is none (after a failed connect or a disconnect), 2 is connecting and 4
     * is connected.
     */
    private static final int CONNECTING = 2;
    static final int CONNECTED = 4;

    volatile boolean running;
    /**
     * Starts true and is settled by the first status answer in onPacket; it decides which frame
     * form sendPacket writes.
     */
    volatile boolean legacyProtocol;
    /**
     * sendPacket sets it to legacyProtocol, so only legacy links wait for an acknowledgement.
     */
    volatile boolean awaitingAck;
    volatile boolean pendingStatusQuery;
    /**
     * Guarded by its own monitor; pendingLock is only the signal that wakes the sender after queue
     * or giveUp.
     */
    final List pendingPackets = new ArrayList();
    final Object pendingLock = new Object();
    /**
     * The command last sent, kept until its answer or a cancel arrives so it can be sent again;
     * giveUp nulls it and resets retryCount.
     */
    volatile Command pendingCommand;
    volatile int retryCount;
    final DeviceCore deviceCore;
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    volatile int connectionState;
    InputStream inputStream;
    private OutputStream outputStream;
    private BluetoothSocket socket;
    BluetoothGatt gatt;
    BluetoothGattCharacteristic characteristic;
    /** Each array in one characteristic write instead of 18-byte pieces; no caller sets it yet. */
    boolean writeWhole;
    /**
     * Write end of a pipe whose read end becomes inputStream, so the read thread reads LE
     * notifications as if from a socket; the pipe holds 4096 bytes.
     */
    private PipedOutputStream leInput;
    private WriteThread writeThread;
    private Thread readThread;
    private Thread sendThread;
    /**
     * One watchdog per command in flight; sendPacket cancels the old one before starting another.
     */
    private ResponseWatchdogThread watchdog;

    BluetoothController(DeviceCore deviceCore) {
        this.deviceCore = deviceCore;
    }

    void connect(BluetoothSocket socket) {
        this.socket = socket;
        // Set before the thread starts so finishConnecting can tell whether a disconnect came in
        // meanwhile.
        connectionState = CONNECTING;
        new BluetoothConnectThread(this, socket).start();
    }

    void connectLe(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        try {
            leInput = new PipedOutputStream();
            inputStream = new PipedInputStream(leInput, 4096);
        } catch (IOException impossible) {
            // A new pipe pair is never connected yet, so the connect inside PipedInputStream has
            // no cause to fail.
            throw new IllegalStateException(impossible);
        }
        // LE and serial links need no connect thread and count as connected at once.
        connectionState = CONNECTED;
        startCommunication();
    }

    void connectStreams(InputStream in, OutputStream out) {
        inputStream = in;
        outputStream = out;
        connectionState = CONNECTED;
        startCommunication();
    }

    /** Bytes the reader notified over Bluetooth LE. */
    void receiveLe(byte[] data) {
        try {
            leInput.write(data);
        } catch (IOException e) {
            DeviceCore.notifyError(ErrorCode.COMM_ERROR);
        }
    }

    void startCommunication() {
        // Only a classic socket supplies its streams here; LE and serial links set inputStream
        // before, and an LE link writes through the write thread instead of outputStream.
        if (socket != null) {
            try {
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                // State goes back to 0 and an error is reported; no thread is started.
                handleConnectFailure(this);
                DeviceCore.notifyError(ErrorCode.COMM_ERROR);
                return;
            }
        }
        // All flags are set before the threads start, so they see a running legacy link that
        // awaits the status answer.
        running = true;
        legacyProtocol = true;
        awaitingAck = true;
        pendingStatusQuery = true;
        // Only an LE link gets a write thread; write() then queues instead of writing a stream.
        if (gatt != null) {
            writeThread = new WriteThread(this, (byte) 0);
            writeThread.start();
        }
        readThread = new ReadThread(this, (byte) 0);
        readThread.start();
        sendThread = new CommandSendThread(this, (byte) 0);
        sendThread.start();
        // Written directly, not queued, so the status query is never pendingCommand and gets no
        // watchdog; it always goes in legacy form because the protocol is not yet known.
        write(new Command(Command.STATUS, new byte[] {0, 0, 0, 1, 1}).toLegacyBytes());
        // Resends the query once after a second if no status answer has cleared
        // pendingStatusQuery.
        new Thread(new StatusQueryRetryRunnable(this)).start();
    }

    /** Each packet goes out in one piece, so a reader never sees it split. */
    void write(byte[] bytes) {
        try {
            // With a write thread the bytes join its queue under writeLock and the thread is
            // woken; otherwise they are written and flushed on the caller's thread.
            if (writeThread != null) {
                synchronized (writeLock) {
                    writeThread.writeQueue.add(bytes);
                    writeLock.notifyAll();
                }
            } else {
                outputStream.write(bytes);
                outputStream.flush();
            }
        } catch (IOException | RuntimeException e) {
            // A failed write is reported to the listener instead of thrown.
            DeviceCore.notifyError(ErrorCode.COMM_ERROR);
        }
    }

    void queue(Packet packet) {
        synchronized (pendingPackets) {
            pendingPackets.add(packet);
        }
        synchronized (pendingLock) {
            pendingLock.notifyAll();
        }
    }

    static void sendPacket(BluetoothController link, Packet packet) {
        // Only commands are tracked and watched; other packets are just written.
        if (packet instanceof Command) {
            if (link.watchdog != null) {
                link.watchdog.cancelled = true;
            }
            link.pendingCommand = (Command) packet;
            link.awaitingAck = link.legacyProtocol;
            link.watchdog = new ResponseWatchdogThread(link);
            link.watchdog.start();
        }
        // The frame form is chosen at send time, so commands queued before the status answer go
        // out in the form settled by then.
        link.write(link.legacyProtocol ? packet.toLegacyBytes() : packet.toBytes());
    }

    static void handleFrame(BluetoothController link, byte[] frame) {
        link.onPacket(frame);
    }

    /** A frame from the reader, in AA ... BB or legacy form. */
    void onPacket(byte[] frame) {
        Response response = Response.parse(frame);
        if (response == null) {
            if (pendingCommand != null) {
                // A broken frame runs the retry on this thread when a command awaits its answer,
                // and is otherwise dropped.
                new RetryRunnable(this).run();
            }
            return;
        }
        if (response.getCode() == Command.STATUS && pendingStatusQuery) {
            pendingStatusQuery = false;
            // For example, status data 01 keeps the legacy frames, 02 switches to AA ... BB
            // frames, and empty data keeps legacy.
            legacyProtocol = response.getData().length == 0 || response.getData()[0] < 2;
            giveUp();
        } else if (pendingCommand != null
                && (response.getCode() == pendingCommand.getCode() || response.getStatus() == Response.CANCELLED)) {
            // An answer with another code leaves the pending command in place; a cancel from the
            // reader always frees it.
            giveUp();
        }
        // Every parsed answer reaches the core, the status answer included.
        deviceCore.receive(response);
    }

    static void handleReadError(BluetoothController link) {
        DeviceCore.post(DeviceListener::onConnectionLost);
    }

    static void handleConnectFailure(BluetoothController link) {
        link.connectionState = 0;
    }

    /** Called under connectLock: a connect that was not cancelled meanwhile is now up. */
    static void finishConnecting(BluetoothController link) {
        // Only moves from CONNECTING, so a disconnect that set 0 meanwhile keeps the link down.
        if (link.connectionState == CONNECTING) {
            link.connectionState = CONNECTED;
        }
    }

    void closeConnection() {
        try {
            // Only a classic socket is closed here; the LE and serial objects are left as they
            // are.
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Stops waiting for the pending command's answer; the command itself stays for a resend. */
    void clearPending() {
        if (watchdog != null) {
            watchdog.cancelled = true;
        }
        awaitingAck = false;
    }

    /** Drops the pending command so the next one can go. */
    void giveUp() {
        clearPending();
        pendingCommand = null;
        retryCount = 0;
        synchronized (pendingLock) {
            pendingLock.notifyAll();
        }
    }

    void disconnectDevice() {
        synchronized (connectLock) {
            // State drops first, under connectLock, so a connect thread still finishing cannot
            // mark the link connected.
            connectionState = 0;
        }
        running = false;
        // giveUp wakes the sender and the writeLock notify wakes the write thread, so both can
        // notice running is false.
        giveUp();
        synchronized (writeLock) {
            writeLock.notifyAll();
        }
        closeConnection();
    }

    /** After a read error: once the old threads have ended, the link is opened again. */
    void reconnectDevice() {
        DeviceCore.post(DeviceListener::onReconnecting);
        try {
            // The current thread is skipped because this may run on one of these threads, and
            // joining itself would never return.
            for (Thread old : new Thread[] {readThread, sendThread, writeThread}) {
                if (old != null && old != Thread.currentThread()) {
                    old.join();
                }
            }
        } catch (InterruptedException e) {
            // Interrupted while waiting: no reconnect is made.
            return;
        }
        // LE and serial links restart on the same streams.
        if (socket == null) {
            connectionState = CONNECTED;
            startCommunication();
            return;
        }
        try {
            // A classic link opens a fresh RFCOMM socket to the same remote device and goes
            // through connect again.
            connect(socket.getRemoteDevice().createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE));
        } catch (IOException | RuntimeException e) {
            DeviceCore.notifyError(ErrorCode.FAIL_TO_START_BTV2);
        }
    }
}
