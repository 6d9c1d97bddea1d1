/*
 * Stand-in for the native pos library's callback handle. parse reads a reader's answer text,
 * key=value lines, into a table.
 */
package com.bbpos.controller;

import com.bbpos.device.Response;

import java.util.Hashtable;

final class PosHandle {
    static Hashtable parse(String response) {
        return Response.table(response);
    }
}
