/*
 * A cursor over a fixed-size byte array that reads and writes bytes, 16-bit and 32-bit integers
 * and length-prefixed strings, big-endian by default and little-endian after clearText. Each read
 * or write first checks the room between the cursor and length; a read that does not fit returns 0
 * and a fixed-width write returns false, leaving the cursor where it was. Every cursor move goes
 * through setPosition, which clamps it to 0..length.
 */
package com.valvirio.android_googleplay.dq1_gp;

class ByteStream extends Disposable {
	// Helper buffer read
	public static byte byteAt(byte[] buffer, int pos) {
		return buffer[pos];
	}

	public static short readShortAt(byte[] buffer, int pos, boolean bigEndian) {
		boolean endianess = bigEndian;
		// Masking with 0xff stops a negative byte from sign-extending over the high bits; bytes
		// 0x12, 0x34 give 0x1234 big-endian and 0x3412 little-endian.
		return endianess ? (short)(((buffer[pos] & 0xff) << 8) | buffer[pos + 1] & 0xff)
				: (short)(((buffer[pos + 1] & 0xff) << 8) | (buffer[pos] & 0xff));
	}

	public static int readIntAt(byte[] buffer, int pos, boolean bigEndian) {
		boolean endianess = bigEndian;

		// The same scheme over four bytes: 01 02 03 04 gives 0x01020304 big-endian and 0x04030201
		// little-endian.
		return endianess ? (((buffer[pos] & 0xff) << 24) | ((buffer[pos + 1] & 0xff) << 16) | ((buffer[pos + 2] & 0xff) << 8) | buffer[pos + 3] & 0xff)
				: (((buffer[pos + 3] & 0xff) << 24) | ((buffer[pos + 2] & 0xff) << 16) | ((buffer[pos + 1] & 0xff) << 8) | ((buffer[pos] & 0xff)));
	}

	private byte[] data;
	private int length;
	private int position;
	private boolean bigEndian;
	private boolean isOpen;

	public ByteStream() {
		reset();
	}

	public ByteStream(int length) {
		// Like the other constructors this one calls reset, so bigEndian starts out true.
		reset();
		this.setData(new byte[length], length);
	}

	public ByteStream(byte[] data, int length) {
		reset();
		// A null array or a non-positive length leaves data null and length 0, so reads return 0.
		if ((data != null) && (length > 0))
			this.setData(data, length);
	}

	private void reset() {
		this.length = 0;
		this.data = null;
		this.position = 0;
		this.bigEndian = true;
		this.isOpen = false;
	}

	public void init() {
		if (this.data != null) {
			this.data = null;
		}
		this.reset();
	}

	/**
	 * Keeps a reference to the caller's array and rewinds the cursor; length must not exceed
	 * data.length, or reads near the end index past the array.
	 */
	public void setData(byte[] data, int length) {
		if (data != null) {
			this.data = data;
			this.length = length;
			this.position = 0;
		}
	}

	/**
	 * Switches later short and int reads and writes to little-endian; only reset, through a
	 * constructor or init, restores big-endian.
	 */
	public void clearText() {
		this.bigEndian = false;
	}

	public int getLength() {
		return length;
	}

	public byte[] getData() {
		return this.data;
	}

	/**
	 * Returns the clamped cursor, so asking for 12 on a 10-byte stream gives 10.
	 */
	public int setPosition(int position) {
		this.position = position;

		if (this.position < 0)
			this.position = 0;
		else if (this.position > this.length)
			this.position = this.length;

		return this.position;
	}

	public int skip(int length) {
		return setPosition(this.position + length);
	}

	public byte readByte() {
		byte result = 0;

		if ((length - position) < 1) {
			return result;
		}

		result = byteAt(this.data, this.position);
		this.skip(1);
		return result;
	}

	public short readShort() {
		short result = 0;

		if ((length - position) < 2) {
			return result;
		}

		result = readShortAt(this.data, this.position, this.bigEndian);
		this.skip(2);
		return result;
	}

	public int readInt() {
		int result = 0;

		if ((length - position) < 4) {
			return result;
		}

		result = readIntAt(this.data, this.position, this.bigEndian);
		this.skip(4);
		return result;
	}

	public boolean writeBytes(byte[] buffer, int length) {
		boolean result = false;

		if ((this.position + length) <= this.length) {
			System.arraycopy(buffer, 0, this.data, this.position, length);
			this.skip(length);
			result = true;
		}
		return result;
	}

	public boolean writeByte(byte n) {
		boolean result = true;

		if ((this.position + 1) > this.length) {
			result = false;
		} else {
			this.data[position] = (byte)(n & 0xFF);
			this.skip(1);
		}
		return result;
	}

	public boolean writeShort(short s) {
		boolean result = false;

		if ((this.position + 2) <= this.length) {
			byte[] buffer = new byte[2];

			if (bigEndian) {
				buffer[0] = (byte)((s >> 8) & 0xFF);
				buffer[1] = (byte)(s & 0xFF);
			} else {
				buffer[1] = (byte)((s >> 8) & 0xFF);
				buffer[0] = (byte)(s & 0xFF);
			}

			System.arraycopy(buffer, 0, this.data, this.position, 2);
			this.skip(2);
			result = true;
		}

		return result;
	}

	public boolean writeInt(int n) {
		boolean result = false;

		if ((this.position + 4) <= this.length) {
			byte[] buffer = new byte[4];

			if (bigEndian) {
				buffer[0] = (byte)((n >> 24) & 0xFF);
				buffer[1] = (byte)((n >> 16) & 0xFF);
				buffer[2] = (byte)((n >> 8) & 0xFF);
				buffer[3] = (byte)(n & 0xFF);
			} else {
				buffer[3] = (byte)((n >> 24) & 0xFF);
				buffer[2] = (byte)((n >> 16) & 0xFF);
				buffer[1] = (byte)((n >> 8) & 0xFF);
				buffer[0] = (byte)(n & 0xFF);
			}

			System.arraycopy(buffer, 0, this.data, this.position, 4);
			this.skip(4);
			result = true;
		}

		return result;
	}

	public boolean writeString(String string, int length) {
		boolean result = false;

		// The field takes a 2-byte length prefix followed by the text, and the cursor always
		// advances by the full length. Text longer than length minus 2 is cut to fit, and nothing
		// is written when the buffer has no room for the field.
		if (length >= 3 && (this.position + length) <= this.length) {
			byte[] b = Engine.getUtf8Bytes(string);
			int count = Math.min(b.length, length - 2);
			// writeShort has already moved the cursor 2 bytes, so skipping length minus 2 ends at
			// the field's end; bytes past count keep their old contents.
			result = this.writeShort((short)count);
			System.arraycopy(b, 0, this.data, this.position, count);
			this.skip(length - 2);
		}

		return result;
	}

	public boolean hasData() {
		return (this.data != null);
	}

	public int getPosition() {
		return position;
	}

	/**
	 * XORs all length bytes from index 0, ignoring the cursor; byte i uses key[(position + i) %
	 * keyLength], so a second pass with the same key and offset restores the data. keyLength must
	 * be positive or the modulo throws.
	 */
	public void xorCrypt(byte[] key, int keyLength, int position) {
		if (this.hasData()) {
			for (int i = 0; i < this.length; ++i) {
				data[i] = (byte)(data[i] ^ (key[(position + i) % keyLength] & 0xFF));
			}
		}
	}
}
