/*
 * Shows the user's saved cards, loaded by a signed request on a worker thread and handed to a new
 * VipAdapter on the UI thread. The "tag" extra picks the mode. With "add", the add button is shown
 * and opens AddBackActivity. With "inv", the button is hidden and tapping a row opens
 * InviteActivity with that card's id. The list reloads in onCreate, in every onResume, and when
 * AddBackActivity returns RESULT_OK for request code 1.
 */
package com.solravio.shys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solravio.shys.adapter.VipAdapter;
import com.solravio.shys.config.Configure;
import com.solravio.shys.domain.BackCardModel;
import com.solravio.shys.util.MyUntil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BackCardActivity extends Activity{

	private ImageView person_back,add;
	private TextView title;
	private ListView list_bank;
	private Intent intent;
	/**
	 * Indexed by the third field of each row, so a server type outside 0–4 throws
	 * ArrayIndexOutOfBoundsException inside the worker thread.
	 */
	private final String[] cards = new String[] { "支付宝", "工商银行", "农业银行", "建设银行", "中国银行" };
	/**
	 * Replaced whole by setData on the worker thread and then read by the UI runnable that builds
	 * the adapter.
	 */
	private List<BackCardModel> backcardlist = new ArrayList<BackCardModel>();
	private VipAdapter vipAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_back);
		intent = getIntent();
		list_bank = (ListView) findViewById(R.id.backcard);
		person_back = (ImageView) findViewById(R.id.person_back);
		title = (TextView)findViewById(R.id.title);
		add = (ImageView) findViewById(R.id.add);
		// Any other tag leaves the add button as the layout sets it and gives rows no click
		// handler.
		if(intent.getStringExtra("tag").equals("add")){
			add.setVisibility(View.VISIBLE);
			title.setText("我的银行卡");
		}else if(intent.getStringExtra("tag").equals("inv")){
			add.setVisibility(View.GONE);
			list_bank.setOnItemClickListener(new ItemClickListener());
			title.setText("请选择要提现的银行卡");
		}
		person_back.setOnClickListener(listener);
		add.setOnClickListener(listener);
		// onResume loads too, so the first display fetches the list twice.
		showCardList(Configure.pUserId, Configure.pUid);
	}
	
	private void setData(String uid, String coStrS){
		JSONArray aJsonArray = MyUntil.getSignRltJsonArr(4, "29", new String[]{"1",
				"20", uid});
		if (aJsonArray != null) {
			// 每次加载构建新列表，避免重复加载时数据叠加
			List<BackCardModel> loaded = new ArrayList<BackCardModel>();
			for (int i = 0; i < aJsonArray.length(); i++) {
				BackCardModel backcard = new BackCardModel();
				String aItem = (String) aJsonArray.opt(i);
				// Strips two characters from each end and splits on "," between quotes, so a row
				// ["7","6222","1","Card"] gives id 7, num 6222, type cards[1] and name Card.
				String[] aListItem = aItem.substring(2, aItem.length() - 2)
						.split("\",\"");
				// Rows that do not split into exactly four fields are dropped.
				if(aListItem.length==4){
					backcard.setId(Integer.parseInt(aListItem[0]));
					backcard.setName(aListItem[3]);
					backcard.setType(cards[Integer.parseInt(aListItem[2])]);
					backcard.setNum(aListItem[1]);
					loaded.add(backcard);
				}
			}
			// When the request yields null, the previous list stays in place.
			backcardlist = loaded;
		}
	}
	/**
	 * 加载并显示银行卡列表
	 */
	private void showCardList(final String uid, final String coStrS) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				setData(uid, coStrS);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {	
						// A fresh adapter is built on each load instead of notifying the old one,
						// because backcardlist now points at a new list object.
						vipAdapter = new VipAdapter(R.layout.item_backcard,
								BackCardActivity.this, backcardlist);
						list_bank.setAdapter(vipAdapter);
					}
				});

			}
		}).start();
	}
	@Override
	public void onResume() {
		showCardList(Configure.pUserId, Configure.pUid);
		super.onResume();
	}
	
	View.OnClickListener listener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.person_back:
				intent = new Intent(BackCardActivity.this,MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_lefttoright);
				break;
			case R.id.add:
				intent = new Intent(BackCardActivity.this,AddBackActivity.class);	
				// The zero id and empty fields open the form for a new card. Request code 1 is
				// matched in onActivityResult.
				intent.putExtra("id","0");
				intent.putExtra("name", "");
				intent.putExtra("type", "");
				intent.putExtra("num", "");
				startActivityForResult(intent,1);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.out_righttoleft);
				break;
			default:
				break;
			}			
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1){
			if(resultCode == RESULT_OK){
				if(data != null && !"".equals(data)){
					showCardList(Configure.pUserId, Configure.pUid);
				}
			}
		}
	}
	/**
	 * 列表点击事件
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row is taken from the shown adapter, so a reload that replaced backcardlist
			// before the adapter was rebuilt cannot shift it.
			BackCardModel card = (BackCardModel) parent.getItemAtPosition(position);
			// Only the id goes into the intent for InviteActivity.
			String sID = String.valueOf(card.getId());
			String name = card.getName();
			String type = card.getType();
			String num = card.getNum();
			Intent intent  = new Intent(BackCardActivity.this, InviteActivity.class);
			intent.putExtra("id", sID);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.out_righttoleft);
        }
    }
}
