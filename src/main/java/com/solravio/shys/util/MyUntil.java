/*
 * Static helpers used across the app: a compact timestamp, cropping a bitmap to a rounded
 * rectangle, switching screens, input checks, fetching an image over HTTP, and calls through
 * ContactService. Each ContactService reply is wrapped as {"result": reply}, checked with
 * checkJsonValid and then parsed to a JSONArray. The get*JsonArr methods build on the matching
 * get*JsonStr methods, and getOpenRltJsonFromUri puts a ConfigCache file lookup in front of
 * getRltJsonStr. jumpActivityThread keeps its progress dialog in the static Configure.dialog and
 * hands a stream URL to the audio controller.
 */
package com.solravio.shys.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solravio.shys.R;
import com.solravio.shys.config.ConfigCache;
import com.solravio.shys.config.Configure;
import com.solravio.shys.dialogs.CustomProgressDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.audio.AudioServiceController;

public class MyUntil {
	
	@SuppressLint("SimpleDateFormat")
	public static String formatTimeShort(){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return sDateFormat.format(new Date());
	}
	
    /**
     * Builds a transparent ARGB_8888 canvas the size of the source and paints a grey rounded
     * rectangle on it as a mask. right and bottom bound both the mask and the copied region, so
     * passing the bitmap's own width and height keeps the whole image. A roundPx of half the
     * height, as getAcsyTask passes, gives fully round ends, and a square bitmap becomes a circle.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx, int right, int bottom)
    {
    	Bitmap canvasBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, right, bottom);
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true); // 设置画笔无锯齿效果
        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas
        paint.setColor(0xff424242); // 设置填充颜色为灰色
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint); //绘制圆角矩形
        // SRC_IN keeps source pixels only where the rounded rectangle is already opaque, so the
        // mask must be drawn before the bitmap; outside it stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint); //绘制Bitmap
        return canvasBitmap;
    }

    /**
     * Starts nextActivity, slides right to left and finishes the caller, so Back does not return
     * to it. currentActivity must really be an Activity, or the cast throws ClassCastException.
     */
    public static void JumpActivity(Context currentActivity, Class<?> nextActivity){
    	Intent intent = new Intent(currentActivity, nextActivity);
    	// overridePendingTransition takes effect only when called right after startActivity, so
    	// this order matters.
    	currentActivity.startActivity(intent); 
    	((Activity) currentActivity).overridePendingTransition(R.anim.enter_righttoleft, R.anim.out_righttoleft);
    	((Activity) currentActivity).finish();
    }
    
	/**
	  * 手机号码
	 * 
	  * */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits starting 13, 15 or 18. For example, 13812345678 matches, while
		// 14712345678 and 1381234567 do not, because matches() requires the whole string to fit.
		String telRegex = "[1][358]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
	
	public static void jumpActivityThread(String aUrl, String aName, Context cnt){
		// The dialog text means "loading". It is stored in the static Configure.dialog rather than
		// a local, so it outlives this call.
		Configure.dialog = new CustomProgressDialog(cnt, "正在加载中", R.anim.frame);
		Configure.dialog.show();
		
		String ss = null;
		if(aUrl.indexOf("http") >= 0){
			ss = aUrl;
		}
		else{
			ss = aUrl.replace("rtmp", "http").replace("/live", "");
		}
		
		AudioServiceController.getInstance().load(ss, false);
	}
	
