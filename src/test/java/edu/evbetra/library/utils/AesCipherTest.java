package edu.evbetra.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The stored password is AES hex; autoLogin must get back exactly what the login stored. */
public class AesCipherTest {

    @Test
    public void roundTripAcrossBlockSizes() {
        // 15, 16 (a whole block: padding adds one more) and 20 characters, the longest allowed
        for (String password : new String[]{"abcdefghijklmno", "abcdefghijklmnop", "Ab1!Ab1!Ab1!Ab1!Ab1!"}) {
            String hex = AesCipher.encryptToHex(password);
            assertTrue(hex, hex.matches("[0-9A-F]+") && hex.length() == (password.length() / 16 + 1) * 32);
            assertEquals(password, AesCipher.decryptFromHex(hex));
        }
    }
}
