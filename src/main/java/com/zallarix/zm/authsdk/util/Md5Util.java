/*
 * Builds and compares checksums for messages passed between apps: the content, a scheme id and a
 * package name are joined with a fixed suffix, part of that string is hashed with MD5, and the
 * hash is returned as the bytes of its lowercase hex text. checkSumConsistent compares two such
 * byte arrays element by element.
 */
package com.zallarix.zm.authsdk.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util
{
	public static byte[] makeCheckSum(String context, int schemeId, String packageName) {
		StringBuffer stringBuffer = new StringBuffer();
		if (!TextUtils.isEmpty(context)) {
			stringBuffer.append(context);
		}
		
		// An empty or null content is skipped, so the string starts with the scheme id digits.
		stringBuffer.append(schemeId).append(packageName).append("<checksum-salt>");

		// Only characters 1 to 8 are hashed, for example "abc" + 42 + "com.x.y" gives "bc42com.",
		// and the result is always 32 hex characters, so the returned array is 32 bytes long.
		String sig = md5(stringBuffer.toString().substring(1, 9).getBytes());
    	return sig.getBytes();
    }
	
	/**
     * MD5加密，32位
     * @param bytes 明文
     */
    public static final String md5(byte[] bytes){
        char[] hexDigits = {'0','1','2','3','4','5','6','7',
                '8','9','a','b','c','d','e','f'};
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(bytes);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j*2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // >>> on a byte first widens it to a sign-extended int, so the & 0xf mask is
                // needed: byte 0xA3 (-93) gives 'a' for the high nibble and '3' for the low one.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns false when either array is null or empty or the lengths differ, and true only when
     * every byte matches.
     */
    public static boolean checkSumConsistent(byte[] checkSumWant, byte[] checkSumRecv) 
	{
	    if (null == checkSumWant || checkSumWant.length == 0 || null == checkSumRecv || checkSumRecv.length == 0) {
	    	ZMAuthSdkLog.d("SDK.Md5Util , checkSumConsistent ,checkSumConsistent fail , invalid arguments");
	        return false;
	    }
	    if (checkSumWant.length != checkSumRecv.length) {
	        ZMAuthSdkLog.d("SDK.Md5Util , checkSumConsistent ,checkSumConsistent fail , length is diffent");
	        return false;
	    }
	    
	    for (int i = 0; i < checkSumWant.length; ++i) {
	        if (checkSumWant[i] != checkSumRecv[i]) {
	            return false;
	        }
	    }
	    return true;
	}
}
