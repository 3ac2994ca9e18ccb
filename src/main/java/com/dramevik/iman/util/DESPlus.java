package com.dramevik.iman.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES cipher of the shared-data passwords held in the ValidUser list of values. The first eight
 * bytes of the key string are the DES key; the text is enciphered in ECB mode with PKCS5 padding
 * and written as hex, so it never holds the ':' that separates the list's fields.
 */
public class DESPlus
{
    private final SecretKey key;

    public DESPlus(String keyText) throws Exception
    {
        byte[] keyBytes = Arrays.copyOf(keyText.getBytes(StandardCharsets.UTF_8), 8);
        key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
    }

    public String encrypt(String plainText) throws Exception
    {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    public String decrypt(String hexText) throws Exception
    {
        byte[] bytes = new byte[hexText.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception
    {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, key);
        return cipher;
    }
}
