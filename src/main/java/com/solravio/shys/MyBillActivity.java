/*
 * Shows the current user's bills in a list under a title taken from the "Tag" extra. A background
 * thread runs procedure "50" through MyUntil, turns each string row into a Bill_Model and drops
 * rows it cannot use. The finished list is then handed to the UI thread, which sets the adapter
 * and the empty view. The back button returns to MainActivity on the "me" page.
 */
package com.solravio.shys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solravio.shys.adapter.BillItem_Adapter;
import com.solravio.shys.config.Configure;
import com.solravio.shys.domain.Bill_Model;
import com.solravio.shys.util.MyUntil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The user's bills, titled by the "Tag" extra. Procedure "50" with params {userId}; each row is
 * ["date","time","amount","note"]: date e.g. 2024-05-01, time e.g. 12:30:00, amount a signed
 * decimal (negative = spent), note the text shown.
 */
public class MyBillActivity extends Activity {
	private ImageView person_back;
	private TextView title;
	private ListView list_bill;
	/**
	 * Replaced as a whole, and only on the UI thread, once a load finishes; it is empty until
	 * then.
	 */
	private List<Bill_Model> bills = new ArrayList<Bill_Model>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybill);
		person_back = (ImageView) findViewById(R.id.person_back);
		title = (TextView) findViewById(R.id.title);
		list_bill = (ListView) findViewById(R.id.bill_list);
		title.setText(getIntent().getStringExtra("Tag"));
		person_back.setOnClickListener(listener);
		showBillList(Configure.pUserId);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.person_back:
				Intent intent = new Intent(MyBillActivity.this, MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_lefttoright);
				// The pager's "me" page. MainActivity applies INDEX in both onCreate and onResume,
				// and those callbacks run after this click handler returns, so setting it after
				// startActivity still takes effect.
				MainActivity.INDEX = 4;
				finish();
				break;
			}
		}
	};

	private List<Bill_Model> loadBills(String uid) {
		List<Bill_Model> loaded = new ArrayList<Bill_Model>();
		JSONArray aJsonArray = MyUntil.getSignRltJsonArr(4, "50", new String[] { uid });
		if (aJsonArray != null) {
			for (int i = 0; i < aJsonArray.length(); i++) {
				String aItem = (String) aJsonArray.opt(i);
				// Each entry is one string such as ["2024-05-01","12:30:00","-5.00","fee"].
				// Cutting 2 characters from each end leaves 2024-05-01","12:30:00","-5.00","fee,
				// and splitting on "," between quotes gives four fields.
				String[] aListItem = aItem.substring(2, aItem.length() - 2).split("\",\"");
				// the adapter parses the amount, so a row without a number is left out
				if (aListItem.length < 4) {
					continue;
				}
				try {
					Double.parseDouble(aListItem[2]);
				} catch (NumberFormatException e) {
					continue;
				}
				Bill_Model bill = new Bill_Model();
				// The id is the row's index in the server array, so ids skip wherever rows were
				// dropped: if row 1 is skipped, the kept rows have ids 0 and 2.
				bill.setId(i);
				bill.setDateOf(aListItem[0]);
				bill.setTime(aListItem[1]);
				bill.setMny(aListItem[2]);
				bill.setMsg(aListItem[3]);
				loaded.add(bill);
			}
		}
		// On a null array, or when every row is skipped, the result is an empty list, and the
		// empty view shows.
		return loaded;
	}

	private void showBillList(final String uid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The server call runs off the main thread. Views may only be touched on the UI
				// thread, so the result is posted back with runOnUiThread.
				final List<Bill_Model> loaded = loadBills(uid);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bills = loaded;
						list_bill.setAdapter(new BillItem_Adapter(R.layout.item_bill,
								MyBillActivity.this, bills));
						// Set after the adapter, so bill_empty stands in whenever the adapter
						// reports zero rows.
						list_bill.setEmptyView(findViewById(R.id.bill_empty));
					}
				});
			}
		}).start();
	}
}
