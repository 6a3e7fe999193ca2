/*
 * Loads the next page when the list comes to rest at its last item twice in a row at the same
 * spot. The first stop shows a hint and records the position and screen y. The second matching
 * stop increments the static page counter and passes it to the callback.
 */
package com.solravio.shys.util;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

public class AutoLoadListener implements AbsListView.OnScrollListener{
	
	public static int mThisPage = 1;
	private AutoLoadCallBack mCallback;
	private int lastVisiblePosition = 0,
			lastVisiblePositionY = 0;

	public interface AutoLoadCallBack {
		void execute(String page);
	}

	public AutoLoadListener(AutoLoadCallBack callback) {
		mCallback = callback;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				View v = view
						.getChildAt(view.getChildCount() - 1);
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int y = location[1];
				Log.e("x" + location[0], "y" + location[1]);
				if (view.getLastVisiblePosition() != lastVisiblePosition
						&& lastVisiblePositionY != y) {
					// A page counter of 0 means everything is loaded; the counter is static, so
					// every instance shares it.
					if (mThisPage > 0) {
						Toast.makeText(view.getContext().getApplicationContext(),
								"亲，再拖一下加载更多", 500).show();
						lastVisiblePosition = view.getLastVisiblePosition();
						lastVisiblePositionY = y;
					}
					return;
				} else if (view.getLastVisiblePosition() == lastVisiblePosition
						&& lastVisiblePositionY == y) {
					if (mThisPage == 0)
						Toast.makeText(view.getContext().getApplicationContext(),
								"亲，已全部加载了", 500).show();
					else {
						// E.g. from page 1 this calls execute("2").
						mThisPage++;
						mCallback.execute(mThisPage+"");
					}
				}
			}
			// Reset after any stop that did not just record a hint, so the next load needs a fresh
			// pair of stops.
			lastVisiblePosition = 0;
			lastVisiblePositionY = 0;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

}
