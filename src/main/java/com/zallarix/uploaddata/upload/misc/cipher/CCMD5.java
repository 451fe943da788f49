/*
 * Computes MD5 or SHA-1 digests of byte arrays, strings and files, and returns them as raw bytes
 * or as hex text. Each method gets its own MessageDigest, so no state is shared and the methods
 * can be called in any order. Hex text comes from ByteConverter.byteArrToHexString, from the local
 * byte2Hex, or from a local formatting loop. md516 and getFileMD5 keep only the middle 16 of the
 * 32 hex characters. Most failures come back as null or "" rather than as exceptions.
 */
package com.zallarix.uploaddata.upload.misc.cipher;

import com.zallarix.uploaddata.upload.misc.ByteConverter;
import com.zallarix.uploaddata.upload.misc.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CCMD5 
{
	public CCMD5()
	{
	}
	
	/**
	 * Returns the 16-byte MD5 of the whole array, or null if the platform has no MD5; md5(String)
	 * and md5Str build on it.
	 */
	public static byte[] md5( byte[] _sData )
	{
		byte[] retArr = null;
		try 
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			retArr = md.digest( _sData );
		} 
		catch(NoSuchAlgorithmException e) 
		{
		}
		return retArr;
		
	}
	
	/**
	 * Encodes as UTF-8 before hashing, so the digest does not depend on the device charset; a null
	 * digest passes through as null.
	 */
	public static String md5( String _sInput )
	{
		byte[] retArr = null;
		try 
		{
			retArr = md5( _sInput.getBytes( "UTF-8" ) );
		} 
		catch (UnsupportedEncodingException e) 
		{
		}
		if( retArr == null )
		{
			return null;
		}
		
		return ByteConverter.byteArrToHexString( retArr );
	}
	
	public static String md5Str( byte[] _sData )
	{
		byte[] retArr = md5( _sData );
		if( retArr == null )
		{
			return null;
		}
		
		return ByteConverter.byteArrToHexString( retArr );
	}
	
    /**
     * Hashes the input in the platform default charset, so for non-ASCII text the result can
     * differ from md5(String); returns "" if MD5 is unavailable.
     */
    public static String md516( String _sInput )
    {
    	String retName = "";
    	
    	try
    	{
	    	MessageDigest md = MessageDigest.getInstance("MD5");  
	        
	        md.update((_sInput).getBytes()); 
	        byte[] retBytes = md.digest();  
		    
	        StringBuilder buf = new StringBuilder("");
	        for( byte eachByte : retBytes )
	        {
		        // Turns the signed byte into 0..255, e.g. (byte)0xAB is -85, plus 256 gives 171,
		        // which prints as "ab".
		        int i = (int) eachByte;
		        if (i < 0)
		        {
		        	i += 256;
		        }
		        // Values below 16 give one hex digit, so a zero is prepended (10 becomes "0a") and
		        // every byte yields exactly two characters.
		        if (i < 16) 
		        {
		        	buf.append('0');
		        }
		        buf.append(Integer.toHexString(i));// 将整型 十进制 i 转换为16进制
	        }
	        retName = buf.toString();
	        // Keeps hex characters 8 to 23, which are digest bytes 4 to 11.
	        retName = buf.toString().substring(8, 24);
    	}
    	catch( NoSuchAlgorithmException e )
    	{
    	}
        return retName;		
    }
	
	/**
	 * Gives the full 32-character hex digest; a null, missing or non-file path, or any I/O error,
	 * gives "".
	 */
	public static String getFileMD532(File _f) 
	{
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			if (_f == null || !_f.exists() || !_f.isFile())
				return "";

			RandomAccessFile raf = new RandomAccessFile(_f, "r");
			try {
				byte[] tempBuf = new byte[1024 * 1024 * 10];
				int nReadlen = 0;
				// Reads in 10 MiB chunks until read returns -1, and feeds only the nReadlen bytes
				// actually read.
				while ((nReadlen = raf.read(tempBuf)) != -1) {
					md.update(tempBuf, 0, nReadlen);
				}

				return ByteConverter.byteArrToHexString(md.digest());
			} finally {
				raf.close();
			}
		} catch (NoSuchAlgorithmException e) {
			return "";
		} catch (IOException e) {
			return "";
		}
	}
	
	/**
	 * Returns the middle 16 hex characters of the file's MD5, like md516; an I/O error gives null.
	 */
	public static String getFileMD5( File file )
	{
		byte[] buffer = new byte[1024];
		MessageDigest digest = null;
		int numRead = 0;
		FileInputStream fis = null;

		try {
			digest = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(file);
			while ((numRead = fis.read(buffer, 0, 1024)) != -1) 
			{
				digest.update(buffer, 0, numRead);
			}
			fis.close();
		} 
		catch (NoSuchAlgorithmException e) 
		{
		}
		catch (IOException e) 
		{
			return null;
		}
		finally
		{
			IOUtils.close(fis);
		}
		
		// The signum 1 makes BigInteger read the bytes as unsigned, and %032x pads with zeros so
		// leading zero bytes survive: a digest starting 0x00 0x0f prints "000f..." rather than
		// "f...".
		return String.format("%032x", new BigInteger(1, digest.digest())).substring(8, 24);
    }
	
	/**
	 * Uses SHA-1 when bSha1 is true and MD5 otherwise, with uppercase hex from byte2Hex; any
	 * exception, such as a missing file, gives null.
	 */
	public static String getFileShaOrMd5(final File file, final boolean bSha1 )
	{
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(file);
			MessageDigest digest = MessageDigest.getInstance(bSha1 ? "SHA-1" : "MD5");
			byte[] buffer = new byte[1024 * 50];
			int nRead = 0;
			while ((nRead = in.read(buffer)) > 0) 
			{
				digest.update(buffer, 0, nRead);
			}
			return byte2Hex(digest.digest());
		} 
		catch (Exception e) 
		{
			return null;
		} 
		finally 
		{
			IOUtils.close(in);
		}
	}
	
	/**
	 * Writes each byte as two uppercase hex digits; 0 and 0xFF are handled directly.
	 */
	public static String byte2Hex(byte[] bytes) 
	{
		StringBuilder sign = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) 
		{
			byte valueByte = bytes[i];
			if( valueByte == 0 )
			{
				sign.append( "00" );
				continue;
			}
			if( valueByte == (byte)0xFF )
			{
				sign.append( "FF" );
				continue;
			}
			// A negative byte sign-extends to eight digits, e.g. (byte)0x9C is -100 and gives
			// "FFFFFF9C", so only the last two are kept; 1 to 15 give one digit and get a leading
			// zero.
			String hex = Integer.toHexString(valueByte).toUpperCase();
			if(hex.length()==8){
				hex = hex.substring(6,8);
			}
			if (hex.length() < 2) {
				sign.append('0');
			}
			sign.append(hex);
		}
		return sign.toString();
	}
	
	/**
	 * Returns the raw 16 digest bytes of the string in the default charset, or null if MD5 is
	 * unavailable.
	 */
	public static byte[] getStringMD5DigestPlayer( String _sInput )
	{
		byte[] buff = _sInput.getBytes();
		byte[] md5byte= null;
		try 
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(buff);
			md5byte = md5.digest();
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}
		
		return md5byte;
	}
	
	/**
	 * Returns the raw digest bytes of the file; a missing file or read error prints the trace and
	 * gives null.
	 */
	public static byte[] getFileMD5DigestPlayer(File file) 
	{
		byte[] buffer = new byte[1024];
		MessageDigest digest = null;
		int numRead = 0;
		FileInputStream fis = null;
		
		try 
		{
			digest = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(file);
			while ((numRead = fis.read(buffer, 0, 1024)) != -1) 
			{
				digest.update(buffer, 0, numRead);
			}
			fis.close();
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			return null;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			IOUtils.close(fis);
		}
		
		return digest.digest();
	}
	
	/**
	 * Same as getFileMD5DigestPlayer, but converts the digest to hex with ByteConverter.
	 */
	public static String getFileMD5Player(File file) {
		byte[] buffer = new byte[1024];
		MessageDigest digest = null;
		int numRead = 0;
		FileInputStream fis = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(file);
			while ((numRead = fis.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, numRead);
			}
			fis.close();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IOUtils.close(fis);
		}
		
		return ByteConverter.byteArrToHexString(digest.digest());
	}
	
	public static String getByteArrDataMD5( byte[] _dataArr )
	{
		MessageDigest digest = null;
		try 
		{
			digest = MessageDigest.getInstance("MD5");
			int nPos = 0;
			// Offset 0 and the full length hash the whole array.
			digest.update(_dataArr, nPos, _dataArr.length);
		} 
		catch (NoSuchAlgorithmException e) 
		{
		}
		
		if( digest == null )
		{
			return null;
		}
		return ByteConverter.byteArrToHexString(digest.digest());
	}
}
