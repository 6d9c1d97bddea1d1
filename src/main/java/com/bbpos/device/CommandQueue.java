package com.bbpos.device;

import android.media.AudioTrack;

import java.util.ArrayList;

/**
 * Tracks the single command awaiting a response, its retry count and its timeout thread.
 */
final class CommandQueue {
    protected static final byte[] PREFIX_BYTES = {100, 100, 105, 110, 103, 0};
    AudioTrack audioTrack;
    private boolean waitingForResponse;
    Command currentCommand;
    /**
     * Retries already made for currentCommand. At 4 the command fails instead of being resent.
     */
    int retryCount;
    ResponseTimeoutThread timeoutThread;

    protected static byte currentCommandCode() {
        if (((CommandQueue) null).currentCommand != null) {
            return ((CommandQueue) null).currentCommand.getCode();
        } else {
            return -1;
        }
    }

    // Restarts the response timeout for a copy of the given command
    static void startTimeout(CommandQueue commandQueue, Command command) {
        // Only one timeout thread may be live. The old one is flagged, so it does nothing when it
        // wakes.
        if (commandQueue.timeoutThread != null) {
            commandQueue.timeoutThread.cancelled = true;
            commandQueue.timeoutThread = null;
        }
        Command copy = (Command) command.copy();
        copy.setFlag((byte) 1);
        commandQueue.timeoutThread = new ResponseTimeoutThread(commandQueue, copy);
        commandQueue.timeoutThread.start();
    }

    protected static void handleResponse(Response response) {
        if ((((CommandQueue) null).currentCommand != null && response.getCode() == ((CommandQueue) null).currentCommand.getCode()) || response.getStatus() == -15) {
            ((CommandQueue) null).cancelPending();
        }
    }

    protected static boolean sendCommand(Packet packet) {
        if (((CommandQueue) null).currentCommand != null && packet instanceof Command) {
            return false;
        }
        if (packet instanceof Command) {
            ((CommandQueue) null).waitingForResponse = false;
        }
        ((CommandQueue) null).retryCount = 0;
        ((CommandQueue) null).dispatchCommand(packet);
        return true;
    }

    /**
     * Any pending timeout is dropped before sending, so a resend never races a stale timer. Only
     * Command packets become currentCommand.
     */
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
        ((ArrayList) null).add(packet);
        if (((ArrayList) null).size() > 20) {
            ((ArrayList) null).remove(0);
        }
    }

    protected static void retryOrFail() {
        if (((CommandQueue) null).currentCommand != null) {
            if (((CommandQueue) null).timeoutThread != null) {
                ((CommandQueue) null).timeoutThread.cancelled = true;
                ((CommandQueue) null).timeoutThread = null;
            }
            Command currentCommand = ((CommandQueue) null).currentCommand;
            ((CommandQueue) null).cancelPending();
            // Four retries are allowed, so a command goes out at most five times before CRC_ERROR.
            if (((CommandQueue) null).retryCount >= 4) {
                DeviceCore.notifyError(ErrorCode.CRC_ERROR);
            } else {
                ((CommandQueue) null).retryCount++;
                ((CommandQueue) null).dispatchCommand(currentCommand);
            }
        }
    }

    /**
     * Clears the awaited command and stops its timer, so a late timeout is ignored.
     */
    protected final void cancelPending() {
        currentCommand = null;
        if (timeoutThread != null) {
            timeoutThread.cancelled = true;
            timeoutThread = null;
        }
    }
}
