package com.jalnovan.ui;

/**
 * Decodes the provisioning server's Base64 answer with Android's own decoder.
 */
public class Base64 {

    public static byte[] decode(String encoded) {
        return android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
    }
}
