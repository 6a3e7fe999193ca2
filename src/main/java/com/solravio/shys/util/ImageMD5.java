package com.solravio.shys.util;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * MD5 hex digests (upper case, UTF-8 bytes) and a small file cache of downloaded images.
 */
public class ImageMD5 {

	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the cached copy of the image at url, a file in dir named by the MD5 of the url,
	 * downloading it first if absent. Returns null when it cannot be had.
	 */
	public static Uri getImage(String url, File dir) {
		if (url == null || url.length() == 0) {
			return null;
		}
		File file = new File(dir, getMD5(url));
		if (file.exists() && file.length() > 0) {
			return Uri.fromFile(file);
		}
		File tmp = null;
		try {
			InputStream in = MyUntil.getImageStream(url);
			if (in == null) {
				return null;
			}
			dir.mkdirs();
			// written under a temporary name, so a broken download never passes for a cached one
			tmp = File.createTempFile("img", ".part", dir);
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (tmp.length() > 0 && (tmp.renameTo(file) || file.exists())) {
				return Uri.fromFile(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (tmp != null && tmp.exists()) {
				tmp.delete();
			}
		}
		return null;
	}
}
