package com.solravio.shys.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.solravio.shys.config.Configure;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP client of the back end.
 *
 * Wire format:
 * - SendOpenRequest posts to Configure.openUrl, SendUserRequest to Configure.userUrl and
 *   UserLoginRequest to Configure.logUrl, each a UTF-8 JSON body
 *   {"proc":"<procedure>","params":["v0","v1",...]} (login: proc "login", params [phone, pwdMd5]).
 *   The reply body is a JSON array of rows, each row a string holding a quoted list:
 *   ["[\"f0\",\"f1\"]","[\"f0\",\"f1\"]"]. Callers wrap it as {"result":<body>}.
 *   The login reply is one such list as plain text: ["1000","<userId>","<phone>"] on success.
 * - upload posts the JPEG bytes of the bitmap to
 *   Configure.uploadfUrl?uid=<uid>&type=<type>&name=<name>; the server stores it as <name>.jpg
 *   and answers exactly {"result","0"} on success.
 * A network failure gives "" (no valid rows), never an exception.
 */
public class ContactService {

	private static String post(String aUrl, String contentType, byte[] body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(aUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			if (conn.getResponseCode() != 200) {
				return "";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String sendRequest(String aUrl, String ProcIdx, List<String> params) {
		try {
			JSONObject req = new JSONObject();
			req.put("proc", ProcIdx);
			req.put("params", new JSONArray(params));
			return post(aUrl, "application/json; charset=utf-8", req.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			return "";
		}
	}

	public static String SendOpenRequest(String ProcIdx, List<String> params) {
		return sendRequest(Configure.openUrl, ProcIdx, params);
	}

	public static String SendUserRequest(String ProcIdx, List<String> params) {
		return sendRequest(Configure.userUrl, ProcIdx, params);
	}

	/** Fills sbRlt with the reply's third field (the phone the account logged in with). */
	public static String UserLoginRequest(String phone, String pwdMd5, StringBuilder sbRlt) {
		String rlt = sendRequest(Configure.logUrl, "login", MyUntil.getPostParams(new String[] { phone, pwdMd5 }));
		String[] flds = rlt.replace("[", "").replace("]", "").replace("\"", "").split(",");
		if (flds.length > 2) {
			sbRlt.append(flds[2]);
		}
		return rlt;
	}

	/** Valid when the wrapped reply parses and holds at least one row of at least fldLen fields. */
	public static boolean checkJsonValid(String srlt, int fldLen) {
		try {
			JSONArray rows = new JSONObject(srlt).getJSONArray("result");
			if (rows.length() == 0) {
				return false;
			}
			for (int i = 0; i < rows.length(); i++) {
				if (new JSONArray(rows.getString(i)).length() < fldLen) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String upload(Context cnt, Bitmap bmp, String uid, String type, String name) {
		if (bmp == null) {
			return "";
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			String aUrl = Configure.uploadfUrl + "?uid=" + URLEncoder.encode(uid, "UTF-8") + "&type="
					+ URLEncoder.encode(type, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8");
			return post(aUrl, "image/jpeg", bos.toByteArray());
		} catch (Exception e) {
			return "";
		}
	}

	/** Position of aStr in arr, or -1 when absent. */
	public static int getIdxOfArray(String aStr, String[] arr) {
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].equals(aStr)) {
				return i;
			}
		}
		return -1;
	}
}
