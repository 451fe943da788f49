/*
 * Computes MD5 digests as 32-character lowercase hex, either for a file's contents read in
 * 8192-byte chunks or for a string's bytes. Failures are printed and produce an empty string
 * rather than an exception.
 */
package com.zallarix.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
 * Filename: MyMD5Utils.java
 * Description: MD5工具类
 */
public class MyMD5Utils {
    public static String getMD5ForFile(File file) {
        BigInteger bi = null;
        try {
            byte[] buffer = new byte[8192];
            int len = 0;
            MessageDigest md = MessageDigest.getInstance("MD5");
            // try-with-resources closes the stream even when a read fails. The IOException then
            // reaches the outer catch and bi stays null, so the method returns an empty string.
            try (FileInputStream fis = new FileInputStream(file)) {
                while ((len = fis.read(buffer)) != -1) {
                    md.update(buffer, 0, len);
                }
            }
            byte[] digest = md.digest();
            bi = new BigInteger(1, digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String md5 = "";
        if (bi != null) {
            // BigInteger drops leading zeros, so the hex is zero-padded to 32 characters.
            md5 = String.format("%032x", bi);
        }
        return md5;
    }

    public static String getMD5ForString(String para) {
        String md5 = "";
        // Null and empty input both return the empty string without hashing.
        if (TextUtils.isEmpty(para)) {
            return md5;
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII text is hashed in that
            // encoding.
            byte[] digest = md.digest(para.getBytes());
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so toHexString
                // gives "ff" rather than "ffffffff".
                int i = b & 0xff;
                String s = Integer.toHexString(i);
                // Bytes below 0x10 produce a single hex digit, so a leading zero keeps every byte
                // at two characters. For example, 0x0a becomes "0a", not "a".
                if (s.length() == 1) {
                    s = "0" + s;
                }
                md5 += s;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5;
    }


}
