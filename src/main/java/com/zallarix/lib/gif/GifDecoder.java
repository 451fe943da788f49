package com.zallarix.lib.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes every frame of a GIF (87a or 89a) into a full-size bitmap: LZW image data, global and local
 * colour tables, transparency, interlacing and the frame disposal methods. complete() reads the whole
 * stream and closes it; a stream that is not a whole GIF throws IOException.
 */
public class GifDecoder {
	private final InputStream in;
	private byte[] data;
	private int pos;
	private int width;
	private int height;
	private final List<Bitmap> frames = new ArrayList<Bitmap>();

	public GifDecoder(InputStream in) {
		this.in = in;
	}

	public void complete() throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			data = out.toByteArray();
		} finally {
			in.close();
		}
		decode();
	}

	private void decode() throws IOException {
		String head = new String(bytes(6), "US-ASCII");
		if (!head.startsWith("GIF")) {
			throw new IOException("not a GIF");
		}
		width = u16();
		height = u16();
		int packed = u8();
		int background = u8();
		u8();
		int[] globalTable = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : null;
		int[] canvas = new int[width * height];
		int transparent = -1;
		int disposal = 0;
		for (; ; ) {
			int block = u8();
			if (block == 0x3B) {
				break;
			} else if (block == 0x21) {
				int label = u8();
				if (label == 0xF9) {
					u8();
					int flags = u8();
					u16();
					int index = u8();
					u8();
					disposal = (flags >> 2) & 7;
					transparent = (flags & 1) != 0 ? index : -1;
				} else {
					skipSubBlocks();
				}
			} else if (block == 0x2C) {
				int[] before = disposal == 3 ? canvas.clone() : null;
				int x = u16(), y = u16(), w = u16(), h = u16();
				int flags = u8();
				int[] table = (flags & 0x80) != 0 ? colorTable(2 << (flags & 7)) : globalTable;
				if (table == null) {
					throw new IOException("no colour table");
				}
				byte[] pixels = lzw(w * h);
				drawFrame(canvas, pixels, table, transparent, x, y, w, h, (flags & 0x40) != 0);
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				if (disposal == 2) {
					int color = globalTable != null && transparent < 0 ? globalTable[background] : 0;
					for (int row = y; row < Math.min(y + h, height); row++) {
						Arrays.fill(canvas, row * width + x, row * width + Math.min(x + w, width), color);
					}
				} else if (before != null) {
					canvas = before;
				}
				transparent = -1;
				disposal = 0;
			} else {
				throw new IOException("bad block " + block);
			}
		}
		if (frames.isEmpty()) {
			throw new IOException("no frames");
		}
	}

	private void drawFrame(int[] canvas, byte[] pixels, int[] table, int transparent,
			int x, int y, int w, int h, boolean interlaced) {
		int pass = 0, step = interlaced ? 8 : 1, line = 0;
		for (int i = 0; i < h; i++) {
			int row = i;
			if (interlaced) {
				while (line >= h) {
					pass++;
					line = pass == 1 ? 4 : pass == 2 ? 2 : 1;
					step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
				}
				row = line;
				line += step;
			}
			int cy = y + row;
			if (cy >= height) {
				continue;
			}
			for (int j = 0; j < w && x + j < width; j++) {
				int index = pixels[i * w + j] & 0xFF;
				if (index != transparent && index < table.length) {
					canvas[cy * width + x + j] = table[index];
				}
			}
		}
	}

	/** The LZW-coded pixels of one image, as colour indexes. */
	private byte[] lzw(int count) throws IOException {
		int minCodeSize = u8();
		int clear = 1 << minCodeSize, end = clear + 1;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		byte[] out = new byte[count];
		int codeSize = minCodeSize + 1, next = clear + 2, old = -1, first = 0;
		int bits = 0, datum = 0, n = 0, blockLeft = 0;
		for (int c = 0; c < clear; c++) {
			suffix[c] = (byte) c;
		}
		while (n < count) {
			while (bits < codeSize) {
				if (blockLeft == 0) {
					blockLeft = u8();
					if (blockLeft == 0) {
						Arrays.fill(out, n, count, (byte) 0);
						return out;
					}
				}
				datum |= u8() << bits;
				bits += 8;
				blockLeft--;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			if (old == -1) {
				out[n++] = suffix[code];
				old = first = code;
				continue;
			}
			int top = 0, in = code;
			if (code >= next) {
				stack[top++] = (byte) first;
				code = old;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[top++] = (byte) first;
			if (next < 4096) {
				prefix[next] = (short) old;
				suffix[next] = (byte) first;
				next++;
				if (next == 1 << codeSize && codeSize < 12) {
					codeSize++;
				}
			}
			old = in;
			while (top > 0 && n < count) {
				out[n++] = stack[--top];
			}
		}
		while (blockLeft > 0) {
			u8();
			blockLeft--;
		}
		skipSubBlocks();
		return out;
	}

	private int[] colorTable(int size) throws IOException {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			table[i] = 0xFF000000 | (u8() << 16) | (u8() << 8) | u8();
		}
		return table;
	}

	private void skipSubBlocks() throws IOException {
		for (int size; (size = u8()) > 0; ) {
			bytes(size);
		}
	}

	private byte[] bytes(int n) throws IOException {
		if (pos + n > data.length) {
			throw new IOException("GIF ends early");
		}
		pos += n;
		return Arrays.copyOfRange(data, pos - n, pos);
	}

	private int u8() throws IOException {
		if (pos >= data.length) {
			throw new IOException("GIF ends early");
		}
		return data[pos++] & 0xFF;
	}

	private int u16() throws IOException {
		return u8() | (u8() << 8);
	}
}
