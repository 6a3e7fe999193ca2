/*
 * Adds or edits a bank card for the current user. The holder name, bank type, card number and an
 * id arrive as intent extras, and when the id is "0" the fields are filled with them. The bank
 * type is picked from the fixed cards list. Saving checks that all three fields are filled and
 * contain no spaces, then setUserInfoValue sends them on a worker thread and closes the screen on
 * success.
 */
package com.solravio.shys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solravio.shys.config.Configure;
import com.solravio.shys.util.ContactService;
import com.solravio.shys.util.MyUntil;

public class AddBackActivity extends Activity 
{
	private ImageView person_back;
	private TextView selectback, finish, title;
	/**
	 * Bank types in a fixed order; a type is sent as its position in this array, so reordering
	 * changes what is saved.
	 */
	private final String[] cards = {"支付宝","工商银行","农业银行","建设银行","中国银行"};
	private EditText bankName, bankCode;
	
	/**
	 * Values from the launching intent; mId is also sent last in the save request.
	 */
	private String mId,mName, mType, mNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addbackcard);
		
		
		Intent intent = getIntent();
		
		mId=intent.getStringExtra("id");
		mName = intent.getStringExtra("name");
		mType = intent.getStringExtra("type");
		mNum = intent.getStringExtra("num");
		
		title = (TextView) findViewById(R.id.title);
		selectback = (TextView) findViewById(R.id.selectback);
		bankCode = (EditText) findViewById(R.id.bank_code);
		bankName = (EditText) findViewById(R.id.bank_name);
		
		// mId must be non-null here; "0" fills in the passed card data for editing.
		if (mId.equals("0")) {
			bankCode.setText(mNum);
			bankName.setText(mName);
			selectback.setText(mType);
		}
		person_back = (ImageView) findViewById(R.id.person_back);
		finish = (TextView) findViewById(R.id.finish);

		title.setText("添加银行");

		selectback.setOnClickListener(listener);
		person_back.setOnClickListener(listener);
		finish.setOnClickListener(listener);
		
		finish.setVisibility(View.VISIBLE);
		finish.setText("保存");
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.person_back:
				// Going back both sets a result and starts BackCardActivity with tag "add", then
				// closes this screen.
				Intent intent = new Intent(AddBackActivity.this,
						BackCardActivity.class);
				intent.putExtra("tag", "add");
				setResult(RESULT_OK, intent);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.out_lefttoright);
				finish();
				break;
			case R.id.finish:
				String sCode = bankCode.getText().toString();
				String sName = bankName.getText().toString();
				String sBank = selectback.getText().toString();
				// Each empty check must return false before the next one runs, so only the first
				// missing field is reported.
				if (!MyUntil.checkUserEditIsEmpty(AddBackActivity.this, sCode,"卡号不能为空"))
					if (!MyUntil.checkUserEditIsEmpty(AddBackActivity.this, sName,"开户名不能为空"))
						if (!MyUntil.checkUserEditIsEmpty(AddBackActivity.this, sBank,"开户银行不能为空"))
							{
								// A single space anywhere rejects the field, checked in the order
								// card number, holder name, bank.
								if (sCode.contains(" ")) 
									Toast.makeText(getApplicationContext(), "请填写正确的卡号", Toast.LENGTH_SHORT).show();
								else if (sName.contains(" ")) 
									Toast.makeText(getApplicationContext(), "请填写正确的开户名", Toast.LENGTH_SHORT).show();
								else if (sBank.contains(" ")) 
									Toast.makeText(getApplicationContext(), "请填写正确的开户银行", Toast.LENGTH_SHORT).show();
								else
									setUserInfoValue(Configure.pUserId,Configure.pUid);
							}
				break;
			case R.id.selectback:
				AlertDialog.Builder builder = new AlertDialog.Builder(AddBackActivity.this);
				builder.setIcon(R.drawable.ic_logo);
				builder.setTitle("选择银行类型");
				builder.setItems(cards, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the displayed text is kept; the index is looked up again from cards
						// when saving.
						selectback.setText(cards[which]);
						Toast.makeText(
								getApplicationContext(),
								"选择银行类型：" + cards[which],
								Toast.LENGTH_SHORT).show();
					}
				});
				builder.show();
				break;
			}
		}
	};		

	private void setUserInfoValue(final String uid,final String coStrS)
	{
		// The field values are read here on the UI thread and captured, so the worker thread never
		// touches the views.
		final String sCode = bankCode.getText().toString();
		final String sName = bankName.getText().toString();
		final String sBank = selectback.getText().toString();
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The bank is sent as its index in cards, found from the displayed name.
				final String aRltStr=MyUntil.getSignRltJsonStr(3, "8", 
																new String[]{uid,"2",sCode,String.valueOf(ContactService.getIdxOfArray(sBank,cards)),sName,"TRUE","0",mId});
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Success only when "1000" is found past the first character of the reply; no reply
						// (null) is a failure.
						if(aRltStr!=null && aRltStr.indexOf("1000")>0){
							Toast.makeText(getApplicationContext(), "恭喜，您成功啦", Toast.LENGTH_SHORT).show();
							// On success the screen only closes and starts no other activity.
							finish();
						}else{
							Toast.makeText(getApplicationContext(), "嗯，出错了！", Toast.LENGTH_SHORT).show();
						}
					}
				
				});
			}	
		}).start();
	}
}
