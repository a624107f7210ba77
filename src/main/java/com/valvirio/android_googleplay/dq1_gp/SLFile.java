/*
 * Reads and writes app-private files and bundled resources, either whole or in byte ranges, using
 * streams supplied by SLFunc. It turns I/O errors into null, 0, false or an empty SLBinary instead
 * of throwing them. Each helper that reads or writes closes the stream it receives, so a stream
 * can be passed to only one of them.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

class SLFile {
	private static final String TAG = "SLib/SLFile";

	static void Initialize() {
	}
	
	static void Finalize() {
	}

	public static String GetDocFilePath(String fileName) {
		return fileName;
	}
	
	// インプットストリームのファイルサイズの取得
	public static int GetFileSize(InputStream in) {
		if( in == null ) {
			return 0;
		}
		// The size comes from available(), and the stream is closed afterwards on every path, so
		// it cannot be read again.
		try {
			return in.available();
		} catch (Exception e) {
			try {
				in.close();
			} catch (Exception e2) {
			}
		} finally {	
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return 0;
	}
	
	// ローカルファイルサイズの取得
	public static int GetFileSize(String fileName) {
		return GetFileSize(SLFunc.GetFileInputStream(fileName));
	}
	
	// アプリケーション内蔵ファイルのサイズの取得
	public static int GetResSize(int objId) {
		InputStream in = SLFunc.GetInputStream(objId);
		return GetFileSize(in);
	}
	
	public static int GetResSize(String fileName) {
		return GetResSize(SLFunc.GetResourceId(fileName));
	}
	
	// ファイルへのアクセス
	public static byte[] Read(InputStream in, int offset, int size) {
		if( in == null ) {
			return null;
		}
		try {
			byte[] ret = null;
			// A size of zero or less means read all available bytes, so GetData(name) reads the
			// whole file. If nothing is available, the result is null.
			if( size <= 0 ) {
				size = in.available();
			}
			if( size > 0 ) {
				ret = new byte[size];
				// A single skip or read may stop short, so each is repeated until done or the end.
				for( long n = offset; n > 0; ) {
					long k = in.skip(n);
					if( k <= 0 ) {
						break;
					}
					n -= k;
				}
				int pos = 0;
				// If the stream ends early, the loop stops and the rest of ret stays zero, so the
				// array keeps its full size.
				while( pos < size ) {
					int n = in.read(ret, pos, size - pos);
					if( n < 0 ) {
						break;
					}
					pos += n;
				}
			}
			return ret;
		} catch (Exception e) {
		} finally {
			if( in != null ) {
				try {
					in.close();
				}
				catch (Exception e2) {
				}
			}
		}
		return null;
	}

	public static boolean Write(FileOutputStream out, int offset, byte[] buff, int size) {
		if( out == null ) {
			return false;
		}
		try {
			out.write(buff, offset, size);
			return true;
		}
		catch (Exception e) {
		}
		finally {
			// The file descriptor is synced before closing so the bytes reach storage before Write
			// returns, and this also runs when the write failed.
			try {
				out.getFD().sync();
				out.close();
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public static boolean Write(FileOutputStream out, byte[] buff, int size) {
		return Write(out, 0, buff, size);
	}

	public static boolean Write(String fileName, int offset, byte[] buf, int size) {
		return Write(SLFunc.GetFileOutputStream(fileName), offset, buf, size);
	}

	public static boolean Write(String fileName, byte[] buf, int size) {
		return Write(fileName, 0, buf, size);
	}

	/**
	 * Overwrites part of an existing file: it reads the whole file, copies bin over it at offset
	 * and writes it all back. The file must therefore exist and be at least offset plus bin.size()
	 * bytes long.
	 */
	public static boolean WriteData(String fileName, int offset, SLBinary bin) {
		SLBinary obin = GetData(fileName);
		System.arraycopy(bin.getBuffer(), 0, obin.getBuffer(), offset, bin.size());
		return Write(SLFunc.GetFileOutputStream(fileName), obin.getBuffer(), obin.size());
	}
	

	public static SLBinary GetData(String fileName, int offset, int size) {
		FileInputStream in = SLFunc.GetFileInputStream(fileName);
		SLBinary data = null;
		if( in == null ) {
			data = null;
		} else {
			byte[] dat = Read(in, offset, size);
			// Read can return null for an empty file or an error, and then no data is returned.
			data = (dat == null) ? null : new SLBinary(dat, dat.length);
		}
		return data;
	}
	
	public static SLBinary GetData(String fileName) {
		return GetData(fileName, 0, -1);
	}

	public static SLBinary GetResData(int objId, int offset, int size) {
		InputStream in = SLFunc.GetInputStream(objId);
		byte[] out = Read(in, offset, size);
		// A failed read gives an empty binary, as a missing entry does.
		return new SLBinary(out, (out != null) ? out.length : 0);
	}

	public static SLBinary GetResData(int objId) {
		return GetResData(objId, 0, -1);
	}

	public static SLBinary GetResData(String fileName) {
		return GetResData(SLFunc.GetResourceId(fileName));
	}

	public static SLBinary GetResData(String fileName, int offset, int size) {
		return GetResData(SLFunc.GetResourceId(fileName), offset, size);
	}
	
	public static boolean IsFileExists(String filePath) {
		File file = SLFunc.GetContext().getFileStreamPath(filePath);
		return file.exists();
	}
	
	public static boolean CreateFile(String fileName, int size) {
		// A new array is all zeros, so the file holds size zero bytes; a size of 16 gives a
		// 16-byte file of zeros.
		byte[] buf = new byte[size];
		return Write(fileName, buf, size);
	}

	public static boolean DeleteFile(String fileName) {
		return SLFunc.GetContext().deleteFile(fileName);
	}
}
