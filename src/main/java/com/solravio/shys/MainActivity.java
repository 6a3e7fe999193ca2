package com.solravio.shys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.solravio.shys.adapter.BannerAdapter;
import com.solravio.shys.fragment.MeFragment;
import com.solravio.shys.fragment.NewsFragment;
import com.solravio.shys.fragment.PageVideoFragment;
import com.solravio.shys.fragment.RoomFragment;
import com.solravio.shys.fragment.VideoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: five pages (0 news, 1 channels, 2 video, 3 rooms, 4 me) and a tab row. INDEX is
 * the page shown; it follows the user's choice, and screens set it before returning here (they
 * start this activity anew, or the system brings it back), so it is applied on every resume.
 */
public class MainActivity extends FragmentActivity implements OnPageChangeListener, View.OnClickListener {
	public static int INDEX = 0;

	private static final int[] TAB_IDS = { R.id.tab_news, R.id.tab_channel, R.id.tab_video,
			R.id.tab_room, R.id.tab_me };
	private ViewPager mViewPager;
	private Button[] mTabs = new Button[TAB_IDS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		List<Fragment> frags = new ArrayList<Fragment>();
		frags.add(new NewsFragment());
		frags.add(new PageVideoFragment());
		frags.add(new VideoFragment());
		frags.add(new RoomFragment());
		frags.add(new MeFragment());

		mViewPager = (ViewPager) findViewById(R.id.main_pager);
		// All pages stay alive: their background loads post back to their activity.
		mViewPager.setOffscreenPageLimit(frags.size() - 1);
		mViewPager.setAdapter(new BannerAdapter(getSupportFragmentManager(), frags));
		mViewPager.setOnPageChangeListener(this);
		for (int i = 0; i < TAB_IDS.length; i++) {
			mTabs[i] = (Button) findViewById(TAB_IDS[i]);
			mTabs[i].setOnClickListener(this);
		}
		showPage(INDEX);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showPage(INDEX);
	}

	private void showPage(int index) {
		if (index < 0 || index >= TAB_IDS.length) {
			index = 0;
		}
		INDEX = index;
		if (mViewPager.getCurrentItem() != index) {
			mViewPager.setCurrentItem(index, false);
		}
		markTab(index);
	}

	private void markTab(int index) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == index);
			mTabs[i].setTextColor(i == index ? 0xff1e90ff : 0xff333333);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				showPage(i);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		INDEX = position;
		markTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
