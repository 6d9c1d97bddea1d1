/*
 * Stand-in for the serial port that the native serial_port library opens: open() joins the port
 * to an in-memory card reader (CardReader) through a pair of pipes.
 */
package com.bbpos.controller;

import com.bbpos.reader.CardReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

final class SerialPortHandle {
    private PipedInputStream in;
    private PipedOutputStream out;

    void open() throws IOException {
        PipedInputStream toReader = new PipedInputStream(4096);
        out = new PipedOutputStream(toReader);
        PipedOutputStream fromReader = new PipedOutputStream();
        in = new PipedInputStream(fromReader, 4096);
        CardReader.serve(toReader, fromReader);
    }

    InputStream getInputStream() {
        return in;
    }

    OutputStream getOutputStream() {
        return out;
    }

    void close() {
        try {
            in.close();
            out.close();
        } catch (IOException ignored) {
        }
    }
}
