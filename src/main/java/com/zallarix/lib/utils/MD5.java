/*
 * Hashes a string with MD5 and returns the digest as lowercase hex.
 */
package com.zallarix.lib.utils;

import java.security.MessageDigest;

public class MD5
{
	public static String getMd5s(String code) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(code.getBytes());
		byte b[] = md.digest();
		int i;
		StringBuffer buf = new StringBuffer("");
		for (int offset = 0; offset < b.length; offset++)
		{
			// Bytes are signed, so -1 becomes 255 and is shown as "ff"; 10 is padded to "0a".
			i = b[offset];
			if (i < 0)
				i += 256;
			if (i < 16)
				buf.append("0");
			buf.append(Integer.toHexString(i));
		}
		return buf.toString();
	}
}
