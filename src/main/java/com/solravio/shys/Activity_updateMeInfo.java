/*
 * Lets the user edit one profile field chosen by the launching screen, then sends the new value to
 * the server. setTitle reads the field's index, label and current value from the intent extras.
 * The index picks the server field name from fldNames and decides whether a free-text box or a
 * list picker is shown. The save handler checks and converts the input, then setUserInfoValue
 * posts it on a worker thread and returns to PersonInfoActivity on success. The chosen province
 * index is kept in the static PersonInfoActivity.selIdx, shared with that screen, and cities can
 * only be listed once it is set.
 */
package com.solravio.shys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solravio.shys.config.ConfigCache;
import com.solravio.shys.config.Configure;
import com.solravio.shys.util.MyUntil;

import java.text.SimpleDateFormat;

public class Activity_updateMeInfo extends Activity 
{
	private EditText edtValue;
	private Button saveBtn;
	/**
	 * Set once in setTitle from the "sInfoId" extra; it must be a valid index into fldNames, which
	 * the save path reads with it.
	 */
	private int infoTag = 0;  ////fldNames的下标，4：性别；5：生日；9：省；10：市
	private TextView txtSel;
	/**
	 * Raw text of the prvs.html asset: province names separated by commas, in the order whose
	 * index is saved.
	 */
	private String sProvince="";
	/**
	 * Raw text of city.html: one comma-separated group per province, in province order, with the
	 * cities inside a group separated by '|'.
	 */
	private String sCity="";
	private String selString="";
	/**
	 * Index of the picked city within the current province's group; -1 until one is picked from
	 * the dialog.
	 */
	private int selCity=-1;
	private ImageView person_back;
	private TextView txtInfo; 
	/**
	 * Server field names looked up by infoTag when saving; their order must match the indexes the
	 * calling screen sends.
	 */
	private String[] fldNames = {"U_NickName","U_Name","U_Tel","U_Mail","U_Sex","U_Birthday","U_Address","U_Education","U_School","Province","City","U_Content"};
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mine_info_updata);
		person_back = (ImageView) findViewById(R.id.person_back);
		person_back.setOnClickListener(listener);
		saveBtn = (Button) findViewById(R.id.btn_me_save);
		saveBtn.setOnClickListener(listener);
		edtValue = (EditText)findViewById(R.id.me_info_value);
		txtSel = (TextView)findViewById(R.id.me_info_sel);
		txtSel.setOnClickListener(listener);
		txtInfo = (TextView)findViewById(R.id.me_info_name);
		
		// Must run after the views are found, since it fills them and hides one of them.
		setTitle();
		sProvince = ConfigCache.getFromAssets("prvs.html",this);
		sCity = ConfigCache.getFromAssets("city.html",this);
	}
	
	View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
				case R.id.person_back:
					// Starts a new PersonInfoActivity instead of just returning, then closes this
					// screen.
					Intent intent = new Intent(Activity_updateMeInfo.this,PersonInfoActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_lefttoright);
					finish();
					break;
				case R.id.btn_me_save:
					String sValue = edtValue.getText().toString();
					// 省、市两项的输入框是隐藏的：还没有从列表选择时（仍是提示语）按空值处理
					if ((infoTag==9 || infoTag==10) && txtSel.getText().toString().startsWith("请选择"))
						sValue = "";
					// Only spaces are stripped, so input made of nothing but spaces also counts as
					// empty; tabs and other whitespace are not stripped.
					if (sValue.replaceAll(" ", "").equals(""))
					{
						Toast.makeText(getApplicationContext(),txtInfo.getText().toString() + "不能为空", Toast.LENGTH_SHORT).show();
						break;
					}
					// Sex is sent as a code: 男 becomes "0" and 女 becomes "1"; anything else stops
					// the save.
					if (infoTag==4) ////4:性别
					{
						if (sValue.equals("男"))
						{
							sValue="0";
						}
						else if (sValue.equals("女"))
						{
							sValue="1";
						}
						else
						{
							Toast.makeText(getApplicationContext(),"请填写正确的" + txtInfo.getText().toString(), Toast.LENGTH_SHORT).show();
							break;
						}
					}
					else if (infoTag==5) ////5：生日
					{
						// For example 1990/02/28 passes, while 1990/02/30 and 1990-02-28 fail and
						// nothing is sent.
						if (!isDate(sValue,"yyyy/MM/dd"))
						{
							Toast.makeText(getApplicationContext(),txtInfo.getText().toString() + "不能为空,格式为:年/月/日", Toast.LENGTH_SHORT).show();
							break;
						}
					}
					else if (infoTag==9) ////9：选择省
					{
						// Province is saved as its list index, not its name; the check above asks for
						// a province picked on this screen.
						sValue = PersonInfoActivity.selIdx + "";
					}
					else if (infoTag==10) ////10：选择市
					{
						// City is saved as its index within the chosen province; the check above
						// asks for a city picked on this screen.
						sValue = selCity + "";
					}
					setUserInfoValue(fldNames[infoTag],sValue,Configure.pUserId);
					break;
				case R.id.me_info_sel:
					if (infoTag==9) ////9：选择省
					{
						selString = sProvince;
					}
					else if (infoTag==10) ////10：选择市
					{
						if (PersonInfoActivity.selIdx<0) ////还没有省份，没有城市可选
						{
							Toast.makeText(getApplicationContext(),"请先选择省份", Toast.LENGTH_SHORT).show();
							break;
						}
						// Picks the province's group by the shared index, then turns its '|'
						// separators into commas so the split below gives one entry per city; a
						// group a|b|c gives three items.
						selString = sCity.split(",")[PersonInfoActivity.selIdx];
						selString = selString.replace("|", ",");
					}
					// For a province the whole province list is shown, and the position of the
					// picked item is what gets stored.
					final String[] listArr = selString.split(",");
					AlertDialog.Builder builder = new AlertDialog.Builder(Activity_updateMeInfo.this);
					builder.setIcon(R.drawable.ic_logo);
					builder.setTitle(txtInfo.getText().toString());
					builder.setItems(listArr, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							txtSel.setText(listArr[which]);
							if (infoTag==9) ////9：选择省
							{
								// Written straight into the shared static field on selection, so
								// PersonInfoActivity sees the new index even if the save later
								// fails.
								PersonInfoActivity.selIdx=which;
							}
							else ////10：选择市
							{
								selCity=which;
							}
							Toast.makeText(getApplicationContext(),txtInfo.getText().toString() + "：" + listArr[which], Toast.LENGTH_SHORT).show();
						}
					});
					builder.show();
					break;
				}
		}
	};
	
	//更新个人信息
	private	void setUserInfoValue(final String fieldName,final String value,final String uid)
	{
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The server call runs off the UI thread, and the result is handled back on the UI
				// thread through runOnUiThread.
				final String aRltStr=MyUntil.getSignRltJsonStr(2, "17", new String[]{uid,fieldName,value});
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Success only when "1000" is found past the first character; a reply
						// starting with it, lacking it, or none at all (null) counts as failure.
						if(aRltStr!=null && aRltStr.indexOf("1000")>0){
							Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(Activity_updateMeInfo.this,PersonInfoActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_lefttoright);
							finish();
						}else{
							Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
						}
					}
				
				});
			}	
		}).start();
	}
	
	private void setTitle()   /////初始化标题
	{
		Bundle bundle = getIntent().getExtras();
		// getExtras() must carry these keys; the current value fills the text box even when the
		// box is hidden.
		edtValue.setText(bundle.getString("sInfoVle"));
		infoTag=bundle.getInt("sInfoId");
		txtInfo.setText(bundle.getString("sInfoName"));
		// Province and city come from a list, so the text box is hidden and the picker shows a
		// prompt starting with 请选择, which the save check uses to tell that nothing was picked yet.
		if (infoTag==9) ////9：选择省
		{
			txtSel.setVisibility(View.VISIBLE);
			edtValue.setVisibility(View.GONE);
			txtSel.setText("请选择省份");
		}
		else if (infoTag==10) ////10：选择市
		{
			txtSel.setVisibility(View.VISIBLE);
			edtValue.setVisibility(View.GONE);
			txtSel.setText("请选择城市");
		}
		else
		{
			txtSel.setVisibility(View.GONE);
			edtValue.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 判断字符串是否是null
	 * @param str
	 * @return
	 */
	public static boolean isNull(String str){
		return str==null;
	}
	/**
	 * 判断字符串是否为指定格式的日期
	 * @param str_input
	 * @return
	 */
	public static boolean isDate(String str_input,String rDateFormat){
        // Returns true only when str_input parses under rDateFormat with lenient parsing off, so
        // out-of-range parts such as month 13 or day 32 throw and give false; null also gives
        // false.
        boolean rltBl = false;	
        if (!isNull(str_input)) {
        	SimpleDateFormat formatter = new SimpleDateFormat(rDateFormat);
        	formatter.setLenient(false);
        	try {
        		// Any parse exception is swallowed and leaves the result false.
        		formatter.format(formatter.parse(str_input));
        		rltBl=true;
        	} catch (Exception e) {
        	}
       }
        return rltBl;
   }
}
