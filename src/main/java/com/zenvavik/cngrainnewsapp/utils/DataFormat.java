/*
 * Stateless conversions reached through the one shared instance returned by getInstants.
 */
package com.zenvavik.cngrainnewsapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 格式转换：网址编码、图片与字节、日期与文本。
 */
public class DataFormat {

	private static final DataFormat instance = new DataFormat();
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static DataFormat getInstants() {
		return instance;
	}

	/** 对整个网址中的中文、空格等字符做百分号编码，保留 :/?&=% 等网址字符 */
	public String encodeURL(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			// Each UTF-8 byte is tested on its own: printable ASCII other than the listed
			// characters passes through, and every other byte becomes %XX. "a b" gives "a%20b" and
			// 中 gives %E4%B8%AD. Because '%' passes through, an already escaped %20 is not escaped
			// again.
			int c = b & 0xff;
			if (c > 32 && c < 127 && c != '"' && c != '<' && c != '>' && c != '\\' && c != '^'
					&& c != '`' && c != '{' && c != '|' && c != '}') {
				sb.append((char) c);
			} else {
				sb.append(String.format("%%%02X", c));
			}
		}
		return sb.toString();
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 80 loses detail and drops transparency. Bytes2Bimap returns null for
		// null, empty or undecodable bytes.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	public Bitmap Bytes2Bimap(byte[] b) {
		if (b == null || b.length == 0) return null;
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	public String getDateToString(Date date) {
		// A new formatter is made on each call because SimpleDateFormat keeps mutable state;
		// Locale.US keeps the digits ASCII.
		return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
	}

	public Date getStringToDate(String text) throws ParseException {
		return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(text);
	}
}
