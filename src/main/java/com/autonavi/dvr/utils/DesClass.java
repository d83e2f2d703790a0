package com.autonavi.dvr.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密：协议上发送的值（位置、身份证号）和轨迹库中存储的经纬度。
 * DES/ECB/PKCS5Padding，密文为Base64文本。
 */
public class DesClass {

    /** The key the first version used is not in the sources; values encrypted here use this one. */
    private static final byte[] KEY = {'c', 'c', 'd', 'v', 'r', 'k', 'e', 'y'};

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    public static String encryptString(String plain) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decryptString(String cipherText) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        byte[] bytes;
        try {
            bytes = Base64.decode(cipherText, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IllegalBlockSizeException("not a Base64 cipher text");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DES"));
        return new String(cipher.doFinal(bytes), "UTF-8");
    }
}
