/*
 * Withdrawal screen. It reads an amount and a payment password, checks the text, then sends the
 * user id, the "id" extra, the amount and the password's MD5 hash through MyUntil.invResult on a
 * worker thread. The reply code found in the result becomes msg.what, and mHandler turns it into a
 * toast, or opens MainActivity on 1000.
 */
package com.solravio.shys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.solravio.shys.config.Configure;
import com.solravio.shys.util.ImageMD5;
import com.solravio.shys.util.MyUntil;

/**
 * 提现界面
 */
public class InviteActivity extends Activity implements OnClickListener {
	/**
	 * The launching intent. Its "id" extra is the second value sent with the withdrawal.
	 */
	private Intent intent;
	private ImageView person_back;
	private Button inv;
	private EditText inv_mny;//提现金额
	private EditText inv_pwd;//支付密码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_invite);
		super.onCreate(savedInstanceState);
		intent = getIntent();				
		inv_mny=(EditText) findViewById(R.id.inv_mny);
		inv_pwd=(EditText) findViewById(R.id.inv_pwd);
		// 标题栏的返回键
		person_back = (ImageView) findViewById(R.id.person_back);	
		person_back.setOnClickListener(this);
		// 提现按钮
		inv=(Button) findViewById(R.id.inv);
		inv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String money = inv_mny.getText().toString();
				// An empty field, text containing a space or text equal to the hint is rejected.
				if (money.equals("") || money.contains(" ") || money.equals("请输入提现金额"))
				{
					Toast.makeText(getApplicationContext(), "请填写提现金额", Toast.LENGTH_SHORT).show();
					return;
				}
				String id=intent.getStringExtra("id");
				final String pwd = inv_pwd.getText().toString();
				// Only the hint text or text containing a space rejects the password here.
				if(pwd.equals("请输入支付密码") || pwd.contains(" "))
				{
					Toast.makeText(getApplicationContext(), "请输入支付密码", Toast.LENGTH_SHORT).show();
					return;
				}
				
				new Thread()
				{
					// One message per request. If the reply holds none of the checked codes, what
					// stays 0 and the handler ignores it.
					Message msg = new Message();
					public void run()
					{
						// The values checked at the click are the ones sent.
						String cid = intent.getStringExtra("id");
						String result=MyUntil.invResult(new String[]{Configure.pUserId,cid,money,ImageMD5.getMD5(pwd)});
						// Codes are tried in this order, and a match must be past index 0. For
						// example, a reply containing both "1000" and "1071" maps to 1000.
						if(result.indexOf("1000")>0)
						{
							msg.what = 1000;
						}
						else if(result.indexOf("1071")>0)
						{
							msg.what = 1071;
						}
						else if(result.indexOf("1072")>0)
						{
							msg.what = 1072;
						}
						else if(result.indexOf("1073")>0)
						{
							msg.what = 1073;
						}
						else if(result.indexOf("1070")>0)
						{
							msg.what = 1070;
						}
						mHandler.sendMessage(msg);
					}
				}.start();
			}
		});
	}
	
	/**
	 * Built on the main thread, so the toasts and navigation below run on the UI thread.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 1070:
				Toast.makeText(getApplicationContext(), "系统设置错误", Toast.LENGTH_SHORT).show();
				break;
			case 1000:
				// Success opens MainActivity but does not finish this screen.
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_lefttoright);
				startActivity(intent);
				break;
			case 1071:
				Toast.makeText(getApplicationContext(), "余额不足", Toast.LENGTH_SHORT).show();
				break;
			case 1072:
				Toast.makeText(getApplicationContext(), "小于最小提现金额", Toast.LENGTH_SHORT).show();
				break;
			case 1073:
				Toast.makeText(getApplicationContext(), "大于最大提现金额", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_back:
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_lefttoright);
			this.finish();
			break;
		default:
			break;
		}
	}
}
