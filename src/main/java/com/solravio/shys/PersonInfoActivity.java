package com.solravio.shys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.solravio.shys.config.ConfigCache;
import com.solravio.shys.config.Configure;
import com.solravio.shys.util.MyUntil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Shows the profile fields as a list. Tapping any row except the phone row opens the editor for
 * that field.
 */
public class PersonInfoActivity extends Activity {
	private ListView	user_info=null;
	private ImageView	person_back;
	private List<Map<String, Object>>	listems = new ArrayList<Map<String, Object>>();
	private String		sProvince="";
	private String		sCity	 ="";
	/**
	 * Province index parsed from field 9. Field 10 reuses it to pick the city group, so the
	 * province must be parsed before the city.
	 */
	public  static int 	selIdx	=-1;  
	
	/**
	 * Paired by index with imageids. Only the first name.length entries of imageids are used.
	 */
	private String[]    name= {"昵称", "名字", "电话", "邮箱", "性别", "生日", "地址", "学历", "就读学校", "所在省份", "所在地市", "个人描述"};
	private	int[]		imageids			= {R.drawable.nick, R.drawable.peoplename, R.drawable.phone, R.drawable.email, R.drawable.sex, R.drawable.birs,
			 R.drawable.address, R.drawable.phone, 
		     R.drawable.nick, R.drawable.peoplename, R.drawable.phone, R.drawable.phone,
		     R.drawable.nick, R.drawable.peoplename, R.drawable.phone, R.drawable.phone};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		user_info = (ListView)findViewById(R.id.user_info);
		person_back = (ImageView)findViewById(R.id.person_back);
		person_back.setOnClickListener(listener);
		user_info.setOnItemClickListener(new ItemClickListener());
		sProvince=ConfigCache.getFromAssets("prvs.html",this);  
		sCity	 =ConfigCache.getFromAssets("city.html",this);  
		showInfoList(Configure.pUserId);
		
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.person_back:
				intent = new Intent(PersonInfoActivity.this,MainActivity.class);
				startActivity(intent);
				PersonInfoActivity.this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_lefttoright);
				MainActivity.INDEX=4;
				finish();
				break;
			}
		}
	};
	
	private void addData(final String userId) {
		final String[] srcValue= {userId};
		JSONArray	aJsonArray=	MyUntil.getSignRltJsonArr(13, "12",srcValue);
		if(aJsonArray!=null){
			String	aItem=(String)aJsonArray.opt(0);
			// The first reply item is one quoted list. Cutting two characters from each end and
			// splitting on "," with its quotes gives the values, so ["nick","Li, Wu"] gives nick and
			// Li, Wu; -1 keeps empty values at the end.
			String  aListItem[]=aItem.substring(2,aItem.length()-2).split("\",\"",-1);
			listems = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < name.length; i++) {
				Map<String, Object> listem = new HashMap<String, Object>();
				listem.put("icon", imageids[i]);
				listem.put("text", name[i]);
				
				if(aListItem[i].equals("\""))
					listem.put("info", "");
				else{
					String temp=aListItem[i];
					// Gender: "0" shows 男 and "1" shows 女; any other value is shown unchanged.
					if(i==4){
						if(temp.equals("0"))
							temp="男";
						else if(temp.equals("1"))
							temp="女";
					}else if(i==9){
						try{
							selIdx=Integer.parseInt(temp);
							// prvs.html is one comma-separated list of province names, indexed by the
							// stored province number.
							temp=(sProvince.split(","))[selIdx];
						}catch(NumberFormatException e){
							// no province stored: shown as 暂无, and there is no city group
							selIdx=-1;
						}
					}else if(i==10){
						// cities of the selected province are separated by '|'
						try{
						   // city.html holds one comma-separated entry per province. Inside an
						   // entry, cities are joined by '|'. For example, with "a|b,c|d", selIdx
						   // 1 and city 0, the result is "c". An out-of-range or non-numeric index shows 暂无.
						   temp=(sCity.split(",")[selIdx].replace("|", ",").split(","))[Integer.parseInt((temp))];
						}catch(ArrayIndexOutOfBoundsException | NumberFormatException e){
							temp="暂无";
							 e.printStackTrace();
						}
					}
					// Empty values are shown as 暂无 rather than as a blank.
					if(temp.equals(""))
					   temp="暂无";
					listem.put("info", temp);
				}
				listems.add(listem);
			}
	    }
	}
	
	/**
	 * Fetches and parses on a worker thread, then binds the adapter on the UI thread. If the
	 * request returns null, listems stays empty.
	 */
	private void showInfoList(final String userId) {
		new Thread(new Runnable() {	
			@Override
			public void run() {
				addData(userId);	
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SimpleAdapter simplead = new SimpleAdapter(
								PersonInfoActivity.this, listems,
								R.layout.personal_info_item, new String[] {
										"icon", "text", "info" }, new int[] {
										R.id.icon, R.id.text, R.id.info });
						user_info.setAdapter(simplead);
					}
				});
		    }
		}).start();
	}
	
	
	
	class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public  void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {         	
        	// Row 2 (电话) is not editable from here. sInfoId carries the row index, which equals
        	// the field index.
        	if(position!=2){
                Map<String, Object>	aPerItem	= listems.get(position);
				String		infoValue	=aPerItem.get("info").toString();
				String		infoName=aPerItem.get("text").toString();
				Intent aIntent=new Intent(PersonInfoActivity.this,Activity_updateMeInfo.class);	
				aIntent.putExtra("sInfoVle",infoValue);  
				aIntent.putExtra("sInfoId",position);  
				aIntent.putExtra("sInfoName",infoName);  
				startActivity(aIntent);
	            PersonInfoActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.out_righttoleft);
	            }
        	
        }
    }

}
