/*
 * getODIN1 turns the phone's Android ID into a 40-character hex string. A platform without SHA-1
 * surfaces as IllegalStateException.
 */
package kr.co.ixmenex.api;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ODIN-1: the SHA-1 of the Android ID, in lower-case hex.
 */
public class ODIN {

    public static String getODIN1(Context context) {
        // A null Android ID would make getBytes throw NullPointerException.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(androidId.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x prints a signed byte as its unsigned form with two digits, so -1 gives ff
                // and 10 gives 0a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
