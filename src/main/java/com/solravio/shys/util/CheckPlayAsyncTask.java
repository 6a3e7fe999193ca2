/*
 * Decides whether a room's video can play, must be bought, or is unavailable. doInBackground takes
 * the room id, url and name from params 0, 2 and 3, queries the server and returns a code string.
 * onPostExecute then plays the video, offers payment or shows a toast. Room data sits in static
 * fields, so a newer task overwrites what an older task's payment dialog later reads. The context
 * must be an Activity once payment is confirmed, because the result is posted through
 * runOnUiThread.
 */
package com.solravio.shys.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solravio.shys.WebViewActivity;
import com.solravio.shys.config.Configure;
import com.solravio.shys.config.jdshysApp;

import java.util.UUID;

import org.json.JSONArray;

/**
 * 查询房间是否需要付费，并据此播放视频或发起支付
 */
public class CheckPlayAsyncTask extends AsyncTask<String, Integer, String> {

	private Context mContext;
	private static String roomPrice = "0";
	private static String roomId = "0";
	private static String roomUrl = null;
	private static String roomName = "";
	private Thread newThread;
	public CheckPlayAsyncTask(Context cnt) {
		this.mContext = cnt;
	}

	// 此为是否付款的时候，先根据房间ID查询数据库该房间订单是否已付款
	@Override
	protected String doInBackground(String... params) {
		// 返回值为-1，查询买课信息失败
		// 返回值为0，该视频不支持买课
		// 返回值为1，该视频支持买课，但还没有买
		// 返回值为2，不需要付款，直接播放
		String matplaypush = "-1";
		roomId = params[0];
		roomUrl = params[2];
		roomName = params[3];
		// Asks with the user id, the room id and "1"; a null array leaves the result at "-1".
		JSONArray jarray = MyUntil.getSignRltJsonArr(5, "19",
				new String[] { Configure.pUserId, roomId, "1" });
		if (jarray != null) {
			String str_pay = jarray.opt(0).toString();
			// The first element is parsed as a quoted list: ["1000","1","0","30"] loses two chars
			// at each end and splits into 1000, 1, 0 and 30.
			String[] pay_info = str_pay.substring(2, str_pay.length() - 2)
					.split("\",\"");
			// With 1000, the price comes from the fourth field, and the video plays only if fields
			// two and three are both "1"; the example above gives "1" with price 30.
			if (pay_info[0].equals("1000")) {
				roomPrice = pay_info[3].toString();
				if (pay_info[1].equals("1") && pay_info[2].equals("1")) {
					matplaypush = "2";
				} else {
					matplaypush = "1";
				}
			} else if (pay_info[0].equals("2000")) {
				// Server code 2000 plays without further checks; any other code gives "0".
				matplaypush = "2";
			} else {
				matplaypush = "0";
			}
		}
		return matplaypush;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// 返回值为-1，查询买课信息失败
		if (result.equals("1")) {
			// 返回值为1，该视频支持买课，但还没有买
			if (!roomPrice.equals("0")) {
				// Only a non-zero price reaches the dialog, since "0" plays directly; confirming
				// starts the order request, and cancelling does nothing.
				new AlertDialog.Builder(mContext)
						.setTitle("是否支付观看该视频？")
						.setMessage("该视频价格为" + (roomPrice) + "元")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The order call runs on a new thread with a fresh UUID as
										// the order id, and its result is handled back on the UI
										// thread.
										newThread = new Thread(new Runnable() {
											@Override
											public void run() {
												final String odrId = UUID
														.randomUUID()
														.toString();
												final JSONArray jarray = MyUntil
														.getSignRltJsonArr(
																2,
																"4",
																new String[] {
																		Configure.pUserId,
																		odrId,
																		roomId });
												((Activity) mContext)
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																if (jarray != null) {
																	String str_pay = jarray
																			.opt(0)
																			.toString();
																	if (str_pay
																			.length() > 0) {
																		String[] pay_info = str_pay
																				.substring(
																						2,
																						str_pay.length() - 2)
																				.split("\",\"");
																		// Code 1000 from the order call plays the video; any
																		// other code opens the payment web page with the
																		// order id and price.
																		if (pay_info[0]
																				.equals("1000")) {
																			MyUntil.jumpActivityThread(
																					roomUrl,
																					roomName,
																					mContext);
																		} else {
																			Intent aIntent = new Intent(
																					jdshysApp
																							.getAppContext(),
																					WebViewActivity.class);
																			aIntent.putExtra(
																					"Type",
																					7);
																			aIntent.putExtra(
																					"showNewsId",
																					odrId);
																			aIntent.putExtra(
																					"Money",
																					roomPrice);
																			// NEW_TASK is needed because the activity is started
																			// from the application context rather than from an
																			// Activity.
																			aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																			jdshysApp
																					.getAppContext()
																					.startActivity(
																							aIntent);
																		}
																	}
																}
															}
														});
											}
										});
										newThread.start();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								}).show();
				if (!"".equals(""))
					Toast.makeText(jdshysApp.getAppContext(), "", 0).show();
			} else {
				MyUntil.jumpActivityThread(roomUrl, roomName, mContext);
			}
		} else if (result.equals("2")) {
			MyUntil.jumpActivityThread(roomUrl, roomName, mContext);
			// 返回值为0，该视频不支持买课
		} else {
			// Reached for "0" and also for "-1", so a failed query shows the same removed-video
			// message.
			Toast.makeText(jdshysApp.getAppContext(),
					"Sorry~该视频已下架", 0).show();
		}
	}
}
