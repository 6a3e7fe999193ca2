/*
 * Keeps text responses in files named after their URLs and decides, by file age and network state,
 * whether a cached copy may still be used. setUrlCache writes the data under the app's files
 * directory with a name built from the URL by getCacheDecodeString. getUrlCache rebuilds the same
 * name, checks the file's age against Configure.netWorkState, and reads it back with readFile.
 * getFromAssets reads a bundled asset the same way.
 */
package com.solravio.shys.config;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class ConfigCache {

	/**
	 * 300000 ms, or five minutes, is the most that a WIFI cache may age.
	 */
	public final static int CONFIG_CACHE_WIFI_TIMEOUT = 5 * 60 * 1000;
	/**
	 * 3600000 ms, or one hour, is the limit when the network is MOBILE.
	 */
	public final static int CONFIG_CACHE_MOBILE_TIMEOUT = 60 * 60 * 1000;

	private static final String TAG = ConfigCache.class.getName();

	public static String getFromAssets(String fileName, Context cnt) {
		String Result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(cnt.getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null){
				// Lines are joined with no separator, so line breaks are lost. On error the text
				// read so far is returned, or "" if none was read.
				Result += line; 	
			}
			bufReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}

	public static String getUrlCache(String url, Context cnt) {

		if (url == null) {
			return null;
		}
		String fname = cnt.getApplicationContext().getFilesDir() + "/"
				+ getCacheDecodeString(url);

		File file = new File(fname);
		if (!file.exists()) {
			return null;
		} else {
			// The age is in milliseconds and is negative when the file's timestamp is later than
			// the current time.
			long expiredTime = System.currentTimeMillis() - file.lastModified();
			if ((!Configure.netWorkState.equals("NONE")) && (expiredTime < 0)) {
				// 有网络且缓存文件时间晚于当前时间，不使用缓存
				return null;
			}
			// Under WIFI a file 6 minutes old (360000 ms) is rejected. Under MOBILE the same file
			// is used. Under NONE, or any other state, a file of any age is used.
			if ((Configure.netWorkState.equals("WIFI"))
					&& (expiredTime > CONFIG_CACHE_WIFI_TIMEOUT)) {
				// WIFI时间过期了
				return null;
			} else if ((Configure.netWorkState.equals("MOBILE"))
					&& (expiredTime > CONFIG_CACHE_MOBILE_TIMEOUT)) {
				// 3G网络时过期了
				return null;
			}
		}

		return readFile(file);
	}

	public static void setUrlCache(String data, String url, Context cnt) {

		if (url == null) {
			return;
		}

		String filename = cnt.getApplicationContext().getFilesDir() + "/"
				+ getCacheDecodeString(url);
		File file = new File(filename);
		saveFile(data, file, cnt);
	}

	public static String getCacheDecodeString(String url) {
		if (url != null) {
			url = url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
		}
		return url;
	}

	/**
	 * Overwrites the file and returns false if any write step throws, after trying to close the
	 * stream.
	 */
	public static boolean saveFile(String str, File file, Context cnt) {
		boolean ret = true;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(str.getBytes());
			fos.flush();
			if (fos != null) {
				fos.close();
			}

		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
			if (fos != null)
				try {
					fos.close();
				} catch (Exception el) {
				}
		}
		return ret;
	}

	/**
	 * Decodes the file as UTF-8 and joins its lines with no separator. Returns null on any
	 * exception, which getUrlCache passes straight to its caller.
	 */
	public static String readFile(File file) {
		String s = "";
		try {
			InputStreamReader isr = new InputStreamReader(
					new FileInputStream(file), "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				s += line;
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			s = null;
		}
		return s;
	}
}
