/*
 * Takes a top-up amount typed on the carsh_money screen and starts a payment order for the
 * logged-in user. The Next button rejects blank input. startRmt then signs a request on a worker
 * thread with the user id, a fresh random order id and the amount. Back on the UI thread it either
 * opens WebViewActivity with type 6, that order id and the amount, or shows a failure toast. The
 * back arrow returns to MainActivity with a left-to-right animation.
 */
package com.solravio.shys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solravio.shys.config.Configure;
import com.solravio.shys.util.MyUntil;

import java.util.UUID;

public class MyCashActivity extends Activity{
	private ImageView	person_back;
	private TextView	finish;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.carsh_money);
		person_back = (ImageView)findViewById(R.id.person_back);
		person_back.setOnClickListener(listener);
		finish=(TextView) findViewById(R.id.finish);
		finish.setOnClickListener(listener);
		// The title bar's text view doubles as the Next button. The finish() calls below still
		// reach Activity.finish, because in Java a method name never clashes with a field name.
		finish.setVisibility(View.VISIBLE);
		finish.setText("下一步");
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.person_back:
				intent = new Intent(MyCashActivity.this,MainActivity.class);
				startActivity(intent);
				MyCashActivity.this.overridePendingTransition(R.anim.enter_lefttoright,R.anim.out_lefttoright);
				finish();
				break;
			case R.id.finish:
				EditText edt_rmt=(EditText) findViewById(R.id.rmtMny);
				String rmtMoney=edt_rmt.getText().toString();
				// reject the hint text, an empty amount and a lone decimal point
				if(rmtMoney.replaceAll(" ", "").equals("请输入充值金额") || 
						rmtMoney.replaceAll(" ", "").equals("") || 
						rmtMoney.equals(".")){
					Toast.makeText(MyCashActivity.this.getApplicationContext(), "充值金额不能为空", Toast.LENGTH_SHORT).show();
				} else{
					// The user id comes from the static Configure.pUserId rather than from this
					// screen.
					startRmt(rmtMoney,Configure.pUserId);
				}
				break;
			}
		}
	};
	
	private void startRmt(final String c,final String uid){
		new Thread(){
			public void run(){
				// The same id goes into the signed request and into the showNewsId extra, so the
				// web page refers to the order just sent.
				final String odrId=UUID.randomUUID().toString();
				final String[] srcValue = { uid,odrId,c };
				final String aRltStr=MyUntil.getSignRltJsonStr(2, "6", srcValue);
				runOnUiThread(new Runnable(){
					public void run() {
						// Success means "1000" appears after the first character of the reply, so
						// a reply that starts with "1000" counts as a failure.
						if(aRltStr.indexOf("1000")>0){
							Intent aIntent=new Intent(MyCashActivity.this,WebViewActivity.class);
							aIntent.putExtra("Type", 6);
							aIntent.putExtra("showNewsId", odrId);
							aIntent.putExtra("Money", c);
							startActivity(aIntent);
						}else{
							Toast.makeText(MyCashActivity.this.getApplicationContext(), "我很努力了，但不幸还是。。。", Toast.LENGTH_SHORT).show();						
						}
				    }
				});
			}
		}.start();
	}
	
	
}
