/*
 * Provides a login and registration screen with two forms that slide sideways when the user
 * switches between their tab buttons. Login and registration requests run on background threads,
 * and their results are applied back on the UI thread. A successful login writes user details into
 * static Configure fields, saves the phone number and password to the "login_info" preferences,
 * returns RESULT_OK and closes the screen. A successful registration immediately calls the login
 * path with the same phone number and password. The saved phone number is read back to pre-fill
 * the login form the next time the screen is created.
 */
package com.solravio.shys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solravio.shys.config.Configure;
import com.solravio.shys.util.ContactService;
import com.solravio.shys.util.ImageMD5;
import com.solravio.shys.util.MyUntil;

import org.json.JSONArray;

public class LoginActivity extends Activity {

    /**
     * btn_log and btn_reg switch which form is shown, while log_btn and reg_btn submit the login
     * and registration forms.
     */
    private Button btn_log,btn_reg,log_btn,reg_btn;
    private LinearLayout log_layout,reg_layout;
    private EditText edt_phone,edt_pwd;
    /**
     * Set as a side effect of getAccount in onCreate, so it holds the stored phone number, or ""
     * if none is stored.
     */
    private String phoneNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        btn_reg = (Button) findViewById(R.id.btnreg);
        btn_log = (Button) findViewById(R.id.btnlog);
        log_btn = (Button)findViewById(R.id.log_btn);
        reg_btn = (Button)findViewById(R.id.reg_btn);
        reg_layout = (LinearLayout)findViewById(R.id.regLayout);
        log_layout = (LinearLayout)findViewById(R.id.logLayout);

        DisplayMetrics dm = new DisplayMetrics();

        edt_phone = (EditText)findViewById(R.id.log_phone);
        phoneNum = getAccount();
        edt_phone.setText(phoneNum);
        edt_pwd = (EditText)findViewById(R.id.log_password);

