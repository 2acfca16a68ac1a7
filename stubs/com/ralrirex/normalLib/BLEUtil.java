// Part of the small working replacement for the maker's BLE library (not served anywhere):
// byte helpers.
package com.ralrirex.normalLib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BLEUtil {

    /** Hex text for the logs, e.g. "C8 01". */
    public static String byte2HexStr(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X ", b & 0xff));
        }
        return hex.toString().trim();
    }

    /** The IEEE-754 float of four bytes, the lowest byte first. */
    public static float combineByte_float(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }
}
