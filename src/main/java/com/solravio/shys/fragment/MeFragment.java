/*
 * Personal-account screen that fills a profile header from a server fetch and opens other screens
 * from a list of entries. onCreateView looks up the views, gives them all one shared click
 * listener and starts a fetch, and onResume fetches again. getUserSimpleInfo fetches on a new
 * thread only when Configure.pIsLogin is set. It updates name, phone, balance, VIP mark and avatar
 * on the UI thread and keeps the head-image URL for the avatar click. The exit entry stops
 * NetworkStateService, blanks the stored password, resets Configure's beat fields and ends the
 * process.
 */
package com.solravio.shys.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solravio.shys.Activity_Certification;
import com.solravio.shys.Activity_Vip;
import com.solravio.shys.BackCardActivity;
import com.solravio.shys.IconActivity;
import com.solravio.shys.MyBillActivity;
import com.solravio.shys.MyCashActivity;
import com.solravio.shys.MyCodeActivity;
import com.solravio.shys.PersonInfoActivity;
import com.solravio.shys.PlayHistoryActivity;
import com.solravio.shys.R;
import com.solravio.shys.RoomListActivity;
import com.solravio.shys.UpdatePasswordInfo;
import com.solravio.shys.config.Configure;
import com.solravio.shys.util.MyUntil;
import com.solravio.shys.util.NetworkStateService;
import com.solravio.shys.util.getAcsyTask;

import org.json.JSONArray;
import org.json.JSONException;

public class MeFragment extends Fragment  {

	private View view;
	private ImageButton me_avatar;
	private TextView my_money, me_crash, me_accounthistory, loginpassword, pcode, mybackcard, certification;
	private TextView history, phone, invite;
	private TextView paypassword, roomlist, play_history,vip,me_name; 
	private ImageView vip_img;
	private Button exit;
	private RelativeLayout persong_info;
	/**
	 * Stays empty until a fetch succeeds, so an avatar click before then passes "" to
	 * IconActivity.
	 */
	private String userHeadImgUrl="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_personal, container, false);
		
		me_avatar = (ImageButton) view.findViewById(R.id.me_avatar);
		phone = (TextView) view.findViewById(R.id.phone);
		my_money = (TextView) view.findViewById(R.id.my_money);
		me_crash = (TextView) view.findViewById(R.id.me_crash);
		me_accounthistory = (TextView) view
				.findViewById(R.id.me_accounthistory);
		pcode = (TextView) view.findViewById(R.id.pcode);
		history = (TextView) view.findViewById(R.id.history);
		play_history = (TextView) view.findViewById(R.id.play_history);
		loginpassword = (TextView) view.findViewById(R.id.loginpassword);
		paypassword = (TextView) view.findViewById(R.id.paypassword);
		mybackcard = (TextView) view.findViewById(R.id.mybackcard);
		vip = (TextView) view.findViewById(R.id.vip);
		certification = (TextView) view.findViewById(R.id.certification);
		roomlist = (TextView) view.findViewById(R.id.roomlist);
		persong_info = (RelativeLayout) view.findViewById(R.id.persong_info);
		exit = (Button) view.findViewById(R.id.exit);
		me_name = (TextView) view.findViewById(R.id.me_name);
		vip_img = (ImageView) view.findViewById(R.id.vip_pic);
		invite = (TextView) view.findViewById(R.id.invite);

		me_avatar.setOnClickListener(listener);
		phone.setOnClickListener(listener);
		my_money.setOnClickListener(listener);
		me_crash.setOnClickListener(listener);
		me_accounthistory.setOnClickListener(listener);
		pcode.setOnClickListener(listener);
		history.setOnClickListener(listener);
		play_history.setOnClickListener(listener);
		loginpassword.setOnClickListener(listener);
		paypassword.setOnClickListener(listener);
		mybackcard.setOnClickListener(listener);
		vip.setOnClickListener(listener);
		persong_info.setOnClickListener(listener);
		roomlist.setOnClickListener(listener);
		certification.setOnClickListener(listener);
		exit.setOnClickListener(listener);
		invite.setOnClickListener(listener);

