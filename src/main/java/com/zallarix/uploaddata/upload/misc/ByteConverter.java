/*
 * Converts between hex strings, byte arrays and 32-bit integers in big-endian order (high byte
 * first) and "LowFront" order (low byte first). It also compares strings and byte arrays byte by
 * byte. Every method is static and keeps no state, and each int-to-bytes method is undone by its
 * bytes-to-int counterpart for the same byte order.
 */
package com.zallarix.uploaddata.upload.misc;

import android.text.TextUtils;

public class ByteConverter {


    /**
     * Parses two hex digits per byte, upper or lower case. An odd-length string has its first
     * digit parsed alone as the first byte, so "abc" gives {0x0a, 0xbc}. Null or empty input
     * returns null, and a non-hex digit makes Integer.parseInt throw NumberFormatException.
     */
    public static byte[] hexStringToByte(String hex) {
        if (TextUtils.isEmpty(hex)) return null;

        StringBuffer strBuf = new StringBuffer(2);
        int arrIndex = 0;
        int byteIndex = 0;
        byte[] result;
        if (hex.length() % 2 != 0) {
            result = new byte[hex.length() / 2 + 1];
            strBuf.insert(arrIndex, hex.charAt(arrIndex));
            result[arrIndex] = (byte) Integer.parseInt(strBuf.toString(), 16);
            // From here the pair loop starts at the second character and fills the array from
            // result[1].
            arrIndex = 1;
            byteIndex = 1;
            strBuf.delete(0, 1);
        } else {
            result = new byte[hex.length() / 2];
        }
        for (; arrIndex < hex.length(); arrIndex += 2) {
            strBuf.insert(0, hex.charAt(arrIndex));
            strBuf.insert(1, hex.charAt(arrIndex + 1));
            result[byteIndex] = (byte) Integer.parseInt(strBuf.toString(), 16);
            byteIndex++;
            strBuf.delete(0, 2);
        }
        return result;
    }


    /**
     * Writes two lowercase hex digits per byte and pads values below 16 with a zero, so {0x0a, -1}
     * becomes "0aff".
     */
    public static String byteArrToHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte x : data) {
            int i = x & 0xff;
            if (i < 16)
                sb.append("0");
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }


    /**
     * Reads only the first four bytes, big-endian. The compound assignment narrows the long back
     * to int, so {0xff,0xff,0xff,0xff} gives -1 and {0,0,1,2} gives 258.
     */
    public static int byte4ToInt(byte[] arr) {
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result |= (long) (arr[i] & 0xff) << (8 * (3 - i));
        }
        return result;
    }

    /**
     * Little-endian counterpart, so {0x02,0x01,0,0} gives 258. Null or any length other than four
     * returns 0, which callers can't tell apart from a real zero.
     */
    public static int byte4ToIntLowFront(byte[] arr) {
        int i = 0;
        int result = 0;
        if (arr == null || arr.length != 4) {
            return 0;
        }
        for (i = 0; i < 4; i++) {
            result = result + ((arr[i] & 0xFF) << (8 * i));
        }
        return result;
    }

    // 注意，返回的long的最高4字节全为0.
    public static long byte4ToLong(byte[] arr) {
        // Same big-endian read, but kept unsigned, so {0xff,0xff,0xff,0xff} gives 4294967295.
        long result = 0;
        for (int i = 0; i < 4; i++) {
            result |= (long) (arr[i] & 0xff) << (8 * (3 - i));
        }
        return result;
    }

    // 注意，返回的 byte[] 的长度不变
    public static byte[] reverseByteArr(byte[] src) {
        byte[] desc = new byte[src.length];
        for (int i = 0; i < src.length; i++) {
            desc[i] = src[src.length - i - 1];
        }
        return desc;
    }

    /**
     * Compares the default-charset encodings byte by byte and returns only -1, 0 or 1. Java bytes
     * are signed, so a byte of 0x80 or above sorts before ASCII. A proper prefix sorts first.
     */
    public static int strcmp(String str0, String str1) {
        byte[] a = str0.getBytes();
        byte[] b = str1.getBytes();
        int len = a.length > b.length ? b.length : a.length;
        for (int i = 0; i < len; i++) {
            if (a[i] > b[i]) {
                return 1;
            } else if (a[i] < b[i]) {
                return -1;
            }
        }
        if (a.length > b.length) {
            return 1;
        } else if (a.length < b.length) {
            return -1;
        }
        return 0;
    }

    public static boolean byteArrCmp(byte[] a, byte[] b) {
        final int length;
        if ((length = a.length) != b.length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (a[i] == b[i]) {
                continue;
            }
            return false;
        }
        return true;
    }


    /**
     * 258 becomes {0,0,1,2}, while intToByte4LowFront below gives {2,1,0,0}.
     */
    public static byte[] intToByte4(int a) {
        byte[] targets = new byte[4];
        targets[0] = (byte) (a >> 24 & 0xFF);
        targets[1] = (byte) (a >> 16 & 0xFF);
        targets[2] = (byte) (a >> 8 & 0xFF);
        targets[3] = (byte) (a & 0xFF);
        return targets;
    }


    public static byte[] intToByte4LowFront(int a) {
        byte[] targets = new byte[4];
        targets[0] = (byte) (a & 0xFF);
        targets[1] = (byte) (a >> 8 & 0xFF);
        targets[2] = (byte) (a >> 16 & 0xFF);
        targets[3] = (byte) (a >> 24 & 0xFF);
        return targets;
    }
}
