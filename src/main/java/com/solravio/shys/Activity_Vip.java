/*
 * Shows the VIP plans and lets the user buy one. On open, showInfoList fetches the plan data on a
 * background thread and getCardFeeMny fills the four button labels and the membership line on the
 * UI thread. Tapping a plan tile or its button sends an order request with a new random order id
 * and, when the reply reports success, opens WebViewActivity with that order.
 */
package com.solravio.shys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solravio.shys.config.Configure;
import com.solravio.shys.util.MyUntil;

import java.util.UUID;

import org.json.JSONArray;

/**
 * 充值vip
 */
public class Activity_Vip extends Activity implements OnClickListener
{
	private LinearLayout one, three, six, oneyear;
	private Button vip_one_btn, vip_two_btn, vip_thr_btn, vip_for_btn;
	private TextView title;
	private ImageView person_back;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vip);
		super.onCreate(savedInstanceState);
		one = (LinearLayout) findViewById(R.id.one_vip);
		three = (LinearLayout) findViewById(R.id.three_vip);
		six = (LinearLayout) findViewById(R.id.six_vip);
		oneyear = (LinearLayout) findViewById(R.id.year_vip);
		vip_one_btn = (Button) findViewById(R.id.vip_one_btn);
		vip_two_btn = (Button) findViewById(R.id.vip_two_btn);
		vip_thr_btn = (Button) findViewById(R.id.vip_thr_btn);
		vip_for_btn = (Button) findViewById(R.id.vip_for_btn);
		title = (TextView) findViewById(R.id.title);
		person_back = (ImageView) findViewById(R.id.person_back);
		title.setText("充值Vip");
		one.setOnClickListener(this);
		three.setOnClickListener(this);
		six.setOnClickListener(this);
		oneyear.setOnClickListener(this);
		person_back.setOnClickListener(this);
		vip_one_btn.setOnClickListener(this);
		vip_two_btn.setOnClickListener(this);
		vip_thr_btn.setOnClickListener(this);
		vip_for_btn.setOnClickListener(this);
		showInfoList();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Each tile shares a case with its button, mapping the four plans to codes "1" to "4"; the
		// activity finishes right away while the order request keeps running on its own thread.
		case R.id.one_vip:
		case R.id.vip_one_btn:
			startRmt("1", Configure.pUserId,Configure.pUid);
			finish();
			break;
		case R.id.three_vip:
		case R.id.vip_two_btn:
			startRmt("2", Configure.pUserId,Configure.pUid);
			finish();
			break;
		case R.id.six_vip:
		case R.id.vip_thr_btn:
			startRmt("3", Configure.pUserId,Configure.pUid);
			finish();
			break;
		case R.id.year_vip:
		case R.id.vip_for_btn:
			startRmt("4", Configure.pUserId,Configure.pUid);
			finish();
			break;
		case R.id.person_back:
			Intent intent = new Intent(Activity_Vip.this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.out_lefttoright);
			finish();
			break;
		default:
			break;
		}
	}

	private void startRmt(final String c,final  String uid,final String coStrS)
	{ 
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A fresh UUID per tap serves as the order id, sent to the server with the user id
				// and plan code and then passed on as showNewsId.
				final String odrId=UUID.randomUUID().toString(); 
				final String aRltStr=MyUntil.getSignRltJsonStr(2, "5",
						new String[]{uid,odrId,c}); 
				runOnUiThread(new Runnable() { 
					@Override
					public void run() { 
						
						// Success needs "1000" after the first character of the reply; the web
						// view then gets Type 6, the order id and the plan code as Money.
						if(aRltStr.indexOf("1000")>0){
							Intent aIntent = new Intent(Activity_Vip.this,
									WebViewActivity.class);
							aIntent.putExtra("Type", 6);
							aIntent.putExtra("showNewsId", odrId);
							aIntent.putExtra("Money", c);
							startActivity(aIntent);
						}else{
							Toast.makeText(getApplicationContext(), "哎呀，没成功呢！",
									Toast.LENGTH_SHORT).show();
						}
					} 
				});
			}
		}).start();
	

	}

	private void getCardFeeMny(JSONArray aJsonArray)
	{
		if (aJsonArray != null)
		{
			// Expects at least five rows in the quoted-list form; the first four give each
			// button's label from field 1, and the fifth gives the membership state.
			String aItem1 = (String) aJsonArray.opt(0);
			String aItem2 = (String) aJsonArray.opt(1);
			String aItem3 = (String) aJsonArray.opt(2);
			String aItem4 = (String) aJsonArray.opt(3);
			String aItem5 = (String) aJsonArray.opt(4);
			Button btn_one = (Button) findViewById(R.id.vip_one_btn);
			btn_one.setText(aItem1.substring(2, aItem1.length() - 2).split(
					"\",\"")[1]);
			Button btn_two = (Button) findViewById(R.id.vip_two_btn);
			btn_two.setText(aItem2.substring(2, aItem2.length() - 2).split(
					"\",\"")[1]);
			Button btn_thr = (Button) findViewById(R.id.vip_thr_btn);
			btn_thr.setText(aItem3.substring(2, aItem3.length() - 2).split(
					"\",\"")[1]);
			Button btn_for = (Button) findViewById(R.id.vip_for_btn);
			btn_for.setText(aItem4.substring(2, aItem4.length() - 2).split(
					"\",\"")[1]);

			TextView viptime = (TextView) findViewById(R.id.viptime);
			// Field 0 of the fifth row equal to "0" means no membership, otherwise field 1 is
			// shown as the expiry time; for ["0","x"] the not-VIP text appears and for ["1","x"]
			// the line shows x.
			if (aItem5.substring(2, aItem5.length() - 2).split("\",\"")[0]
					.equals("0"))
			{
				viptime.setText("您当前还不是VIP会员");
			}
			else
			{
				viptime.setText("VIP到期时间:"
						+ aItem5.substring(2, aItem5.length() - 2).split(
								"\",\"")[1]);
			}
		}
	}

	private void showInfoList()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The result goes to getCardFeeMny through runOnUiThread because it sets view
				// text; a null result leaves the labels as laid out.
				final JSONArray aRltStr = MyUntil.getRltJsonArr(2, "30",
						new String[]
						{ Configure.pUserId });

				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						getCardFeeMny(aRltStr);
					}
				});
			}
		}).start();
	}

}
