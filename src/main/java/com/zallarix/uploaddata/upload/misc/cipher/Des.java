/*
 * Encrypts and decrypts strings with single DES and with triple DES (DESede). The DES pair passes
 * ciphertext as uppercase hex and throws key and cipher errors to the caller. The 3DES pair uses
 * CBC with PKCS5 padding and passes ciphertext as Base64; it logs failures and returns "". No
 * state is kept between calls, since each call builds its own key and Cipher.
 */
package com.zallarix.uploaddata.upload.misc.cipher;

import android.util.Base64;

import com.zallarix.uploaddata.Utils.DyLog;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Des 
{
	/**
	 * 加密以String明文输入,String密文输出
	 */
	public static String enCrypto( String strMing, String _sEnCryptoKey ) throws InvalidKeySpecException, InvalidKeyException,
		NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException	
	{
		StringBuilder sbOut = new StringBuilder();
		// DESKeySpec uses the first 8 bytes of the key in the default charset and throws
		// InvalidKeyException if there are fewer.
		DESKeySpec dks = new DESKeySpec( _sEnCryptoKey.getBytes() );
		
		SecretKeyFactory skf = null;
		Cipher cipher = null;
		try 
		{
			skf = SecretKeyFactory.getInstance("DES");
			// Without a mode, the provider's default mode and padding for DES apply.
			cipher = Cipher.getInstance("DES");
		} 
		catch (NoSuchAlgorithmException e) 
		{
			DyLog.e( "Des enCrypto error", e.toString() );
		}
		
		cipher.init(Cipher.ENCRYPT_MODE, skf.generateSecret(dks));
		
		byte[] byteMi = cipher.doFinal( strMing.getBytes() );
		for( int k = 0; k < byteMi.length; k++ )
		{
			// Masks each byte to 0..255 (-1 becomes 255, "ff") and pads single digits, so the hex
			// is twice the ciphertext length before uppercasing.
			int value = byteMi[k] & 0xFF;
			String sAddString = Integer.toHexString( value );
			if( sAddString.length() == 1 )
			{
				sbOut.append('0');
			}
			sbOut.append( sAddString );
		}
        
        return sbOut.toString().toUpperCase();
	}
	
	/**
	 * 解密以String密文输入,String明文输出
	 */
	public static String deCrypto( String strMi, String _sDeCryptoKey ) throws InvalidKeyException, InvalidKeySpecException,
		NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException	
	{
		DESKeySpec dks = new DESKeySpec( _sDeCryptoKey.getBytes() );
		
		SecretKeyFactory skf = null;
		Cipher cipher = null;
		try 
		{
			skf = SecretKeyFactory.getInstance("DES");
			cipher = Cipher.getInstance("DES");
		} 
		catch (NoSuchAlgorithmException e) 
		{
			DyLog.e( "Des deCrypto error", e.toString() );
		}
		
		cipher.init( Cipher.DECRYPT_MODE, skf.generateSecret(dks));
		
		// Input must be of even length, two hex digits per byte, e.g. "3F" becomes 63; parseInt
		// accepts either case, so enCrypto output decodes directly.
		byte[] digest = new byte[strMi.length() / 2];  
	    for (int i = 0; 2 * i < strMi.length(); i++) 
	    {  
	          String byteString = strMi.substring(2 * i, 2 * i + 2);  
	          int byteValue = Integer.parseInt(byteString, 16);  
	          digest[i] = (byte) byteValue;  
	    }
        
        byte[] decryptedData = cipher.doFinal( digest );
        
		// Decodes in the default charset, matching the getBytes() used in enCrypto.
		return new String( decryptedData );
	}
	
	//3des加密 方法  
	public static String encryptBy3DES(String data,String key,String iv) 
	{  
	      
	    try 
	    {  
	        // DESedeKeySpec needs at least 24 key bytes, and CBC needs an 8-byte IV, or init
	        // throws.
	        DESedeKeySpec spec = new DESedeKeySpec(key.getBytes());  
	        SecretKey secretKey = SecretKeyFactory.getInstance("DEsede").generateSecret(spec);  
	        Cipher cipher = Cipher.getInstance("DEsede/CBC/PKCS5Padding");  
	        IvParameterSpec initVector = new IvParameterSpec(iv.getBytes());  
	        cipher.init(Cipher.ENCRYPT_MODE, secretKey, initVector);  
	      
	        byte[] plainTextBytes = cipher.doFinal(data.getBytes("utf-8"));  
	        // Base64-encode the ciphertext
	        String encodedBase64 = new String( Base64.encode( plainTextBytes, Base64.DEFAULT ), "utf-8");  
	      
	        return encodedBase64;  
	    } 
	    catch (Exception e) 
	    {
	        // Padding makes even empty input encrypt to one 8-byte block, so "" can only mean
	        // failure.
	        DyLog.e("eDId = " + e.getMessage());
	    }  
	      
	    return "";   
	}  
	      
	  
	//3des解密 方法  
	public static String decryptBy3DES(String raw,String key,String iv) 
	{  
	      
	    try 
	    {  
	        DESedeKeySpec spec = new DESedeKeySpec(key.getBytes());  
	        SecretKey secretKey = SecretKeyFactory.getInstance("DEsede").generateSecret(spec);  
	      
	        Cipher cipher = Cipher.getInstance("DEsede/CBC/PKCS5Padding");  
	        IvParameterSpec initVector = new IvParameterSpec(iv.getBytes());  
	        // The key and iv must match those given to encryptBy3DES.
	        cipher.init(Cipher.DECRYPT_MODE, secretKey, initVector);  
	        byte[] plainTextBytes = null;  
	      
	        byte[] decodeBase64 = Base64.decode( raw.getBytes( "utf-8" ), Base64.DEFAULT );
	        plainTextBytes = cipher.doFinal(decodeBase64);  
	      
	        String deBase64 = new String(plainTextBytes, "utf-8");  
	        return deBase64;  
	    } 
	    catch (Exception e) 
	    {
	        // A wrong key or IV usually fails as bad padding and ends here, giving "".
	        DyLog.e("dDId = " + e.getMessage());
	    }  
	    
	    return "";  
	}
}