	/**
	 * On HTTP 200 it returns the open response body, and the caller must read and close it. Any
	 * other status disconnects and returns null. Network failures propagate as exceptions, and
	 * only a 10-second connect timeout is set.
	 */
	public static InputStream getImageStream(String path)throws Exception{
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setRequestMethod("GET");
		if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
			return conn.getInputStream();
		}
		conn.disconnect();
		return null;
	}
	
	/**
	 * Returns true and shows msg as a short toast only when value is exactly empty. A string of
	 * spaces counts as filled, and a null value throws NullPointerException.
	 */
	public static boolean checkUserEditIsEmpty(Activity att, String value,String msg){
		if (value.equals("")) {
			Toast.makeText(att.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			return true;
		}
		
		return false;
	}
	
	public static String getEditValueStr(Activity att,int id,boolean isEdt){
		if(isEdt){
			return ((EditText)att.findViewById(id)).getText().toString();
		}
		else{
			return ((TextView)att.findViewById(id)).getText().toString();
		}
			
	}
	
	/**
	 * Copies the array in order into a new ArrayList; an empty array gives an empty list.
	 */
	public static List<String> getPostParams(String[] params){
		
		List<String> aPostpm = new ArrayList<String>();
		for(int i = 0 ; i < params.length; i++)
		{
			aPostpm.add(params[i]);
		}
		
		return aPostpm;
	}
	
	public static String getRltJsonStr(int fldLen, String ProcIdx, String[] params){
		// Wrapping the raw reply under the key result lets callers read it as one JSON field. A
		// reply that checkJsonValid rejects for fldLen makes the method return null.
		String srlt = "{\"result\":" + ContactService.SendOpenRequest(ProcIdx,MyUntil.getPostParams(params)) + "}";
		if(!ContactService.checkJsonValid(srlt, fldLen))
			srlt = null;
		
		return srlt;
	}
	
	/**
	 * Returns the result array of the checked string. It returns null when the check fails or when
	 * result is not a JSON array; the JSONException is printed, not rethrown.
	 */
	public static JSONArray getRltJsonArr(int fldLen, String ProcIdx, String[] params){

		JSONArray result = null;
		
		String srlt = getRltJsonStr(fldLen, ProcIdx, params);
		
		if(srlt != null && !srlt.equals("")){
			try {
				
				result = new JSONObject(srlt).getJSONArray("result");
				
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		
		return result;
	}
	
	/**
	 * Same wrapping and check as getRltJsonStr, but sent through SendUserRequest.
	 */
	public static String getSignRltJsonStr(int fldLen, String ProcIdx, String[] params){
		String srlt = "{\"result\":" + ContactService.SendUserRequest(ProcIdx,MyUntil.getPostParams(params)) + "}";
		if(!ContactService.checkJsonValid(srlt, fldLen))
			srlt = null;
		
		return srlt;
	}
	
	/**
	 * Always uses process index 7 through SendUserRequest and skips checkJsonValid, so the wrapped
	 * string comes back even when it is not valid JSON.
	 */
	public static String invResult(String[] params){
		String srlt = "{\"result\":" + ContactService.SendUserRequest("7",MyUntil.getPostParams(params)) + "}";
		return srlt;
	}
	
	public static JSONArray getSignRltJsonArr(int fldLen, String ProcIdx, String[] params){

		JSONArray result = null;
		
		String srlt = getSignRltJsonStr(fldLen, ProcIdx, params);
		
		if(srlt != null && !srlt.equals("")){
			try {
				
				result = new JSONObject(srlt).getJSONArray("result");
				
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		
		return result;
	}

	/**
	 * Uppercase MD5 of device ID + roomId + current time to the second, so the value changes
	 * every second. getDeviceId needs phone-state permission.
	 */
	public static String getUniqueKey(String roomId, Context att){
		
		TelephonyManager telephonyManager = (TelephonyManager)att.getSystemService(Context.TELEPHONY_SERVICE); //获取设备IMEI号
		String imei = telephonyManager.getDeviceId();
				
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh:mm:ss");//获取当前时间
		String date = sDateFormat.format(new Date());
		// If getDeviceId returns null, string concatenation yields the text null followed by
		// roomId.
		imei = imei + roomId;
		return ImageMD5.getMD5(imei + date).toUpperCase();
	}
	
	public static JSONArray getOpenRltJsonFromUri(Context cnt, int fileIdx, int fldLen, String ProcIdx, String[] params){
		
		JSONArray result = null;		
		String filename = null;
		
		// fileIdx 0, 1, 3 and 4 select a Configure file name; 2 or any other value leaves filename
		// null, which is passed on to ConfigCache as is.
		switch (fileIdx) {
		case 0:
			filename = Configure.ADV_FILE;
			break;
		case 1:
			filename = Configure.INDEX_FILE;
			break;
		case 3:
			filename = Configure.NEWS_FILE;
			break;
		case 4:
			filename = Configure.HOT_FILE;
			break;
		default:
			break;
		}
	    
		String srlt = null;
		String cacheConfigString = ConfigCache.getUrlCache(filename,cnt);
		
		// A cached string wins over a network call, so the service is contacted only when the
		// cache returns null.
		if (cacheConfigString != null) {
			srlt = cacheConfigString;
		} 
		else{
			srlt = getRltJsonStr(fldLen, ProcIdx, params);
		}
		
		// Writes back whatever srlt holds, including a cache hit or a null from a failed check.
		ConfigCache.setUrlCache(srlt, filename,cnt);
		
		if(srlt != null && !srlt.equals("")){
			try {
				
				result = new JSONObject(srlt).getJSONArray("result");
				
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		
		return result;
	}
	
	/**
	 * A string with no dot gets .00, one decimal digit gets a trailing 0, and longer decimals pass
	 * through unchanged. For example, 12 becomes 12.00, 12.5 becomes 12.50, and 12.345 stays
	 * 12.345.
	 */
	public static String strFormatPoint(String s){
		String srlt = null;
		if(s.indexOf(".") > 0){
			String[] ss = s.split("\\.");
			srlt = ss[0];
			
			if(ss[1].length() == 1){
				srlt += "." + ss[1] + "0";
			}
			else{
				srlt = ss[0] + "." + ss[1];
			}
		}
		else{
			srlt = s + ".00";
		}
		
		
		return srlt;
	}
}
