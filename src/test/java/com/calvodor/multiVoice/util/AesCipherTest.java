/*
 * Checks that AesCipher's output decrypts under plain AES/CBC/PKCS5Padding with the same key and
 * IV. It also checks that toHex writes two lowercase digits for each byte.
 */
package com.calvodor.multiVoice.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipherTest {

    /**
     * Each is 16 ASCII bytes: an AES-128 key, and an IV of one block.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void encryptsWithKeyAndIvAndGivesHex() throws Exception {
        byte[] plain = "user-42".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = AesCipher.getInstance(KEY, IV).encrypt(plain);

        Cipher decrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
        decrypt.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        assertArrayEquals(plain, decrypt.doFinal(sealed));

        // Leading zeros stay, and 0xff prints as ff, not as a sign-extended value.
        assertEquals("000fff10", AesCipher.toHex(new byte[] {0x00, 0x0f, (byte) 0xff, 0x10}));
        // The 7 bytes of "user-42" pad to one 16-byte block, which gives 32 hex digits.
        assertEquals(32, AesCipher.toHex(sealed).length());
    }
}
