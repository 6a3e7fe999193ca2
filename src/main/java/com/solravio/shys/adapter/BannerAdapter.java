package com.solravio.shys.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments; page i shows list item i.
 */
public class BannerAdapter extends FragmentPagerAdapter {
	private List<Fragment> mFrags;

	public BannerAdapter(FragmentManager fm, List<Fragment> frags) {
		super(fm);
		mFrags = frags;
	}

	@Override
	public Fragment getItem(int position) {
		return mFrags.get(position);
	}

	@Override
	public int getCount() {
		return mFrags == null ? 0 : mFrags.size();
	}
}
