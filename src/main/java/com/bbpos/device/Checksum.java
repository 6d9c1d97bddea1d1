package com.bbpos.device;

/**
 * Frame checksum: the byte that makes all the covered bytes sum to zero, modulo 256.
 */
final class Checksum {
    static byte calculate(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum += b;
        }
        return (byte) -sum;
    }
}
