/*
 * Serializes packets for the audio link, keeping at most one Command outstanding while other
 * Packet types go out freely. Each dispatch cancels any running response timer, records a Command
 * as current, sends the bytes on a new CommandSender thread and appends the packet to a 20-entry
 * history. A response whose code matches the current command, or one with a cancelled status,
 * clears it. Timeouts and retryOrFail resend the same command until retryCount reaches 4, then
 * report an error. All static entry points act on instance, the queue built last, so one must
 * exist before they are called.
 */
package com.bbpos.device;

import android.media.AudioTrack;

import java.util.ArrayList;

public final class CommandQueue {
    protected static final byte[] PREFIX_BYTES = {100, 100, 105, 110, 103, 0};
    AudioTrack audioTrack;
    private boolean waitingForResponse;
    Command currentCommand;
    int retryCount;
    ResponseTimeoutThread timeoutThread;
    /** The queue of the audio link; the last one built. */
    static CommandQueue instance;
    /** The last 20 packets sent, oldest first. */
    static final ArrayList history = new ArrayList();

    /** The queue whose packets the given track plays. */
    public CommandQueue(AudioTrack audioTrack) {
        this.audioTrack = audioTrack;
        instance = this;
    }

    /**
     * Returns -1 when no command is outstanding.
     */
    public static byte currentCommandCode() {
        if (instance.currentCommand != null) {
            return instance.currentCommand.getCode();
        } else {
            return -1;
        }
    }

    // Restarts the response timeout for a copy of the given command
    static void startTimeout(CommandQueue commandQueue, Command command) {
        if (commandQueue.timeoutThread != null) {
            commandQueue.timeoutThread.cancelled = true;
            commandQueue.timeoutThread = null;
        }
        // The flag is set on the object returned by copy(), and that object is what the timer
        // resends on timeout.
        Command copy = (Command) command.copy();
        copy.setFlag((byte) 1);
        commandQueue.timeoutThread = new ResponseTimeoutThread(commandQueue, copy);
        commandQueue.timeoutThread.start();
    }

    public static void handleResponse(Response response) {
        if ((instance.currentCommand != null && response.getCode() == instance.currentCommand.getCode()) || response.getStatus() == Response.CANCELLED) {
            instance.cancelPending();
        }
    }

    public static boolean sendCommand(Packet packet) {
        // A second Command is refused with false while one awaits its response; non-Command
        // packets skip this check.
        if (instance.currentCommand != null && packet instanceof Command) {
            return false;
        }
        if (packet instanceof Command) {
            instance.waitingForResponse = false;
        }
        // Each fresh send starts the retry budget over at 0.
        instance.retryCount = 0;
        instance.dispatchCommand(packet);
        return true;
    }

    final void dispatchCommand(Packet packet) {
        if (timeoutThread != null) {
            timeoutThread.cancelled = true;
            timeoutThread = null;
        }
        if (packet instanceof Command) {
            currentCommand = (Command) packet;
        }
        byte[] bytes = packet.toBytes();
        new Thread(new CommandSender(this, bytes)).start();
        // Adding the 21st packet drops the oldest one, so history never exceeds 20.
        history.add(packet);
        if (history.size() > 20) {
            history.remove(0);
        }
    }

    public static void retryOrFail() {
        if (instance.currentCommand != null) {
            if (instance.timeoutThread != null) {
                instance.timeoutThread.cancelled = true;
                instance.timeoutThread = null;
            }
            Command currentCommand = instance.currentCommand;
            // cancelPending clears currentCommand, so the command is saved first; dispatchCommand
            // sets it again on resend.
            instance.cancelPending();
            // Values 0 to 3 resend and increment, so after four resends in a row the next call
            // reports CRC_ERROR.
            if (instance.retryCount >= 4) {
                DeviceCore.notifyError(ErrorCode.CRC_ERROR);
            } else {
                instance.retryCount++;
                instance.dispatchCommand(currentCommand);
            }
        }
    }

    protected final void cancelPending() {
        currentCommand = null;
        if (timeoutThread != null) {
            timeoutThread.cancelled = true;
            timeoutThread = null;
        }
    }
}
