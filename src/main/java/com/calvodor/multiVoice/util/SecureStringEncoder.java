/*
 * Encrypts a string with the shared AesCipher built from the static key and IV, and returns the
 * result as lowercase hex.
 */
package com.calvodor.multiVoice.util;

import com.calvodor.sdkbase.RKCloudLog;

/**
 * 加密  AesCipher辅助类
 * <p>Description: SecureStringEncoder</p>
 * 
 */
public class SecureStringEncoder 
{
    private static final String TAG = SecureStringEncoder.class.getSimpleName();
	/** 
	 * 密钥   秘钥长度必须是16个字节
	 */
	static String secretKey = "";
	/**向量长度也是16个字节*/
	static String ivText = "";
	/**
	 * 根据密钥、初始向量加密，返回十六进制字符串，失败返回null
	 */
	public static String encryptToHex(String authId) 
	{
		AesCipher sc = AesCipher.getInstance(secretKey.getBytes(), ivText.getBytes());
		String ret = null;
		// Encodes with the platform default charset. Any failure, including a null cipher from
		// getInstance, is logged and yields null.
		try 
		{
			ret = AesCipher.toHex(sc.encrypt(authId.getBytes()));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			RKCloudLog.w(TAG,""+e.getMessage());
		}		
		return ret;
	}
}
