/*
 * Static helpers that read whole or partial streams, files and raw resources into byte arrays, and
 * write byte arrays to files. Each helper closes the stream it is given. Most failures are
 * swallowed and reported as 0, null, false or an empty ByteStream.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

class FileIo {

	static void init() {
	}

	/**
	 * The stream is closed afterwards, so this only reports available() as a size.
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
	 * A length of 0 or less means reading what available() reports. The result is null unless
	 * exactly length bytes were read after skipping startOffset; with offset 16 and length 32, 16
	 * bytes are skipped and then 32 are read.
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
					// Skip and read are repeated until the full counts are reached or the stream ends.
					long toSkip = startOffset;
					while (toSkip > 0) {
						long skipped = stream.skip(toSkip);
						if (skipped <= 0) {
							// skip may return 0 before the end, so one byte is read to tell
							// progress from end of stream.
							if (stream.read() < 0)
								break;
							skipped = 1;
						}
						toSkip -= skipped;
					}
					int total = 0;
					// If the stream ended while skipping, toSkip stays positive and nothing is
					// read, giving null.
					while (toSkip <= 0 && total < length) {
						int count = stream.read(buffer, total, length - total);
						if (count < 0)
							break;
						total += count;
					}
					if (total == length) {
						data = buffer;
					}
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
	 * Reports false when the write throws. Syncing and closing happen in either case, and their
	 * errors are ignored.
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
	 * Read-modify-write: the whole file is read, the new bytes are patched in at startOffset, and
	 * the whole file is written back. The file must already hold startOffset plus the new length
	 * in bytes.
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
		// A null read is reported as null.
		if (fileData == null)
			return null;
		return new ByteStream(fileData, fileData.length);
	}

	public static ByteStream readFile(String filename) {
		return readFile(filename, 0, -1);
	}

	/**
	 * Unlike readFile, a failed read gives an empty stream rather than null.
	 */
	public static ByteStream readResource(int resource, int startOffset, int length) {
		byte[] data = readStream(Engine.openRawResource2(resource), startOffset, length);
		// A failed read gives an empty stream, as a missing entry does.
		return new ByteStream(data, (data != null) ? data.length : 0);
	}
}
