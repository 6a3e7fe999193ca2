/*
 * Shows six collapsible groups of channel grids whose cells come from the parallel arrays in
 * TempData, and lets the user open a room or ask to create one. The grids are filled once, through
 * lazyLoad, and only after the view exists and the page has been reported visible. Tapping a
 * header expands its grid and collapses every other one. Tapping a cell passes its group index and
 * cell position to ShowRoomActivity through static fields on Configure. The add button needs a
 * login, then a background permission request whose reply comes back to the main thread through a
 * Handler before AddYunRoomActivity is started.
 */
package com.solravio.shys.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solravio.shys.AddYunRoomActivity;
import com.solravio.shys.LoginActivity;
import com.solravio.shys.R;
import com.solravio.shys.ShowRoomActivity;
import com.solravio.shys.config.Configure;
import com.solravio.shys.util.ContactService;
import com.solravio.shys.util.TempData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The page keeps its state in view fields plus the static fields on Configure, which it writes and
 * reads.
 */
public class RoomFragment extends Fragment {

	/**
	 * The only what value permissionHandler handles; other messages are ignored.
	 */
	private final static int MSG_SUCCESS = 0;
	/**
	 * 标志位，标志已经初始化完成。
	 */
	private boolean isPrepared;

	/**
	 * One grid per group, filled by addmap; only one of them is VISIBLE at a time while the user
	 * toggles groups through showandhidden.
	 */
	private GridView grid_sport, grid_teach, grid_variety, grid_music,
			grid_dance, grid_finance;
	private TextView title, title_sport, title_teach, title_variety,
			title_music, title_dance, title_finance;
	private ImageView add;
	/**
	 * Overwritten on each cell tap; it carries no extras, so the chosen room reaches
	 * ShowRoomActivity only through Configure.yunType and Configure.yunPos.
	 */
	private Intent intent;
	/**
	 * Clickable group headers wired to showtype; each one toggles only its own grid.
	 */
	private LinearLayout into_sport, into_teach, into_variety, into_music,
			into_dance, into_finance;
	/**
	 * Arrow per group; showandhidden reads its current drawable to tell whether the group already
	 * counts as expanded.
	 */
	private ImageView icon_sport, icon_teach, icon_variety, icon_music,
			icon_dance, icon_finance;
	/**
	 * Large group image, swapped between its normal drawable and its "2" drawable when the group
	 * expands or collapses.
	 */
	private ImageView sport_big, teach_big, variety_big, music_big, dance_big,
			finance_big;
	/**
	 * 是否已被加载过一次，第二次就不再去请求数据了
	 */
	private boolean addOne;
	private int i = 0;
	/**
	 * A single listener is shared by all six grids, so the grid's view id is the only way to tell
	 * which group was tapped; an unmatched id leaves Configure.yunType at its previous value.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		/*
		 * 0体育，1教育，2综艺，3音乐，4舞蹈，5金融
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.grid_sport:
				Configure.yunType = 0;
				break;
			case R.id.grid_teach:
				Configure.yunType = 1;
				break;
			case R.id.grid_variety:
				Configure.yunType = 2;
				break;
			case R.id.grid_music:
				Configure.yunType = 3;
				break;
			case R.id.grid_dance:
				Configure.yunType = 4;
				break;
			case R.id.grid_finance:
				Configure.yunType = 5;
				break;
			default:
				break;
			}
			// For example, tapping the third cell of grid_music leaves yunType 3 and yunPos 2,
			// since position is zero-based.
			Configure.yunPos = position;
			intent = new Intent(getActivity().getApplicationContext(),
					ShowRoomActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.out_righttoleft);
		}
	};

	/**
	 * Only the add button is wired to this listener; any other id falls through to the default
	 * branch and does nothing.
	 */
	OnClickListener addlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add:
				checkCanNewRoom();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each header passes its own grid, arrow, large image and title, so showandhidden works on one
	 * group without knowing which group it is.
	 */
	OnClickListener showtype = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.into_sport:
				showandhidden(grid_sport, icon_sport, sport_big, title_sport);
				break;
			case R.id.into_teach:
				showandhidden(grid_teach, icon_teach, teach_big, title_teach);
				break;
			case R.id.into_variety:
				showandhidden(grid_variety, icon_variety, variety_big,
						title_variety);
				break;
			case R.id.into_music:
				showandhidden(grid_music, icon_music, music_big, title_music);
				break;
			case R.id.into_dance:
				showandhidden(grid_dance, icon_dance, dance_big, title_dance);
				break;
			case R.id.into_finance:
				showandhidden(grid_finance, icon_finance, finance_big,
						title_finance);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_pageroom, container,
				false);
		grid_sport = (GridView) rootView.findViewById(R.id.grid_sport);
		grid_teach = (GridView) rootView.findViewById(R.id.grid_teach);
		grid_variety = (GridView) rootView.findViewById(R.id.grid_variety);
		grid_music = (GridView) rootView.findViewById(R.id.grid_music);
		grid_dance = (GridView) rootView.findViewById(R.id.grid_dance);
		grid_finance = (GridView) rootView.findViewById(R.id.grid_finance);
		title = (TextView) rootView.findViewById(R.id.title);
		add = (ImageView) rootView.findViewById(R.id.add);
		into_sport = (LinearLayout) rootView.findViewById(R.id.into_sport);
		into_teach = (LinearLayout) rootView.findViewById(R.id.into_teach);
		into_variety = (LinearLayout) rootView.findViewById(R.id.into_variety);
		into_music = (LinearLayout) rootView.findViewById(R.id.into_music);
		into_dance = (LinearLayout) rootView.findViewById(R.id.into_dance);
		into_finance = (LinearLayout) rootView.findViewById(R.id.into_finance);
		icon_sport = (ImageView) rootView.findViewById(R.id.icon_sport);
		icon_teach = (ImageView) rootView.findViewById(R.id.icon_teach);
		icon_variety = (ImageView) rootView.findViewById(R.id.icon_variety);
		icon_music = (ImageView) rootView.findViewById(R.id.icon_music);
		icon_dance = (ImageView) rootView.findViewById(R.id.icon_dance);
		icon_finance = (ImageView) rootView.findViewById(R.id.icon_finance);
		sport_big = (ImageView) rootView.findViewById(R.id.sport_big);
		teach_big = (ImageView) rootView.findViewById(R.id.teach_big);
		variety_big = (ImageView) rootView.findViewById(R.id.variety_big);
		music_big = (ImageView) rootView.findViewById(R.id.music_big);
		dance_big = (ImageView) rootView.findViewById(R.id.dance_big);
		finance_big = (ImageView) rootView.findViewById(R.id.finance_big);
		title_sport = (TextView) rootView.findViewById(R.id.title_sport);
		title_teach = (TextView) rootView.findViewById(R.id.title_teach);
		title_variety = (TextView) rootView.findViewById(R.id.title_variety);
		title_music = (TextView) rootView.findViewById(R.id.title_music);
		title_dance = (TextView) rootView.findViewById(R.id.title_dance);
		title_finance = (TextView) rootView.findViewById(R.id.title_finance);
		// Headers and grids share two listener objects, which is why both listeners switch on the
		// id of the clicked view.
		into_sport.setOnClickListener(showtype);
		into_teach.setOnClickListener(showtype);
		into_variety.setOnClickListener(showtype);
		into_music.setOnClickListener(showtype);
		into_dance.setOnClickListener(showtype);
		into_finance.setOnClickListener(showtype);
		grid_sport.setOnItemClickListener(listener);
		grid_teach.setOnItemClickListener(listener);
		grid_variety.setOnItemClickListener(listener);
		grid_music.setOnItemClickListener(listener);
		grid_dance.setOnItemClickListener(listener);
		grid_finance.setOnItemClickListener(listener);
		// The add button is made visible here, so the page shows it whenever this view is built.
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(addlistener);
		title.setText("云间");
		// Both flags must be true before lazyLoad can run, but it still waits for isVisible; if
		// setUserVisibleHint(true) came before this view existed, this call is the one that fills
		// the grids.
		isPrepared = true;
		addOne = true;
		lazyLoad();
		// Every arrow starts as the collapsed drawable, so the first header tap meets the expand
		// branch of showandhidden.
		defaulticon();
		return rootView;
	}

	/**
	 * Pager adapters may call this before onCreateView; isVisible is stored so that a later
	 * onCreateView can still finish the load.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	/**
	 * Set only in setUserVisibleHint, and read as one of the three guards in lazyLoad.
	 */
	protected boolean isVisible;

	protected void onVisible() {
		lazyLoad();
	}

	/**
	 * Empty hook, called each time the page stops being visible.
	 */
	protected void onInvisible() {
	}

	/**
	 * For each group, index i of the image array and of the type array together form one cell.
	 * Both arrays must be read with the same index, so the image array has to be at least as long
	 * as the type array. The keys "<group>_img" and "<group>_type" are bound by SimpleAdapter to
	 * R.id.img and R.id.type in item_channel1.
	 */
	private void addmap() {
		List<Map<String, Object>> Items_sport = new ArrayList<Map<String, Object>>();
		if (Items_sport.size() == 0) {
			// The cell count follows the type array: if TempData.sport_type has 4 entries,
			// grid_sport shows 4 cells.
			for (int i = 0; i < TempData.sport_type.length; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("sport_img", TempData.sport_img[i]);
				item.put("sport_type", TempData.sport_type[i]);
				Items_sport.add(item);
			}
			SimpleAdapter simpleAdapter_sport = new SimpleAdapter(
					getActivity().getApplicationContext(), Items_sport,
					R.layout.item_channel1, new String[] { "sport_img",
							"sport_type" }, new int[] { R.id.img, R.id.type });
			grid_sport.setAdapter(simpleAdapter_sport);
		}
		List<Map<String, Object>> Items_teach = new ArrayList<Map<String, Object>>();
		if (Items_teach.size() == 0) {
			for (int i = 0; i < TempData.teach_type.length; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("teach_img", TempData.teach_img[i]);
				item.put("teach_type", TempData.teach_type[i]);
				Items_teach.add(item);
			}
			SimpleAdapter simpleAdapter_teach = new SimpleAdapter(
					getActivity().getApplicationContext(), Items_teach,
					R.layout.item_channel1, new String[] { "teach_img",
							"teach_type" }, new int[] { R.id.img, R.id.type });
			grid_teach.setAdapter(simpleAdapter_teach);
		}

		List<Map<String, Object>> Items_variety = new ArrayList<Map<String, Object>>();
		if (Items_variety.size() == 0) {
			for (int i = 0; i < TempData.variety_type.length; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("variety_img", TempData.variety_img[i]);
				item.put("variety_type", TempData.variety_type[i]);
				Items_variety.add(item);
			}
			SimpleAdapter simpleAdapter_variety = new SimpleAdapter(
					getActivity().getApplicationContext(), Items_variety,
					R.layout.item_channel1, new String[] { "variety_img",
							"variety_type" }, new int[] { R.id.img, R.id.type });
			grid_variety.setAdapter(simpleAdapter_variety);
		}

		List<Map<String, Object>> Items_music = new ArrayList<Map<String, Object>>();
		if (Items_music.size() == 0) {
			for (int i = 0; i < TempData.music_type.length; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("music_img", TempData.music_img[i]);
				item.put("music_type", TempData.music_type[i]);
				Items_music.add(item);
			}
			SimpleAdapter simpleAdapter_music = new SimpleAdapter(
					getActivity().getApplicationContext(), Items_music,
					R.layout.item_channel1, new String[] { "music_img",
							"music_type" }, new int[] { R.id.img, R.id.type });
			grid_music.setAdapter(simpleAdapter_music);
		}

		List<Map<String, Object>> Items_dance = new ArrayList<Map<String, Object>>();
		if (Items_dance.size() == 0) {
			for (int i = 0; i < TempData.dance_type.length; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("dance_img", TempData.dance_img[i]);
				item.put("dance_type", TempData.dance_type[i]);
				Items_dance.add(item);
			}
			SimpleAdapter simpleAdapter_dance = new SimpleAdapter(
					getActivity().getApplicationContext(), Items_dance,
					R.layout.item_channel1, new String[] { "dance_img",
							"dance_type" }, new int[] { R.id.img, R.id.type });
			grid_dance.setAdapter(simpleAdapter_dance);
		}

		List<Map<String, Object>> Items_finance = new ArrayList<Map<String, Object>>();
		if (Items_finance.size() == 0) {
			for (int i = 0; i < TempData.finance_type.length; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("finance_img", TempData.finance_img[i]);
				item.put("finance_type", TempData.finance_type[i]);
				Items_finance.add(item);
			}
			SimpleAdapter simpleAdapter_finance = new SimpleAdapter(
					getActivity().getApplicationContext(), Items_finance,
					R.layout.item_channel1, new String[] { "finance_img",
							"finance_type" }, new int[] { R.id.img, R.id.type });
			grid_finance.setAdapter(simpleAdapter_finance);
		}
	}

	/**
	 * The three guards need the view created, the page visible and no earlier load. addOne is
	 * cleared after the task starts, so later visibility changes never rebuild the adapters.
	 */
	protected void lazyLoad() {
		if (!isPrepared || !isVisible || !addOne) {
			return;
		}
			// The adapters are set in onPreExecute, which runs on the thread calling execute, here
			// the main thread; doInBackground has no work.
			AddAsynTask addAsynTask = new AddAsynTask();
			addAsynTask.execute();
			addOne = false;
	}

	/**
	 * When no user is logged in, this only opens LoginActivity with request code 1 and sends no
	 * permission request.
	 */
	private void checkCanNewRoom() {
		if (!Configure.pIsLogin) {
			Intent loginIntent = new Intent(getActivity()
					.getApplicationContext(), LoginActivity.class);
			startActivityForResult(loginIntent, 1);
		} else {
			// 验证有没有权限
			final Handler permissionHandler = new Handler() {
				// The no-argument Handler binds to the Looper of the thread that creates it, the
				// main thread on a click, so starting activities and showing toasts here runs on
				// the main thread.
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_SUCCESS:
						// The page has left its activity while the request ran: nothing to open.
						if (getActivity() == null)
							break;
						// The worker thread always sends a String in obj, so this cast matches
						// what arrives with MSG_SUCCESS.
						String aRltStr = (String) msg.obj;
						// The reply is wrapped with the 10-character prefix {"result":, so a match
						// can never sit at index 0. A raw reply of 1000 gives {"result":1000} and
						// indexOf returns 10; "1000" anywhere after the prefix counts as
						// permission.
						if (aRltStr.indexOf("1000") > 0) {
							// 结果含1000说明有权限，允许创建房间
							Intent addRoomIntent = new Intent(getActivity()
									.getApplicationContext(),
									AddYunRoomActivity.class);
							startActivity(addRoomIntent);
							getActivity().overridePendingTransition(
									R.anim.enter_righttoleft,
									R.anim.out_righttoleft);
						} else {
							// 否则无权限，不允许创建房间
							Toast.makeText(getActivity().getApplicationContext(),
									"请先认证再创建房间", Toast.LENGTH_SHORT).show();
						}
						break;
					}
				}
			};

			// The request runs off the main thread, and its result reaches the screen only through
			// permissionHandler.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					List<String> aPostpm = new ArrayList<String>();
					// The request sends a list of two values: a fixed one, then the logged-in user
					// id from Configure.pUserId.
					aPostpm.add("69");
					aPostpm.add(Configure.pUserId);
					// The raw reply is wrapped into a one-field JSON-style text before it is
					// handed to the handler.
					String aRltStr = "{\"result\":"
							+ ContactService.SendUserRequest("15", aPostpm)
							+ "}";
					// obtainMessage reuses a pooled Message and sets its target to
					// permissionHandler, so sendToTarget delivers it to that handler's thread.
					Message msg = permissionHandler.obtainMessage(MSG_SUCCESS,
							aRltStr);
					msg.sendToTarget();
				}
			});
			t.start();
		}
	}

	/**
	 * Resets only the arrows; defaultgs resets grids, arrows, title colours and large images
	 * together.
	 */
	private void defaulticon() {
		icon_sport.setImageResource(R.drawable.rightpush);
		icon_teach.setImageResource(R.drawable.rightpush);
		icon_variety.setImageResource(R.drawable.rightpush);
		icon_music.setImageResource(R.drawable.rightpush);
		icon_dance.setImageResource(R.drawable.rightpush);
		icon_finance.setImageResource(R.drawable.rightpush);
	}

	/**
	 * Collapses every group with no animation, so that showandhidden can open a single group
	 * afterwards.
	 */
	private void defaultgs() {
		grid_sport.setVisibility(View.GONE);
		grid_teach.setVisibility(View.GONE);
		grid_variety.setVisibility(View.GONE);
		grid_music.setVisibility(View.GONE);
		grid_dance.setVisibility(View.GONE);
		grid_finance.setVisibility(View.GONE);
		icon_sport.setImageResource(R.drawable.rightpush);
		icon_teach.setImageResource(R.drawable.rightpush);
		icon_variety.setImageResource(R.drawable.rightpush);
		icon_music.setImageResource(R.drawable.rightpush);
		icon_dance.setImageResource(R.drawable.rightpush);
		icon_finance.setImageResource(R.drawable.rightpush);
		title_sport.setTextColor(Color.BLACK);
		title_teach.setTextColor(Color.BLACK);
		title_variety.setTextColor(Color.BLACK);
		title_music.setTextColor(Color.BLACK);
		title_dance.setTextColor(Color.BLACK);
		title_finance.setTextColor(Color.BLACK);
		sport_big.setImageResource(R.drawable.sport_big);
		teach_big.setImageResource(R.drawable.teach_big);
		variety_big.setImageResource(R.drawable.variety_big);
		music_big.setImageResource(R.drawable.music_big);
		dance_big.setImageResource(R.drawable.dance_big);
		finance_big.setImageResource(R.drawable.finance_big);
	}

	/**
	 * Expands only when the grid is GONE and its arrow is not already the pushdown drawable,
	 * compared through ConstantState; it collapses when the grid is VISIBLE. A GONE grid whose
	 * arrow still shows pushdown is left unchanged.
	 */
	@SuppressLint("ResourceAsColor")
	private void showandhidden(GridView g, ImageView h, ImageView big,
			TextView t) {
		if (g.getVisibility() == View.GONE
				&& !h.getDrawable().getCurrent().getConstantState()
						.equals(getResources().getDrawable(R.drawable.pushdown)
								.getConstantState())) {
			// Everything is reset first, so opening one group closes whichever group was open:
			// with music open, tapping the dance header hides grid_music, then shows grid_dance.
			defaultgs();
			Animation animation = AnimationUtils.loadAnimation(
					getActivity().getApplicationContext(), R.anim.inuptodown);
			g.setAnimation(animation);
			g.setVisibility(View.VISIBLE);
			h.setImageResource(R.drawable.pushdown);
			t.setTextColor(getResources().getColor(R.color.title));
			// The large image is matched by reference against the fields, so its highlighted
			// drawable can be chosen without passing the drawable in.
			if (big == sport_big)
				sport_big.setImageResource(R.drawable.sport_big2);
			else if (big == teach_big)
				teach_big.setImageResource(R.drawable.teach_big2);
			else if (big == variety_big)
				variety_big.setImageResource(R.drawable.variety_big2);
			else if (big == music_big)
				music_big.setImageResource(R.drawable.music_big2);
			else if (big == dance_big)
				dance_big.setImageResource(R.drawable.dance_big2);
			else if (big == finance_big)
				finance_big.setImageResource(R.drawable.finance_big2);
		} else if (g.getVisibility() == View.VISIBLE) {
			// Collapsing touches only this group's views; the other groups keep their current
			// state.
			Animation animation = AnimationUtils.loadAnimation(
					getActivity().getApplicationContext(), R.anim.outdowntoup);
			g.setAnimation(animation);
			g.setVisibility(View.GONE);
			h.setImageResource(R.drawable.rightpush);
			t.setTextColor(Color.BLACK);
			if (big == sport_big)
				sport_big.setImageResource(R.drawable.sport_big);
			else if (big == teach_big)
				teach_big.setImageResource(R.drawable.teach_big);
			else if (big == variety_big)
				variety_big.setImageResource(R.drawable.variety_big);
			else if (big == music_big)
				music_big.setImageResource(R.drawable.music_big);
			else if (big == dance_big)
				dance_big.setImageResource(R.drawable.dance_big);
			else if (big == finance_big)
				finance_big.setImageResource(R.drawable.finance_big);
		}
	}

	/**
	 * Used only as the wrapper that runs addmap from onPreExecute when lazyLoad starts it.
	 */
	private class AddAsynTask extends AsyncTask<Object, Integer, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			addmap();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// No background result is produced; the task ends with null.
			return null;
		}

	}
}
