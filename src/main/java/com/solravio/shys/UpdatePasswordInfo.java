/*
 * Lets the user change either the login or the payment password, as chosen by the "iTag" extra
 * that setTitle copies into pwdTag. The Save button validates the three fields on the UI thread.
 * setUserLoginPwd then sends the hashed passwords on a worker thread and reports the outcome with
 * a toast, closing the screen only on success.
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
import com.solravio.shys.util.ImageMD5;
import com.solravio.shys.util.MyUntil;

public class UpdatePasswordInfo extends Activity{
	private TextView title = null;
	private ImageView person_back;
	private TextView finish;
	/**
	 * Sent as the second request argument; "0" until setTitle replaces it with the iTag extra.
	 */
	private String pwdTag = "0";
	View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View view) {
			switch(view.getId()){
			case R.id.person_back:
				 Intent intent = new Intent(UpdatePasswordInfo.this,MainActivity.class); 
				 UpdatePasswordInfo.this.startActivity(intent);
				 UpdatePasswordInfo.this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_lefttoright);
				 // A method call, so this is Activity.finish(), not the TextView field also named
				 // finish.
				 finish();
				break;
				
			case R.id.finish:
				 EditText edtOld = (EditText)findViewById(R.id.oldpassword);
				 final String oldPwd =edtOld.getText().toString();
				 EditText edtNew = (EditText)findViewById(R.id.newpassword);
				 final String newPwd = edtNew.getText().toString();
				 EditText edtEnsure = (EditText)findViewById(R.id.ensurepssword);
				 final String ensurePwd = edtEnsure.getText().toString();
				 // Spaces are stripped before comparing with the hint text and with empty, so a
				 // field of only spaces counts as empty.
				 if(oldPwd.replaceAll(" ", "").equals("请输入原密码") ||oldPwd.replaceAll(" ", "").equals("")){
					 Toast.makeText(getApplicationContext(), "原密码不能为空", Toast.LENGTH_SHORT).show();
				 }
				 else {
					 if(newPwd.replaceAll(" ", "").equals("请输入新的密码") ||newPwd.replaceAll(" ", "").equals("")){
						 Toast.makeText(getApplicationContext(), "新的密码不能为空", Toast.LENGTH_SHORT).show();
					 }
					 else {
						 if(ensurePwd.replaceAll(" ", "").equals("请再输入密码") ||ensurePwd.replaceAll(" ", "").equals("")){
							 Toast.makeText(getApplicationContext(), "确认密码不能为空", Toast.LENGTH_SHORT).show();
						 }
						 else {
							 // Compares the raw text, so "abc " and "abc" do not match.
							 if(!newPwd.equals(ensurePwd)){
								 Toast.makeText(getApplicationContext(), "输入的两次密码不相同", Toast.LENGTH_SHORT).show();
							 }
							 else {
								// ensurePwd equals newPwd here, so passing either gives the same
								// request.
								setUserLoginPwd(oldPwd,ensurePwd,Configure.pUserId); 
							}
						}
					}
				}
				break;
				default:
					break;
			}
			
		}
	}; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_passwordinfo);
		title =(TextView) findViewById(R.id.title);
		person_back= (ImageView)findViewById(R.id.person_back);
		finish = (TextView)findViewById(R.id.finish);
		person_back.setOnClickListener(listener);
		finish.setOnClickListener(listener);
		finish.setVisibility(View.VISIBLE);
		finish.setText("保存");
		setTitle();
	}
	private void setUserLoginPwd(final String oldPwd,final String newPwd,final String uid) {
		new Thread(new Runnable() {
			
			public void run(){
				// Both passwords are MD5-hashed and upper-cased before being sent with the user id
				// and pwdTag.
				final String aRltStr = MyUntil.getSignRltJsonStr(2, "18",
						new String[] {uid,pwdTag,
								ImageMD5.getMD5(oldPwd)
										.toUpperCase(),ImageMD5.getMD5(newPwd)
								.toUpperCase()});
				runOnUiThread(new Runnable() {
					public void run(){
						// Success when "1000" appears after the first character; on failure the
						// screen stays open so the user can try again.
						if(aRltStr.indexOf("1000")>0)
						{
							Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
							  UpdatePasswordInfo.this.finish();
						}
						else
						{
							Toast.makeText(getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
	private void setTitle() {
		Bundle bundle = getIntent().getExtras();
		// Needs extras with an iTag entry; any value other than "0" gives the payment-password
		// title.
		String iTag = bundle.getString("iTag");
		pwdTag = iTag;
		if(iTag.equals("0"))
		{
			title.setText("修改登录密码");
		}
		else
		{
			title.setText("修改支付密码");
		}
		
	}
	
}
