package com.dravotra.sq360.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5 of UTF-8 text, for request signs, the login password and file names.
 */
public class MD5 {

    public static String getSign(String plainText) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(plainText.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * The password travels as its MD5, never as typed.
     */
    public static String getLoginEncryptPwd(String password) {
        return encrypt(password);
    }

    public static String encrypt(String text) {
        try {
            return getSign(text);
        } catch (NoSuchAlgorithmException e) {
            // every Java platform provides MD5
            throw new IllegalStateException(e);
        }
    }
}
