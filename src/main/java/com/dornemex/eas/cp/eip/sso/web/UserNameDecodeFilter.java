/*
 * Decrypts Base64 AES/ECB ciphertext from the client into UTF-8 text with one fixed key; nothing
 * is kept between calls.
 */
package com.dornemex.eas.cp.eip.sso.web;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密客户端加密的字符串：AES/ECB/PKCS5Padding，密文为 Base64 文本，明文为 UTF-8。
 */
public class UserNameDecodeFilter {

    private static final String KEY = "dnmx@PortalLogin";

    public static String decrypt(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        // Invalid Base64 throws IllegalArgumentException and broken padding makes doFinal throw;
        // both reach the caller.
        return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }
}
