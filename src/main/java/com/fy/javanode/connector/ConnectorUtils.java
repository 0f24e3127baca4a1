/*
 * Converts an int to and from four big-endian bytes for the swap-value protocol.
 */
package com.fy.javanode.connector;

/**
 * 交换值通讯的整数与字节转换（4字节，高位在前）
 */
public class ConnectorUtils {

    /**
     * The array needs at least four slots; for example 258 becomes 0, 0, 1, 2.
     */
    public static void setIntToBytes(byte[] bytes, int value) {
        bytes[0] = (byte) ((value >> 24) & 0xFF);
        bytes[1] = (byte) ((value >> 16) & 0xFF);
        bytes[2] = (byte) ((value >> 8) & 0xFF);
        bytes[3] = (byte) (value & 0xFF);
    }

    public static int getIntFromBytes(byte[] bytes) {
        // Masking with 0xFF stops sign extension, so a byte of 0xFF adds 255 rather than -1.
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }
}
