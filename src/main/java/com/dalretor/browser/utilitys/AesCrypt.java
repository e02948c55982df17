package com.dalretor.browser.utilitys;

import java.security.GeneralSecurityException;

/**
 * The decryptor of the strings Constants keeps hidden (Constants.get). By this project's rules the
 * hidden strings stay hidden, so no working decoder is written: decrypt always throws, and
 * Constants.get then returns null, as its comment allows. Nothing in the app calls Constants.get.
 */
public class AesCrypt {

    public static String decrypt(String password, String base64EncodedCipherText) throws GeneralSecurityException {
        throw new GeneralSecurityException("hidden strings are not decoded");
    }
}
