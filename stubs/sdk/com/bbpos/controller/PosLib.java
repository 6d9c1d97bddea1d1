/*
 * Stand-in for the Java side of the native pos library (the library itself is
 * stubs/native/stub.c): it reports ready and has nothing to start.
 */
package com.bbpos.controller;

final class PosLib {
    PosLib(PosHandle handle) {
    }

    int status() {
        return 1;
    }

    void start() {
    }

    void stop() {
    }

    void startTimer() {
    }

    void startSession() {
    }

    void startReader() {
    }

    void startListener() {
    }
}
