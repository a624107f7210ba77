package com.valvirio.android_googleplay.dq1_gp;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

class FileIo {

	static void init() {
	}

	/**
	 * Closes the stream on every path; any exception yields 0.
	 */
	public static int getAvailableSize(InputStream stream) {
		int size = 0;
		if (stream != null) {
			try {
				size = stream.available();
			} catch (Exception e) {
			} finally {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}

		return size;
	}

	public static int getResourceSize(int resource) {
		return getAvailableSize(Engine.openRawResource2(resource));
	}

	/**
	 * A length of 0 or less means all available bytes; returns null on an empty or failing stream
	 * and always closes it.
	 */
	public static byte[] readStream(InputStream stream, int startOffset, int length) {
		byte[] data = null;

		if (stream != null) {
			try {
				if (length <= 0) {
					length = stream.available();
				}

				if (length > 0) {
					byte[] buffer = new byte[length];
					// Neither skip nor read is checked for short counts, so the tail of the buffer
					// may stay zero.
					stream.skip(startOffset);
					stream.read(buffer, 0, length);
					data = buffer;
				}
			} catch (Exception e) {
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
					}
				}
			}
		}

		return data;
	}

	/**
	 * Returns false only when write throws; sync and close failures are ignored.
	 */
	public static boolean writeStream(FileOutputStream stream, int startOffset, byte[] bytes, int length) {
		boolean result = false;

		if (stream != null) {
			result = true;

			try {
				stream.write(bytes, startOffset, length);
			} catch (Exception e) {
				result = false;
			} finally {
				try {
					// Shouldn't close until OS is sure data has been written to
					// disk.
					stream.getFD().sync();
					stream.close();
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

	public static boolean writeStream(FileOutputStream stream, byte[] bytes, int length) {
		return writeStream(stream, 0, bytes, length);
	}

	/**
	 * Overlays the bytes on the file's current contents and rewrites it, so the file must exist
	 * and be long enough for startOffset plus the length.
	 */
	public static boolean writeFile(String filename, int startOffset, ByteStream stream) {
		ByteStream existData = readFile(filename);
		System.arraycopy(stream.getData(), 0, existData.getData(), startOffset, stream.getLength());
		return writeStream(Engine.openFileForWrite(filename), existData.getData(), existData.getLength());
	}

	public static ByteStream readFile(String filename, int startOffset, int length) {
		FileInputStream stream = Engine.openFileForRead(filename);
		if (stream == null)
			return null;

		byte[] fileData = readStream(stream, startOffset, length);
		// A null read here throws because of the length lookup.
		return new ByteStream(fileData, fileData.length);
	}

	public static ByteStream readFile(String filename) {
		return readFile(filename, 0, -1);
	}

	public static ByteStream readResource(int resource, int startOffset, int length) {
		byte[] data = readStream(Engine.openRawResource2(resource), startOffset, length);
		return new ByteStream(data, data.length);
	}
}
