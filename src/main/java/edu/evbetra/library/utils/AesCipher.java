/*
 * Encrypts strings with AES under one fixed key and carries the ciphertext as uppercase hex text.
 * encryptToHex encodes the text as UTF-8 bytes, encrypts them and hex-encodes the result;
 * decryptFromHex reverses these steps. The private crypto helpers catch their own failures and
 * return null, and decryptFromHex turns that null into an empty string.
 */
package edu.evbetra.library.utils;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class for AES Encryption
 */
public class AesCipher {

    private static final String ALGORITHM = "AES";
    private static final String KEY_STR = "YOUR_AES_KEY_16B";
    static boolean initialized = false;

    public static String bytesToHex(byte[] bArray) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 gives ff rather than ffffffff. A
            // lone digit such as a is padded to 0A, so each byte always takes exactly two
            // characters.
            String hex = Integer.toHexString(0xFF & bArray[i]);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }
    public static byte[] hexToBytes(String sHex) {
        // Empty input returns null. An odd length drops its last character through integer
        // division, so ABC yields the single byte 0xAB. A non-hex character makes parseInt throw.
        if (sHex.length() < 1)
            return null;
        else {
            byte[] encrypted = new byte[sHex.length() / 2];
            for (int i = 0; i < sHex.length() / 2; i++) {
                int high = Integer.parseInt(sHex
                        .substring(i * 2, i * 2 + 1), 16);
                int low = Integer.parseInt(sHex.substring(i * 2 + 1, i * 2 + 2), 16);
                // For example, FF gives 15*16+15 = 255, which the byte cast stores as -1.
                encrypted[i] = (byte) (high * 16 + low);
            }
            return encrypted;
        }
    }
    /**
     * private method
     * encrypt plain text
     */
    private static byte[] encrypt(String plaintext, String keyStr) {
        byte[] ret;
        try {
            byte[] key = getKeyBytes(keyStr);
            SecretKey skeySpec = new SecretKeySpec(key, ALGORITHM);
            // PKCS5 padding always adds 1 to 16 bytes. So 5 bytes of text become 16 bytes (32 hex
            // characters), and 16 bytes of text become 32 bytes.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] byteContent = plaintext.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            ret = cipher.doFinal(byteContent);
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
            ret = null;
        } catch (javax.crypto.NoSuchPaddingException e) {
            e.printStackTrace();
            ret = null;
        } catch (java.security.InvalidKeyException e) {
            e.printStackTrace();
            ret = null;
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
            ret = null;
        } catch (IllegalBlockSizeException e){
            e.printStackTrace();
            ret = null;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            ret = null;
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    /**
     * private method
     * decrypt byte array
     */
    private static byte[] decrypt(byte[] content, String keyStr) {
        byte[] ret;
        try {
            byte[] key = getKeyBytes(keyStr);
            SecretKey skeySpec = new SecretKeySpec(key, ALGORITHM);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            ret = cipher.doFinal(content);
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
            ret = null;
        } catch (javax.crypto.NoSuchPaddingException e) {
            e.printStackTrace();
            ret = null;
        } catch (java.security.InvalidKeyException e) {
            e.printStackTrace();
            ret = null;
        } catch (IllegalBlockSizeException e){
            e.printStackTrace();
            ret = null;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            ret = null;
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }
    public static String encryptToHex(String raw){
        byte[] bytes = encrypt(raw,KEY_STR);
        // If encrypt returns null, bytesToHex reads the length of null and throws
        // NullPointerException.
        return bytesToHex(bytes);
    }
    public static String decryptFromHex(String encrypted){
        byte[] bytes = hexToBytes(encrypted);
        bytes = decrypt(bytes,KEY_STR);
        // Input of the wrong length, or input encrypted under another key, usually ends here as an
        // empty string. Non-hex characters instead throw from hexToBytes, which runs outside any
        // try block.
        if(bytes == null)return "";
        return new String(bytes);
    }


    private static byte[] getKeyBytes(String key) {
        // The key string's bytes in the default charset become the key, and AES accepts only 16,
        // 24 or 32 of them. Any other length fails cipher init, and the caller gets null. A null
        // key gets a new 24-byte array.
        return key != null ? key.getBytes() : new byte[24];
    }


}
