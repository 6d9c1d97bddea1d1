/*
 * Stand-in for the audio modem's sender: it plays a packet's bytes on the queue's AudioTrack as
 * they are, after the wake-up prefix, instead of modulating them, then starts the answer's
 * time-out.
 */
package com.bbpos.device;

final class CommandSender implements Runnable {
    private final CommandQueue queue;
    private final byte[] bytes;

    CommandSender(CommandQueue queue, byte[] bytes) {
        this.queue = queue;
        this.bytes = bytes;
    }

    @Override
    public void run() {
        queue.audioTrack.write(CommandQueue.PREFIX_BYTES, 0, CommandQueue.PREFIX_BYTES.length);
        queue.audioTrack.write(bytes, 0, bytes.length);
        Command command = queue.currentCommand;
        if (command != null) {
            CommandQueue.startTimeout(queue, command);
        }
    }
}
