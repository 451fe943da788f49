/*
 * Serializes primitives and strings into a growable byte array, or reads them back from a supplied
 * array, with a single cursor. The constructor or initByBuffer fixes the mode: the no-argument and
 * sized constructors write, and the byte-array constructor reads. In write mode each write grows
 * the array by doubling and getBuffer returns the bytes written. In read mode each getter checks
 * bounds and advances the cursor. Multi-byte values are big-endian, except the setReverse
 * variants, which write the low byte first.
 */
package com.renletra.misc;

import java.io.UnsupportedEncodingException;

public class SimpleBuffer {
	private static int SIZE = 64;
	private static int MODE_SERIALIZE = 0;
	private static int MODE_UNSERIALIZE = 1;
	private static String ENCODE = "UTF-8";
	
	/**
	 * In read mode this is the caller's own array, held directly and not copied.
	 */
	private byte []m_byteBuffer = null;
	private int m_size = 0 ;
	private int m_pos = 0;
	private int m_mode = MODE_SERIALIZE;
	
	// -------------------------------------------------------------------------------------
	// 构造函数
	// -------------------------------------------------------------------------------------
	public SimpleBuffer() {
		m_byteBuffer = new byte[SIZE];
		m_size = m_byteBuffer.length;
		resetPos();
		m_mode = MODE_SERIALIZE;
	}
	
	public SimpleBuffer(int initSize) {
		m_byteBuffer = new byte[initSize];
		m_size = m_byteBuffer.length;
		resetPos();
		m_mode = MODE_SERIALIZE;
	}
	
	public SimpleBuffer(byte[] buffer) {
		initByBuffer(buffer);
	}
	
	public void resetPos() {
		m_pos = 0;
	}
	
	public void initByBuffer(byte[] buffer) {
		m_byteBuffer = buffer;
		m_size = m_byteBuffer.length;
		resetPos();	
		m_mode = MODE_UNSERIALIZE;
	}
	
	// -------------------------------------------------------------------------------------
	// 写数据
	// -------------------------------------------------------------------------------------
	// 检查_size是否正常，并重试设缓冲区大小
	private boolean checkSizeAndModeErr(int _size) {
		// In read mode the write is skipped silently by returning true. Doubling repeats until the
		// pending write fits: with 64 bytes, m_pos 60 and a 10-byte write, 70 > 64, so capacity
		// becomes 128.
		if(m_mode != MODE_SERIALIZE) return true;
		while (m_pos + _size > m_size) {
			byte[] newbuffer = new byte[m_size * 2];
			System.arraycopy(m_byteBuffer, 0, newbuffer, 0, m_byteBuffer.length);
			m_byteBuffer = newbuffer;
			m_size = newbuffer.length;
		}
		return false;
	}
	//得到没有空间的缓冲区
	public byte[] getBuffer(){
		// Returns a trimmed copy of exactly m_pos bytes, or null in read mode; the internal array
		// stays in use for further writes.
		if(m_mode != MODE_SERIALIZE) return null;
		byte[] newbuffer = new byte[m_pos];
		System.arraycopy(m_byteBuffer, 0, newbuffer, 0, m_pos);
		return newbuffer;
	}
	//写入int
	public void setInt(int _val) {
		if(checkSizeAndModeErr(4)) return;
		// Big-endian: 0x01020304 is written as 01 02 03 04.
		m_byteBuffer[m_pos]   = (byte) ((_val >> 24) & 0xff);
		m_byteBuffer[m_pos+1] = (byte) ((_val >> 16) & 0xff);
		m_byteBuffer[m_pos+2] = (byte) ((_val >>  8) & 0xff);
		m_byteBuffer[m_pos+3] = (byte) ((_val >>  0) & 0xff);
		m_pos += 4;
	}

	public void setByte(byte _val) {
		if(checkSizeAndModeErr(1)) return;
		m_byteBuffer[m_pos]   = _val;
		m_pos += 1;
	}
	
	public void setLowHalfInt(int _val) {
		if(checkSizeAndModeErr(2)) return;
		// Only the low 16 bits are kept: 0x12345 is written as 23 45.
		m_byteBuffer[m_pos]   = (byte) ((_val >> 8) & 0xff);
		m_byteBuffer[m_pos+1] = (byte) ((_val >> 0) & 0xff);
		m_pos += 2;
	}
	
