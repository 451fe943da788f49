/*
 * Growable byte accumulator: readBytes appends at m_fill, and getbytesfill drains the bytes from
 * m_pos to m_fill through a ByteBuffer view over the same array. Capacity starts at 8192 bytes and
 * doubles up to a 5 MB cap. clear rewinds both positions without zeroing the data.
 */
package com.zallarix.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/*
 * Filename: ReadBuffer.java
 */
public class ReadBuffer {
	byte[]	m_data;
	byte[]	m_tmpData;
	int		m_size = 8192;
	ByteBuffer	m_bb;
	int		m_pos;
	int		m_fill;
    int m_readbuffersize;

	static int MAX_BUF_SIZE =  5 * 1024 * 1024;

	boolean resize() {
		if (m_size >= MAX_BUF_SIZE) {
			return false;
		}

		// Doubling is capped; for example, 4 MB becomes 5 MB, and every later call returns false.
		int newsize = m_size *2 ;
		if (newsize > MAX_BUF_SIZE) {
			newsize = MAX_BUF_SIZE;
		}
		byte[] data = new byte[newsize];
		System.arraycopy(m_data, 0, data, 0, m_size);
		m_size = newsize;
		m_data = data;
		// The old view still points at the discarded array, so a new wrap is made and its position
		// restored to m_pos.
		m_bb = ByteBuffer.wrap(m_data);
		((Buffer) m_bb).position(m_pos);

		return true;
	}

	public ReadBuffer() {
		m_size = 8192;
		m_data = new byte[m_size];
		m_tmpData = new byte[1024];
		m_bb = ByteBuffer.wrap(m_data);
		m_pos = 0;
		m_fill = 0;
	}

	public byte[] getArray() {
		return m_data;
	}

	public void clear() {
		((Buffer) m_bb).position(0);
		m_pos = 0;
		m_fill = 0;
	}

	public int readBytes(byte[] src, int nread) {
		if (nread == -1) {
			return -1;
		}

		// The buffer grows until nread bytes fit after m_fill. If the cap is reached first,
		// nothing is copied and 0 is returned.
		while (m_size - m_fill < nread) {
			if (!resize()) {
				return 0;
			}
		}

		System.arraycopy(src, 0, m_data, m_fill, nread);
		m_fill += nread;
		return nread;
	}

	//残留部分转为数组
	public byte[] getbytesfill() {
		int len = m_fill - m_pos;
		byte[] bytes = new byte[len];
		m_bb.get(bytes, 0, len);
		// m_pos follows the ByteBuffer position, so the next call returns only bytes appended
		// since this one.
		m_pos = m_bb.position();
		return bytes;
	}
}
