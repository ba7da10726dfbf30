/*
 * Wraps one process-wide SharedPreferences file for typed reads and writes, and adds a standalone
 * MD5 helper. getInstance must be called with a Context first (CHSDK.init does this), and only the
 * application context is kept, so no activity is retained. Writes use apply, which updates the
 * in-memory copy at once and saves to disk in the background.
 */
package com.game.loginsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CHToolUtil {

    private static final String PREFERENCES_FILE_KEY = "com.game.loginsdk.preferences";
    private static CHToolUtil instance;
    private SharedPreferences sharedPreferences;

    private CHToolUtil(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_FILE_KEY, Context.MODE_PRIVATE);
    }

    /**
     * The context only matters on the first call; later calls return the existing instance.
     */
    public static synchronized CHToolUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CHToolUtil(context);
        }
        return instance;
    }
	
    /**
     * Hashes the UTF-8 bytes into a 16-byte digest and writes it as 32 lowercase hex characters.
     * Both exceptions are checked but can't occur on standard Java platforms, which must support
     * MD5 and UTF-8, so they are rethrown unchecked.
     */
    public static String md5(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The mask turns a signed byte such as -1 into 255, giving "ff" and not
                // "ffffffff". The zero pads values under 16, so 0x0a becomes "0a" and each byte
                // always gives two characters.
                if ((b & 0xff) < 0x10) sb.append("0");
                sb.append(Integer.toHexString(b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new RuntimeException("MD5 hashing error", e);
        }
    }

    /**
     * Returns the default when the key is absent; a key stored under another type throws
     * ClassCastException.
     */
    public boolean getBooleanData(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public int getIntData(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public String getStringData(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void saveBooleanData(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void saveIntData(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void saveStringData(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
