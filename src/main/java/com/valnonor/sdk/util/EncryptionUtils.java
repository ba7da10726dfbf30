/*
 * Two static converters: encryptString turns text into one-line Base64, and decryptString reverses
 * it.
 */
package com.valnonor.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of encrypted requests: Base64 of the UTF-8 text. decryptString undoes encryptString.
 */
public class EncryptionUtils {

    public static String encryptString(String text) {
        // NO_WRAP keeps the output on a single line with no newline characters.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decryptString(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
