/*
 * File-backed cache with no in-memory state. Every call hashes the key to a file name and then
 * reads or rewrites that whole file, so instances from get() are interchangeable. Strings are
 * stored as UTF-8 and bitmaps as PNG, both behind the same expiry prefix.
 */
package com.zenvavik.cngrainnewsapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * 磁盘缓存：每个键一个文件，文件名为键的MD5，内容前13位为到期时间（毫秒）。
 * 过期的条目在读取时删除并返回 null。
 */
public class ACache {

	private static final int TIME_LENGTH = 13;
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context ctx) {
		return new ACache(new File(ctx.getCacheDir(), "ACache"));
	}

	/**
	 * Any key gives a 32-character lowercase hex name, with %032x keeping leading zeros. If MD5 is
	 * unavailable, the key's hashCode is used instead, which is a different name for the same key.
	 */
	private File file(String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			return new File(cacheDir, String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			return new File(cacheDir, String.valueOf(key.hashCode()));
		}
	}

	private void putBytes(String key, byte[] value, int saveTimeSeconds) {
		cacheDir.mkdirs();
		// 1000L keeps the product in long arithmetic. Saving for 60 s at time N writes N + 60000,
		// padded to 13 digits. A zero or negative time makes the entry expire as soon as the clock
		// passes that value.
		String expiry = String.format("%013d", System.currentTimeMillis() + saveTimeSeconds * 1000L);
		// Overwrites any earlier file for the key. An I/O failure is printed and the caller is not
		// told.
		try (FileOutputStream out = new FileOutputStream(file(key))) {
			out.write(expiry.getBytes(StandardCharsets.US_ASCII));
			out.write(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private byte[] getBytes(String key) {
		File f = file(key);
		if (!f.exists()) return null;
		try {
			byte[] data = Files.readAllBytes(f.toPath());
			// A file shorter than 13 bytes, or one with non-digits here, throws; the catch deletes
			// it and the read counts as a miss.
			long expiry = Long.parseLong(new String(data, 0, TIME_LENGTH, StandardCharsets.US_ASCII));
			if (System.currentTimeMillis() > expiry) {
				f.delete();
				return null;
			}
			byte[] value = new byte[data.length - TIME_LENGTH];
			System.arraycopy(data, TIME_LENGTH, value, 0, value.length);
			return value;
		} catch (Exception e) {
			f.delete();
			return null;
		}
	}

	public void put(String key, String value, int saveTimeSeconds) {
		putBytes(key, value.getBytes(StandardCharsets.UTF_8), saveTimeSeconds);
	}

	public String getAsString(String key) {
		byte[] value = getBytes(key);
		return value == null ? null : new String(value, StandardCharsets.UTF_8);
	}

	public void put(String key, Bitmap value, int saveTimeSeconds) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect and transparency survives.
		value.compress(Bitmap.CompressFormat.PNG, 100, out);
		putBytes(key, out.toByteArray(), saveTimeSeconds);
	}

	public Bitmap getAsBitmap(String key) {
		byte[] value = getBytes(key);
		return value == null ? null : BitmapFactory.decodeByteArray(value, 0, value.length);
	}

	public boolean remove(String key) {
		return file(key).delete();
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		// listFiles returns null when the directory has not been created yet.
		if (files == null) return;
		for (File f : files) f.delete();
	}
}
