/*
 * Writes an archive into memory in the order u16 name count, each name as a u16 length and its
 * UTF-8 bytes, u16 size count, a u32 per size, then the entry bodies one after another, all
 * big-endian as DataOutputStream writes them. A Resources subclass returns that archive for any
 * id, and a ContextWrapper handed to SLFunc.SetContext serves those resources, so
 * SLResData.CreateObject reads it. Each name must then give back exactly its bytes.
 */
package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The archive (DESIGN.md §3: u16 N, N names, u16 M, M sizes, then the entries) is built here and
 * handed to SLResData as the raw resource that SLFunc's context opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SLResDataTest {
	@Test
	public void findsEachEntryByName() throws Exception {
		String[] names = { "event.bin", "nameEn.bin", "a.png" };
		byte[][] data = { { 1, 2, 3 }, { 4 }, { 5, 6, 7, 8, 9 } };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(names.length);
		// Each name is written as its length then its bytes; "event.bin" takes 2 + 9 = 11 bytes.
		for (String n : names) { out.writeShort(n.length()); out.write(n.getBytes(StandardCharsets.UTF_8)); }
		out.writeShort(data.length);
		for (byte[] d : data) out.writeInt(d.length);
		for (byte[] d : data) out.write(d);
		// 2 + 11 + 12 + 7 bytes of names, 2 + 12 of sizes and 9 of data: 55 bytes in all.
		final byte[] archive = bytes.toByteArray();

		final Context app = RuntimeEnvironment.getApplication();
		final Resources res = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
			// Each call gets a new stream at byte 0, so the archive can be opened more than once.
			@Override public InputStream openRawResource(int id) { return new ByteArrayInputStream(archive); }
			@Override public String getResourceEntryName(int id) { return "archive"; }
		};
		SLFunc.SetContext(new ContextWrapper(app) {
			@Override public Resources getResources() { return res; }
		});

		SLResData rd = SLResData.CreateObject(1, 0);
		for (int i = 0; i < names.length; i++) {
			SLBinary bin = rd.getData(names[i]);
			// Only the first size() bytes are compared with the expected entry.
			assertArrayEquals(names[i], data[i], java.util.Arrays.copyOf(bin.getBuffer(), bin.size()));
		}
		// getData returns an object, not null, for a name the archive lacks; the test expects it
		// to report not used.
		assertFalse(rd.getData("missing.bin").isUsed());
	}
}
