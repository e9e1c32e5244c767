/*
 * Wraps one process-wide AES/CBC/PKCS5Padding cipher pair built from a 16-byte key and a 16-byte
 * IV, plus a hex formatter for the output. getInstance creates the single instance on first use,
 * and encrypt then runs every message through that same initialized cipher, so the key and IV stay
 * fixed afterwards.
 */
package com.calvodor.multiVoice.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具包 
 * <p>Description: AesCipher</p>
 * 
 */
final class AesCipher 
{
    private static AesCipher instance = null;
    private String transformation = null;
    private byte[] key = new byte[16];
    private byte[] iv = new byte[16];
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;
    private AesCipher(byte[] key, byte[] iv) throws Exception 
    {
        if (key == null || key.length != 16) 
        {
            throw new RuntimeException("Secret key must be 16 bytes");
        }

        if (iv == null || iv.length != 16) 
        {
            throw new RuntimeException("IV must be 16 bytes");
        }
        // Copies into this object's own arrays, so later changes to the caller's arrays don't
        // alter the stored key or IV.
        System.arraycopy(key, 0, this.key, 0, 16);
        System.arraycopy(iv, 0, this.iv, 0, 16);
        // create ciphers
        transformation = "AES/CBC/PKCS5Padding";     
        SecretKeySpec aesKey = new SecretKeySpec(this.key, "AES");
        IvParameterSpec paramSpec = new IvParameterSpec(this.iv);
        final String ciphertransformation = transformation;
        encryptCipher = Cipher.getInstance(ciphertransformation);
        decryptCipher = Cipher.getInstance(ciphertransformation);
        encryptCipher.init(Cipher.ENCRYPT_MODE, aesKey, paramSpec);
        decryptCipher.init(Cipher.DECRYPT_MODE, aesKey, paramSpec);

    }
    /**
     * doFinal resets the cipher to its initialized state, so each call encrypts independently with
     * the same key and IV.
     */
    public final byte[] encrypt(byte[] msgb) throws Exception 
    {
        return encryptCipher.doFinal(msgb);
    }
    public static String toHex(byte[] bytes) 
    {
        StringBuffer s = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) 
        {
            // Pads values below 0x10 with a leading zero so each byte gives exactly two digits,
            // e.g. 0x0A becomes "0a" and -1 becomes "ff".
            if ((bytes[i] & 0xff) < 0x10) 
            {
                s.append("0");
            }
            s.append(Integer.toString(bytes[i] & 0xff, 0x10));
        }
        return s.toString();      
    }
    /**
     * The arguments are used only while no instance exists. If construction throws, the error is
     * printed, null is returned and the next call tries again.
     */
    public static AesCipher getInstance(byte[] key, byte[] iv) 
    {
        if (instance == null) 
        {
            try 
            {
                instance = new AesCipher(key, iv);
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }        
        return instance;
    }
}