        // The metrics must be filled before the animations below are built, because each slide
        // distance is dm.widthPixels.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Each of the four slides moves a form by one full screen width in 200 ms, for example
        // from 0 to -width to leave toward the left.
        final TranslateAnimation out_left = new TranslateAnimation(0.0f, -dm.widthPixels, 0, 0);
        out_left.setDuration(200);
        final TranslateAnimation in_left = new TranslateAnimation(dm.widthPixels, 0.0f, 0, 0);
        in_left.setDuration(200);
        final TranslateAnimation out_right = new TranslateAnimation(0, dm.widthPixels, 0, 0);
        out_right.setDuration(200);
        final TranslateAnimation in_right = new TranslateAnimation(-dm.widthPixels, 0.0f, 0, 0);
        in_right.setDuration(200);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.btnreg:
                        // The tab only switches while the registration form is hidden, so tapping
                        // the already active tab does nothing.
                        if(reg_layout.getVisibility()== View.INVISIBLE) {
                            btn_reg.setBackgroundDrawable(getResources().getDrawable(R.drawable.button4));
                            btn_reg.setTextColor(android.graphics.Color.parseColor("#ffffff"));
                            btn_log.setBackgroundDrawable(getResources().getDrawable(R.drawable.button5));
                            btn_log.setTextColor(android.graphics.Color.parseColor("#0371df"));

                            // Stops the opposite direction's slides in case they are still running
                            // before the new pair starts.
                            out_right.cancel();
                            in_right.cancel();

                            log_layout.setAnimation(out_left);
                            out_left.startNow();
                            log_layout.setVisibility(View.INVISIBLE);
                            reg_layout.setVisibility(View.VISIBLE);
                            reg_layout.setAnimation(in_left);
                            in_left.startNow();


                        }
                        break;
                    case R.id.btnlog:
                        if(log_layout.getVisibility()== View.INVISIBLE) {
                            btn_log.setBackgroundDrawable(getResources().getDrawable(R.drawable.button2));
                            btn_log.setTextColor(android.graphics.Color.parseColor("#ffffff"));
                            btn_reg.setBackgroundDrawable(getResources().getDrawable(R.drawable.button3));
                            btn_reg.setTextColor(android.graphics.Color.parseColor("#0371df"));

                            // This mirrors the registration branch: the registration form slides
                            // out to the right and the login form slides in from the left.
                            reg_layout.setAnimation(out_right);
                            in_left.cancel();
                            out_left.cancel();
                            out_right.startNow();

                            reg_layout.setVisibility(View.INVISIBLE);
                            log_layout.setVisibility(View.VISIBLE);
                            log_layout.setAnimation(in_right);
                            in_right.startNow();

                        }
                        break;
                    case R.id.log_btn:
                        String phone = edt_phone.getText().toString();
                        String pwd = edt_pwd.getText().toString();
                        // Removing spaces before the comparison means input made only of spaces
                        // counts as empty, but the unmodified text is what gets sent.
                        if(phone.replaceAll(" ", "").equals("请输入手机号") || phone.replaceAll(" ", "").equals("")){
                            Toast.makeText(getApplicationContext(),"手机号码不能为空",Toast.LENGTH_SHORT).show();
                        } else{
                            if(pwd.replaceAll(" ","").equals("输入密码") || pwd.replaceAll(" ","").equals("")){
                                Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
                            } else{
                                loginApp(phone, pwd);
                            }
                        }
                        break;
                    case R.id.reg_btn:
                        // The invite field is read but never checked, so an empty invite value is
                        // still passed to regUser.
                        EditText reg_code = (EditText)findViewById(R.id.reg_code);
                        final String regPhone = reg_code.getText().toString();
                        EditText reg_password = (EditText)findViewById(R.id.reg_password);
                        final String regPass = reg_password.getText().toString();
                        EditText reg_invite = (EditText)findViewById(R.id.reg_invite);
                        String regInvite = reg_invite.getText().toString();
                        if(regPhone.replaceAll(" ", "").equals("请输入手机号码") || regPhone.replaceAll(" ","").equals("")){
                            Toast.makeText(getApplicationContext(),"手机号码不能为空",Toast.LENGTH_SHORT).show();
                        }else{
                            if(regPass.replaceAll(" ","").equals("请输入密码") || regPass.replaceAll(" ","").equals("")){
                                Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
                            }else{
                                regUser(regPhone, regPass, regInvite);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        btn_reg.setOnClickListener(listener);
        btn_log.setOnClickListener(listener);
        log_btn.setOnClickListener(listener);
        reg_btn.setOnClickListener(listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //账号密码保存到login_info中
    private void saveAccount(String phoneNum,String pwd){
        // Stores the password exactly as entered, not the hashed form that is sent to the server.
        SharedPreferences preference = getSharedPreferences("login_info",MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("phoneNum",phoneNum);
        editor.putString("uPwd",pwd);
        editor.commit();
    }
    //获取保存的手机号
    private String getAccount(){
        SharedPreferences preference = getSharedPreferences("login_info",MODE_PRIVATE);
        // Returns "" when nothing has been saved yet, which leaves the phone field blank.
        phoneNum = preference.getString("phoneNum","");
        return phoneNum;
    }

    //登录软件
    private void loginApp(final String phone, final String pwd){
        //Thread for Network
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder sbRltU = new StringBuilder();
                // The password goes through ImageMD5.getMD5 and is upper-cased before it is sent.
                // The sbRltU builder is passed into the request, and whatever it holds afterward
                // becomes Configure.pUid.
                final String gettxt = ContactService.UserLoginRequest(phone, ImageMD5.getMD5(pwd).toUpperCase(), sbRltU);
                //手机号码登录
                LoginActivity.this.runOnUiThread(new Runnable() {
                    // 更新UI
                    @Override
                    public void run() {
                        // A response counts as success only when "1000" appears after its first
                        // character, because a match at index 0 returns 0 and fails the > 0 test.
                        if(gettxt.indexOf("1000") > 0)
                        {
                            Configure.pIsLogin = true;
                            // Brackets and quotes are stripped and the rest is split on commas, so
                            // a response like ["1000","42"] becomes 1000,42 and tmp[1] is "42".
                            // The code assumes at least two fields are present.
                            String[] tmp = gettxt.replace("[","").replace("]","").replace("\"","").split(",");
                            Configure.pUserId = tmp[1];
                            Configure.pUid = sbRltU.toString();
                            Intent aIntent = new Intent();
                            // The caller receives RESULT_OK with an empty intent before finish()
                            // closes the screen. Failed logins leave the screen open.
                            LoginActivity.this.setResult(Activity.RESULT_OK,aIntent);
                            saveAccount(phone,pwd);
                            finish();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),"登录失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                //手机号码登录结束
            }
        }).start();
        //Thread Network finished
    }
    //注册帐号
    private void regUser(String regPhone, String regPass, String regInvite){
        // These are final copies so that the anonymous Runnable can capture them.
        final String regC = regPhone;
        final String regP = regPass;
        final String regI = regInvite;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The phone, the hashed and upper-cased password, and the invite are sent in that
                // order. If array comes back null, the UI callback shows no message at all.
                final JSONArray array = MyUntil.getRltJsonArr(3, "14", new String[]{regC,ImageMD5.getMD5(regP).toUpperCase(),regI});
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(array != null) {
                            String str = array.opt(0).toString();
                            if(str.length()>0) {
                                // Cutting two characters from each end removes the leading [" and
                                // trailing "], and splitting on "," separates the fields. For
                                // example, ["1000","x"] becomes 1000","x, which splits into "1000"
                                // and "x".
                                String[] res = str.substring(2, str.length() - 2).split("\",\"");
                                if (res[0].equals("1000")) {
                                    // Passing the raw password here is correct because loginApp
                                    // hashes it again. The login's own callback decides whether
                                    // the screen closes, while the registration success toast is
                                    // shown regardless.
                                    loginApp(regC, regP);
                                    Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
