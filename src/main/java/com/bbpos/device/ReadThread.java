/*
 * Polls the Bluetooth input stream every 50 ms while the controller runs, appends what arrives to
 * a receive buffer and cuts complete frames out of it. In the current protocol it accepts either
 * an unframed packet, which it re-wraps into an escaped AA…BB frame for onPacket, or an AA…BB
 * frame handed as is to handleFrame. In legacy mode, frames are sized from their second byte.
 * Leftover bytes stay buffered for later reads, and a read error triggers handleReadError and a
 * reconnect on a separate thread.
 */
package com.bbpos.device;

import java.io.ByteArrayOutputStream;

final class ReadThread extends Thread {
    BluetoothController device;
    /**
     * Bytes received but not yet consumed as a frame; it is reset or replaced each time a frame is
     * cut from it.
     */
    private ByteArrayOutputStream receiveBuffer;

    private ReadThread(BluetoothController bluetoothController) {
        receiveBuffer = new ByteArrayOutputStream();
        device = bluetoothController;
    }

    ReadThread(BluetoothController bluetoothController, byte ignored) {
        this(bluetoothController);
    }

    @Override
    public final void run() {
        while (device.running) {
            try {
                // available() is checked first so the read does not block, letting the loop notice
                // running going false.
                int available = device.inputStream.available();
                if (available > 0) {
                    byte[] buffer = new byte[available];
                    int read = device.inputStream.read(buffer, 0, buffer.length);
                    byte[] received = new byte[read];
                    System.arraycopy(buffer, 0, received, 0, read);
                    receiveBuffer.write(received, 0, received.length);
                    byte[] bytes = receiveBuffer.toByteArray();
                    if (!device.legacyProtocol) {
                        // Frames are only searched while at least 7 bytes are buffered; shorter
                        // data waits for the next read.
                        while (bytes != null && bytes.length >= 7) {
                            // Unframed packet: 00 00, two length bytes, body, checksum
                            if (bytes[0] == 0 && bytes[1] == 0) {
                                // Example: length bytes 00 03 give a 3-byte body, so 8 bytes are
                                // needed: 4 header, 3 body and 1 checksum.
                                int length = (bytes[2] & 255) << 8 | (bytes[3] & 255);
                                if (bytes.length >= length + 5) {
                                    byte[] covered = new byte[length + 4];
                                    System.arraycopy(bytes, 0, covered, 0, covered.length);
                                    // The checksum covers header and body; on a mismatch the bytes
                                    // fall through to the AA search below.
                                    if (Checksum.calculate(covered) == bytes[covered.length]) {
                                        receiveBuffer.reset();
                                        if (covered.length + 1 < bytes.length) {
                                            receiveBuffer.write(bytes, covered.length + 1, bytes.length - covered.length - 1);
                                        }
                                        length += 5;
                                        byte[] packet = new byte[length];
                                        System.arraycopy(bytes, 0, packet, 0, packet.length);
                                        // Wrap in AA ... BB, escaping AA, BB and CC with a CC byte
                                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                        byteArrayOutputStream.write(170);
                                        for (int index = 0; index < packet.length; index++) {
                                            // -86, -69 and -52 are AA, BB and CC as signed bytes;
                                            // each gets a CC in front so onPacket receives a
                                            // properly escaped frame.
                                            if (packet[index] == -86 || packet[index] == -69 || packet[index] == -52) {
                                                byteArrayOutputStream.write(204);
                                            }
                                            byteArrayOutputStream.write(packet[index]);
                                        }
                                        byteArrayOutputStream.write(187);
                                        device.onPacket(byteArrayOutputStream.toByteArray());
                                        // Only one unframed packet is handled per pass; any
                                        // remainder is looked at only after more bytes arrive,
                                        // since the outer loop acts on available() > 0.
                                        break;
                                    }
                                } else {
                                    // The rest of the packet is still to come: it stays buffered.
                                    break;
                                }
                            }
                            // Skip to the next AA start byte
                            int i = 0;
                            while (i < bytes.length && bytes[i] != -86) {
                                i++;
                            }
                            // If no AA is found, i equals the length and the buffer is emptied.
                            if (i > 0) {
                                receiveBuffer.reset();
                                receiveBuffer.write(bytes, i, bytes.length - i);
                                bytes = receiveBuffer.toByteArray();
                            }
                            // A BB byte preceded by an even number of CC escapes ends the frame
                            boolean frameFound = false;
                            // Scanning starts at 1 so the opening AA is never taken as the end.
                            i = 1;
                            while (i < bytes.length) {
                                if (bytes[i] == -69) {
                                    int escapes = 0;
                                    for (int j = i - 1; j >= 0 && bytes[j] == -52; j--) {
                                        escapes++;
                                    }
                                    // Example: in AA 01 CC BB 02 BB the first BB has one CC before
                                    // it and is data; the second has none and ends a 6-byte frame.
                                    if (escapes % 2 == 0) {
                                        byte[] frame = new byte[i + 1];
                                        System.arraycopy(bytes, 0, frame, 0, frame.length);
                                        BluetoothController.handleFrame(device, frame);
                                        // A new buffer takes whatever followed the frame, and the
                                        // loop tries that rest.
                                        receiveBuffer = new ByteArrayOutputStream();
                                        if (bytes.length == frame.length) {
                                            bytes = null;
                                        } else {
                                            receiveBuffer.write(bytes, frame.length, bytes.length - frame.length);
                                            bytes = receiveBuffer.toByteArray();
                                        }
                                        frameFound = true;
                                        break;
                                    }
                                }
                                i++;
                            }
                            // No closing BB yet, so the partial frame stays buffered.
                            if (!frameFound) {
                                break;
                            }
                        }
                    } else if (bytes.length > 1) {
                        // Legacy frames: the second byte holds the length
                        for (; bytes.length > 1 && (bytes[1] & 255) + 3 <= bytes.length; bytes = receiveBuffer.toByteArray()) {
                            // Example: a second byte of 5 makes an 8-byte frame; the loop repeats
                            // while another whole frame is buffered.
                            byte[] frame = new byte[(bytes[1] & 255) + 3];
                            System.arraycopy(bytes, 0, frame, 0, frame.length);
                            BluetoothController.handleFrame(device, frame);
                            receiveBuffer = new ByteArrayOutputStream();
                            // The buffer was just replaced with an empty one, so an exact fit
                            // leaves nothing buffered.
                            if (bytes.length == frame.length) {
                                break;
                            }
                            receiveBuffer.write(bytes, frame.length, bytes.length - frame.length);
                        }
                    }
                }
            } catch (Exception e) {
                // Errors seen after running is cleared are ignored, so a normal shutdown does not
                // start a reconnect.
                if (device.running) {
                    BluetoothController.handleReadError(device);
                    // Reconnecting runs on its own thread, not on this one.
                    new Thread(new ReconnectTask(this)).start();
                }
            }
            if (device.running) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }
}