	public void setReverseHalfInt(int _val) {
		if(checkSizeAndModeErr(2)) return;
		// Low byte first: 0x1234 is written as 34 12.
		m_byteBuffer[m_pos]   = (byte) ((_val >> 0) & 0xff);
		m_byteBuffer[m_pos+1] = (byte) ((_val >> 8) & 0xff);
		m_pos += 2;
	}
	
	public void setReverseInt(int _val) {
		if(checkSizeAndModeErr(4)) return;
		// Low byte first: 0x01020304 is written as 04 03 02 01.
		m_byteBuffer[m_pos]   = (byte) ((_val >>  0) & 0xff);
		m_byteBuffer[m_pos+1] = (byte) ((_val >>  8) & 0xff);
		m_byteBuffer[m_pos+2] = (byte) ((_val >> 16) & 0xff);
		m_byteBuffer[m_pos+3] = (byte) ((_val >> 24) & 0xff);
		m_pos += 4;
	}
	
	public void setBytes(byte[] _data) {
		if(checkSizeAndModeErr(_data.length)) return;
		System.arraycopy(_data, 0, m_byteBuffer, m_pos, _data.length);
		m_pos += _data.length;
	}
	
	public void setString(String _str) {
		byte[] bs = null;
		try {
			// A null _str throws NullPointerException here; UnsupportedEncodingException is raised
			// only for an unknown charset name.
			bs = _str.getBytes(ENCODE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		if(bs != null)
		{
			// The length prefix is two bytes, so encodings over 65535 bytes are rejected before
			// anything is written; "hi" is written as 00 02 68 69.
			if(bs.length > 0xFFFF) throw new IllegalArgumentException("string too long: " + bs.length);
			setLowHalfInt(bs.length );
			setBytes(bs);
		}
	}

	// -------------------------------------------------------------------------------------
	// 读数据
	// -------------------------------------------------------------------------------------
	private void checkPosAndMode(int _len) {
		// Reading a buffer that is in write mode throws, so getters never read from a buffer that
		// is still being written.
		if(m_mode != MODE_UNSERIALIZE)
		{
			CCLog.e("SimpleBuffer mode error");
			throw new RuntimeException(); // 直接抛异常，防止程序错误
		}
		
		// Reading past the end logs and throws before any byte is read, leaving the cursor
		// unchanged.
		if(m_pos + _len > m_size) {
			CCLog.e("m_pos+_len>m_size(" + m_pos + "+" + _len + ">" + m_size + ")");
			throw new RuntimeException(); // 直接抛异常，防止程序错误
		}
	}

	public int getInt() {
		checkPosAndMode(4);
		int intValue = 0;
		// Each shifted byte is masked so a negative byte's sign extension does not spill into
		// higher bits; FF FF FF FE reads back as -2.
		intValue += (m_byteBuffer[m_pos + 3] & 0x000000FF);
		intValue += ((m_byteBuffer[m_pos + 2] << 8) & 0x0000FF00);
		intValue += ((m_byteBuffer[m_pos + 1] << 16) & 0x00FF0000);
		intValue += ((m_byteBuffer[m_pos] << 24) & 0xFF000000);
		m_pos += 4;
		return intValue;
	}

	public byte getByte() {
		checkPosAndMode(1);
		byte v = m_byteBuffer[m_pos];
		m_pos += 1;
		return v;
	}

	public int getLowHalfInt() {
		checkPosAndMode(2);
		int intValue = 0;
		intValue += (m_byteBuffer[m_pos + 1] & 0x000000FF);
		// The result is 0 to 65535 and never sign-extended: FF FE reads as 65534.
		intValue += ((m_byteBuffer[m_pos] << 8) & 0x0000FF00);
		m_pos += 2;
		return intValue;
	}

	public byte[] getBytes(int _len) {
		// A negative _len throws NegativeArraySizeException here, before the bounds check.
		byte[] str = new byte[_len];
		checkPosAndMode(_len);
		System.arraycopy(m_byteBuffer, m_pos, str, 0, _len);
		m_pos += _len;
		return str;
	}
	
	public String getString() {
		// Reads the two-byte length written by setString, then that many bytes decoded as UTF-8;
		// the result is null only if UTF-8 is unsupported.
		int _len = getLowHalfInt();
		byte[] bs = getBytes(_len);
		String _str = null ;
		try {
			_str = new String(bs,ENCODE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return _str;
	}
	
	
}
