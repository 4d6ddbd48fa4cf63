/*
 * An eager single instance that wraps a byte array in an in-memory input stream.
 */
package com.valrarix.live.live2d.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FormatTools {

    private static final FormatTools instance = new FormatTools();

    public static FormatTools getInstance() {
        return instance;
    }

    // 将byte[]转换成InputStream
    public InputStream Byte2InputStream(byte[] b) {
        return new ByteArrayInputStream(b);
    }
}
