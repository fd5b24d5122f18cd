/*
 * Turns a string into a text token and back. encrypt runs the UTF-8 bytes through DES with the
 * given key and writes the result as uppercase hex. It then compresses the hex with GzipUtils and
 * Base64-encodes it without line breaks, and decrypt undoes these steps in reverse order. Both
 * return null when any step throws. The base64*String helpers do only the compress and encode pair
 * and return "" on failure.
 */
package com.veltato.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CryptoUtil {

    /**
     * 加密
     */
    public static final String encrypt(String data, String key) {
        try {
            Logger.logWarning("加密前的值为：data="+data);
            // key.getBytes() uses the platform default charset, and DESKeySpec uses its first 8
            // bytes. A key shorter than 8 bytes throws InvalidKeyException and ends in the null
            // return.
            byte[] datasource = desEncrypt(data.getBytes("UTF-8"), key.getBytes());
            String retString = bytesToHex(datasource);
            retString = base64Encode(GzipUtils.compressBytes(retString.getBytes("UTF-8")));
            Logger.logWarning("加密后的值为：" + retString);
            return retString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密
     */
    public static final String decrypt(String data, String key) {
        try {
            // Read from the inside out: Base64-decode, decompress to the hex bytes, turn the hex
            // into cipher bytes, DES-decrypt, then decode as UTF-8. A wrong key usually fails with
            // BadPaddingException and returns null.
            return new String(desDecrypt(hexToBytes(GzipUtils.decompressBytes(base64Decode(data))), key.getBytes()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static final String ALGORITHM = "DES";

    /**
     * Description 根据键值进行加密
     *
     * @param key  加密键byte数组
     */
    public static byte[] desEncrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();

        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);

        // 创建一个密钥工厂，然后用它把DESKeySpec转换成
        // 一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        SecretKey securekey = keyFactory.generateSecret(dks);

        // Cipher对象实际完成加密操作

        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS7Padding");

        // 用密钥初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

        return cipher.doFinal(data);
    }

    /**
     * Description 根据键值进行解密
     *
     * @param key  加密键byte数组
     */
    public static byte[] desDecrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();

        // 从原始密钥数据创建DESKeySpec对象

        DESKeySpec dks = new DESKeySpec(key);

        // 创建一个密钥工厂，然后用它把DESKeySpec转换成

        // 一个SecretKey对象

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);

        SecretKey securekey = keyFactory.generateSecret(dks);

        // Cipher对象实际完成解密操作

        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS7Padding");

        // 用密钥初始化Cipher对象

        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);

        // 正式执行解密操作

        return cipher.doFinal(data);
    }

    public static String bytesToHex(byte[] bytes) {
        String hex = "";
        String temp;
        for (int n = 0; n < bytes.length; n++) {

            // Masking with 0xFF turns a negative byte into 0..255, and a single digit gets a
            // leading zero. For example, bytes {-1, 10} become "ff" and "0a" and are returned as
            // "FF0A".
            temp = Integer.toHexString(0XFF & bytes[n]);

            temp = temp.length() == 1 ? "0" + temp : "" + temp;
            hex = hex + temp;

        }
        return hex.toUpperCase();
    }

    public static byte[] hexToBytes(byte[] hex) {
        // Each byte needs two hex characters, so an odd length is rejected; "FF" parses to 255 and
        // the cast stores -1.
        if (hex.length % 2 != 0)
            throw new IllegalArgumentException("长度不是偶数");
        byte[] bytes = new byte[hex.length / 2];
        String value = null;
        for (int n = 0; n < hex.length; n = n + 2) {
            value = new String(hex, n, 2);
            bytes[n / 2] = (byte) Integer.parseInt(value, 16);
        }
        return bytes;
    }

    public static String base64EncodeString(String value, String encoding) {
        String rtn = "";
        try {
            rtn = base64Encode(GzipUtils.compressBytes(value.getBytes("UTF-8")));
        } catch (Exception e) {

        }
        return rtn;
    }

    public static final String base64DecodeString(String value, String encoding) {
        String rtn = "";
        try {
            rtn = new String(GzipUtils.decompressBytes(base64Decode(value)), "UTF-8");
        } catch (Exception e) {

        }
        return rtn;
    }


    /**
     * Description 使用base64加码
     */
    public static String base64Encode(byte[] datasource) {
        // NO_WRAP keeps the output on one line, and base64Decode uses the same flag so tokens
        // round-trip.
        return Base64.encodeToString(datasource,Base64.NO_WRAP);
    }

    /**
     * Description 使用base64解码
     */
    public static byte[] base64Decode(String value) {
        return Base64.decode(value,Base64.NO_WRAP);
    }

    public static void main(String[] args) {
    }
}