		// The throws clause forces this catch; the fetch itself runs on another thread, so its
		// failures never reach here.
		try {
			getUserSimpleInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

	View.OnClickListener listener = new View.OnClickListener() {
		// One Intent field is shared by every click, and each case replaces it before use.
		Intent intent = null;

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			
			case R.id.persong_info:
				intent = new Intent(getActivity().getApplicationContext(),
						PersonInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.me_avatar:
				intent = new Intent(getActivity(),
						IconActivity.class);
				intent.putExtra("hdUrl",userHeadImgUrl);
				// Started through the host activity, not the fragment, so the result with request
				// code 1 arrives in the activity's onActivityResult.
				getActivity().startActivityForResult(intent, 1);
				break;
			case R.id.me_crash:
				intent = new Intent(getActivity().getApplicationContext(),
						MyCashActivity.class);
				startActivity(intent);
				break;
			case R.id.me_accounthistory:
				intent = new Intent(getActivity().getApplicationContext(),
						MyBillActivity.class);
				intent.putExtra("Tag","我的账单");
				startActivity(intent);
				break;
			case R.id.pcode:
				intent = new Intent(getActivity().getApplicationContext(),
						MyCodeActivity.class);
				intent.putExtra("userId", Configure.pUserId);
				startActivity(intent);
				break;
			case R.id.play_history:
				intent = new Intent(getActivity().getApplicationContext(),
						PlayHistoryActivity.class);
				intent.putExtra("Tag","播放记录");
				startActivity(intent);
				break;
			case R.id.loginpassword:
				intent = new Intent(getActivity().getApplicationContext(),
						UpdatePasswordInfo.class);
				// Both password entries open the same activity; this iTag of "0" and the
				// pay-password entry's "1" are what tell them apart.
				intent.putExtra("iTag", "0");
				startActivity(intent);
				break;
			case R.id.paypassword:
				intent = new Intent(getActivity().getApplicationContext(),
						UpdatePasswordInfo.class);
				intent.putExtra("iTag", "1");
				startActivity(intent);
				break;
			case R.id.roomlist:
				intent = new Intent(getActivity().getApplicationContext(),
						RoomListActivity.class);
				startActivity(intent);
				break;
			case R.id.invite:
				intent = new Intent(getActivity().getApplicationContext(),
						BackCardActivity.class);
				// BackCardActivity also serves the bank-card entry; the tag extra, "inv" here and
				// "add" there, is the only difference.
				intent.putExtra("tag","inv");
				startActivity(intent);
				break;
			case R.id.vip:
				intent = new Intent(getActivity().getApplicationContext(),
						Activity_Vip.class);
				startActivity(intent);
				break;
			case R.id.mybackcard:
				intent = new Intent(getActivity().getApplicationContext(),
						BackCardActivity.class);
				intent.putExtra("tag","add");
				startActivity(intent);
				break;
			case R.id.certification:
				intent = new Intent(getActivity().getApplicationContext(),
						Activity_Certification.class);
				startActivity(intent);
				break;
			case R.id.exit:
 
				// The steps run in order: stop the service, blank the password, reset the
				// Configure fields, then System.exit(0). That call ends the process, so neither
				// the break nor the transition after the switch runs for this case.
				Intent beatTask = new Intent(getActivity().getApplicationContext(),
						NetworkStateService.class);
				
				getActivity().getApplicationContext().stopService(beatTask);
				setLocalDataEmpty();
				Configure.BeatTime=1000;
				Configure.isStartBeat=false;
				System.exit(0);
				
				
				break;
			default:
				break;
			}
			// Runs after every click that returns, including ids that start no activity.
			getActivity().overridePendingTransition(R.anim.enter_righttoleft,R.anim.out_righttoleft);
		}
	};
	
	
	
	/**
	 * onResume follows onCreateView, so the first display fetches twice and each later return
	 * fetches once more.
	 */
	@Override
	public void onResume() { 
		try {
			getUserSimpleInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	// 退出时，清除登录信息
	private void setLocalDataEmpty() {
		// Only the uPwd key in "login_info" is overwritten with ""; other keys stay. commit writes
		// synchronously, so the value is saved before the process exits.
		SharedPreferences preference = getActivity()
				.getApplicationContext()
				.getSharedPreferences("login_info", getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("uPwd", "");
		editor.commit();
	}

	// 获取用户信息
	private void getUserSimpleInfo() throws JSONException {

		// When not logged in nothing is fetched and the views keep their layout text.
		if (Configure.pIsLogin) { // 已经登录
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The request runs on this new thread; its result is touched only inside the
					// UI-thread runnable below.
					JSONArray jsonArrayone = MyUntil.getSignRltJsonArr(5, "22",
							 new String[] { Configure.pUserId });
 
					 
					/**
					 * 改变UI元素
					 */
					// 取数据期间页面可能已离开（fragment 已分离），这时 getActivity() 为 null，不再更新界面
					FragmentActivity activity = getActivity();
					if (activity == null)
						return;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null result leaves every view unchanged.
							if (jsonArrayone != null) {
								// The first element is one quoted list, e.g.
								// ["Ann","138","u.png","10.5","1"]. Dropping two characters at
								// each end gives Ann","138","u.png","10.5","1, and splitting on
								// "," yields name, phone, head URL, balance and VIP flag at
								// indexes 0 to 4.
								String aItemStr = (String) jsonArrayone.opt(0);
								String[] Item = aItemStr.substring(2,
										aItemStr.length() - 2).split("\",\"");
 
								me_name.setText(Item[0]);// 用户名
								phone.setText(Item[1]);// 用户手机
								my_money.setText(Item[3]);// balance
								userHeadImgUrl=Item[2]; //hdUrl
								// The VIP mark is only ever shown here, never hidden, so any value
								// other than "1" leaves it as the layout set it.
								if(Item[4].equals("1"))//是否为VIP
									vip_img.setVisibility(View.VISIBLE);
								// 显示头像
								try {
									// The head URL is handed to getAcsyTask with me_avatar as its
									// target; any exception from creating or starting the task is
									// printed and the other fields stay filled.
									getAcsyTask mTask = new getAcsyTask(me_avatar);
									mTask.execute(Item[2]);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}).start();
		}
	}

}
