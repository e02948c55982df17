package com.dalretor.browser.adblock;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {

    /**
     * MD5 of the text's UTF-8 bytes as 32 lowercase hex digits, each byte zero-padded to two.
     * The rule_hash values in assets/adInfo are made with it.
     */
    public static String string2MD5(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                int v = b & 0xFF;
                if (v <= 0xF) {
                    hex.append('0');
                }
                hex.append(Integer.toHexString(v));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Android runtime provides MD5.
            throw new IllegalStateException(e);
        }
    }
}
