/*
 * Lists the keys of the room whose id arrives in the "room_id" extra. It lets the user copy a key
 * from a long-press dialog and create a unique key. AddAsycTask fetches the keys with request "40"
 * on a worker thread and puts them under the list view. The add button first checks with request
 * "15" whether the user may create, then asks for confirmation. Request "39" then creates the key,
 * and on success the list is loaded again. Network calls run on worker threads, and their results
 * return to the UI thread through runOnUiThread or onPostExecute.
 */
package com.solravio.shys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solravio.shys.config.Configure;
import com.solravio.shys.util.MyUntil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class KeyActivity extends Activity implements OnClickListener{
	private ImageView add;
	private TextView title; 
	private ImageView person_back;
	private ListView bill_list_show; 
	private View v;
	private Intent intent = null;
	private static final int MSG_SUCCESS = 0;
	private String roomId = "";
	private SimpleAdapter keyAdapter = null;
	/**
	 * Replaced as a whole after each load. Long presses read rows from it by position.
	 */
	private List<Map<String, Object>> keyRows = new ArrayList<Map<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_key);
		add = (ImageView) findViewById(R.id.add);
		title = (TextView) findViewById(R.id.title);
		person_back=(ImageView) findViewById(R.id.person_back);
		bill_list_show = (ListView) findViewById(R.id.bill_list_show);
		
		add.setOnClickListener(KeyActivity.this);		
		person_back.setOnClickListener(KeyActivity.this);
		
		title.setText("密钥");
		add.setVisibility(View.VISIBLE);	
		
		// 获取上个界面传递过来的房间号
		roomId = (String) getIntent().getExtras().get("room_id");
		AddAsycTask asycTask = new AddAsycTask();
		asycTask.execute();
		bill_list_show.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The position indexes keyRows directly, because the adapter is built over
				// that same list.
				String key = (String) keyRows.get(position).get("key");
				digcopy(key);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}
	
	
	private List<Map<String, Object>> addData()
	{
		// Runs on the AsyncTask worker thread and fills a new list, which onPostExecute puts under
		// the list view; the shown list is left alone. A null array gives no rows.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		JSONArray json_keys = MyUntil.getSignRltJsonArr(1, "40", new String[]{Configure.pUserId,roomId});
		if (json_keys != null)
		{
			for(int i = 0; i < json_keys.length(); i++)
			{
				// Each element must be a string. Two characters are cut from each end, and the
				// rest is split on the quote-comma-quote sequence. For example, an element
				// ["a","b"] becomes a","b, and then arry[0] is "a". A string shorter than four
				// characters makes substring throw.
				String ret = (String) json_keys.opt(i);
				//去掉收尾的两个字符
				 ret = ret.substring(2, ret.length()-2);
				String[] arry=ret.split("\",\""); //注意："," 是个整体分割
			
				Map<String, Object> item= new HashMap<String, Object>();
				// The first row is labelled as the public key, and every later row as a unique
				// key.
				if(i == 0)
				{
					item.put("key_name", "公有密钥:");
				}
				else {
					item.put("key_name", "唯一密钥:");
				}				
				item.put("key", arry[0]);
				
				rows.add(item);
				
			}
		}
		return rows;
	}
	// 实现接口时，的方法事件
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// 返回
		case R.id.person_back:
			intent = new Intent(KeyActivity.this,RoomListActivity.class);
			startActivity(intent);
			finish();			
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_lefttoright);
			break;
		// 创建唯一密钥
		case R.id.add:
			// The boolean returned by checkCanNewRoom is ignored. It is false on every path.
			checkCanNewRoom();
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.out_righttoleft);
		    break;
		
		}

	}
	
	// 长按结果事件,复制密钥
		private void digcopy(final String str){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("复制密钥").setNegativeButton("取消", null);
			builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					copy(str, getApplicationContext());
					Toast.makeText(getApplicationContext(), "文本已复制到粘贴板", 2000).show();
				}
				@SuppressWarnings("deprecation")
				public void copy(String content, Context context) { 
                              // 得到剪贴板管理器 
                  ClipboardManager cmb = (ClipboardManager) context 
                  .getSystemService(Context.CLIPBOARD_SERVICE); 
                  // Leading and trailing whitespace is trimmed before the text reaches the
                  // clipboard.
                  cmb.setText(content.trim()); 
				} 
			});
			builder.show();
		}
		
		// 确认生成唯一密钥对话框
		private void digInput() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("是否创建唯一密钥?").setNegativeButton("取消", null);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							createOnlyKey(roomId);
						}
					});
			builder.show();

		}
		
		// 生成唯一密钥
		private void createOnlyKey(final String roomId) {
			// 网络请求
			Thread nThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Sends the user id, the room id and the value from MyUntil.getUniqueKey as
					// request "39".
					final String result = MyUntil.getSignRltJsonStr(2, "39", new String[]{Configure.pUserId,roomId,MyUntil.getUniqueKey(roomId,KeyActivity.this)});
					
					// 服务器返回值
					KeyActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// A null reply, or one without "1000" past index 0, counts as failure.
							if (result != null && result.indexOf("1000") > 0) {
								//重新获取，新列表替换旧列表
								AddAsycTask asycTask=new AddAsycTask();
								asycTask.execute();
								Toast.makeText(getApplicationContext(), "密钥生成成功！",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "密钥生成失败！",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
			nThread.start();
		}
		// 判断能否创建房间
		private boolean checkCanNewRoom() {
			// Users who are not logged in are sent to LoginActivity instead of being checked.
			if (!Configure.pIsLogin) {
				// 跳转到登陆界面
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 1);
			} else {
				// 新建房间请求
				Thread nThread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Request "15" with "69" and the user id. A reply containing "1000" past
						// index 0 allows the confirmation dialog.
						final String aRltStr = MyUntil.getSignRltJsonStr(
								3,
								"15",
								new String[] { "69",
										Configure.pUserId });
						KeyActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (aRltStr != null && aRltStr.indexOf("1000") > 0) {
									digInput();
								} else {
									Toast.makeText(getApplicationContext(),
											"请先认证再创建房间", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
					}
				});
				nThread.start();

			}
			return false;
		}
		
		
		/**
		 * doInBackground builds the rows on a worker thread, and onPostExecute binds them on the
		 * UI thread.
		 */
		private class AddAsycTask extends AsyncTask<String, Integer, List<Map<String, Object>>> {
			@Override
			protected List<Map<String, Object>> doInBackground(String... params) {
				return addData();
			}

			@Override
			protected void onPostExecute(List<Map<String, Object>> result) {
				super.onPostExecute(result);
				keyRows = result;
				// A new adapter over the fresh list replaces the old one on each load.
				keyAdapter = new SimpleAdapter(KeyActivity.this, keyRows,
						R.layout.item_key, new String[] { "key_name",
								"key" }, new int[] { R.id.key_name,
								R.id.key});
				bill_list_show.setAdapter(keyAdapter);
								
			}
		}
		
}
