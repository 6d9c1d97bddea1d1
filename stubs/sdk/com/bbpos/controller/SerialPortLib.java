/*
 * Stand-in for the Java side of the native serial_port library (the library itself is
 * stubs/native/stub.c): it reports ready and has nothing to start.
 */
package com.bbpos.controller;

final class SerialPortLib {
    int status() {
        return 1;
    }

    void start() {
    }

    void stop() {
    }
}
