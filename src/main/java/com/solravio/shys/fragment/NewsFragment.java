/*
 * Shows three tabbed news lists (terrace, match and lesson), each with its own list, adapter,
 * loader, page counter, request map and finished flag. At creation a worker thread fetches one
 * JSON array, splitByType sorts its entries into three arrays by a type field, and the terrace
 * loader is started on the UI thread. Each loader reports through listenerOf, which records its
 * tab in loadType before onCompletedSucceed or onCompletedFailed add a page or roll back the page
 * count. Scrolling to the bottom or tapping the footer calls a loadMoreData method, while tapping
 * a tab clears that list and reloads it from page 1.
 */
package com.solravio.shys.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solravio.shys.R;
import com.solravio.shys.WebViewActivity;
import com.solravio.shys.adapter.NewsAdapter;
import com.solravio.shys.domain.NewsModel;
import com.solravio.shys.util.MyUntil;
import com.solravio.shys.util.newsDataLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;
import org.json.JSONArray;

/**
 * The fragment is the click listener for tab headers and footers and implements the completion
 * callbacks, but the loaders reach those callbacks only through listenerOf.
 */
@SuppressLint("ResourceAsColor")
public class NewsFragment extends Fragment implements
		newsDataLoader.OnCompletedListener, View.OnClickListener {
	private View rootView;
	private ImageView person_back;
	private TextView title;
	private TextView text_terrace;
	private TextView text_match;
	private TextView text_lesson;
	private View line_terrace;
	private View line_match;
	private View line_lesson;
	private LinearLayout terrace;
	private LinearLayout match;
	private LinearLayout lesson;
	private ListView gridTerrace;
	private ListView gridMatch;
	private ListView gridLesson;
	/**
	 * One adapter per tab, each given this fragment as its footer click listener.
	 */
	private NewsAdapter adapter1;
	private NewsAdapter adapter2;
	private NewsAdapter adapter3;
	/**
	 * Backing lists handed to the adapters; while a tab's footer is enabled, its list ends with
	 * one null placeholder for the footer row.
	 */
	private List<NewsModel> list_terrace = new ArrayList<NewsModel>();
	private List<NewsModel> list_match = new ArrayList<NewsModel>();
	private List<NewsModel> list_lesson = new ArrayList<NewsModel>();
	/**
	 * One loader per tab, each bound to its tab number by listenerOf.
	 */
	private newsDataLoader loader1;
	private newsDataLoader loader2;
	private newsDataLoader loader3;
    /**
     * Set once a short or final page arrives; it stops the scroll listener from loading more until
     * the tab is clicked again.
     */
    private boolean isLoadFinished1;
    private boolean isLoadFinished2;
    private boolean isLoadFinished3;
    /**
     * Shared by all three tabs: sent as page_size and compared with each page's length to detect
     * the last page.
     */
    public static int PAGE_SIZE = 20; // 每页的条目数
    /**
     * Page numbers start at 1, rise in loadMoreData, fall back in onCompletedFailed and reset to 1
     * on tab clicks.
     */
    private int curPage1 = 1; // 当前页码
    private int curPage2 = 1; // 当前页码
    private int curPage3 = 1; // 当前页码
    /**
     * Request parameters for each loader, holding "page" and "page_size" as strings.
     */
    private HashMap<String, String> loaderMap1 = new HashMap<String, String>();
    private HashMap<String, String> loaderMap2 = new HashMap<String, String>();
    private HashMap<String, String> loaderMap3 = new HashMap<String, String>();
    /**
     * Per-tab slices written by splitByType on the worker thread; they stay null until that fetch
     * finishes.
     */
    private JSONArray terraceJsonArray = null;
	private JSONArray matchJsonArray = null;
	private JSONArray lessonJsonArray = null;
	/**
	 * 4, 10 and 1 select the terrace, match and lesson tabs; a new fragment starts on the terrace.
	 */
	private int newsType = 4;
	/** The tab (4, 10 or 1) of the loader whose result is being handed over, not the tab shown. */
	private int loadType = 4;
	/**
	 * Static, so shared by every instance of the fragment; onCompletedSucceed treats the list
	 * reaching this total as the last page.
	 */
	private static int  allCount1 = 0 ;
	private static int  allCount2 = 0 ;
	private static int  allCount3 = 0 ;

	/**
	 * Inflates the layout, binds the views and starts the first load; all three lists have
	 * adapters before the view is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_news, container, false);
		// initViews() must run after inflation and before setdefault(), which uses the views it
		// finds.
		initViews();
		title = (TextView) rootView.findViewById(R.id.title);
		person_back = (ImageView) rootView.findViewById(R.id.person_back);
		setdefault();
		title.setText("资讯");
		person_back.setVisibility(View.GONE);

		// All three lists use the same listener class, which picks the list by newsType rather
		// than by the clicked view; only the selected tab's list is visible.
		gridTerrace.setOnItemClickListener(new ter_ItemClickListener());
		gridMatch.setOnItemClickListener(new ter_ItemClickListener());
		gridLesson.setOnItemClickListener(new ter_ItemClickListener());
		initListView();
		return rootView;
	}

	/**
	 * showNewsList runs first, but its posted runnable can only run on the UI thread after this
	 * method returns, so loader1 and loaderMap1 are already set when it starts loading.
	 */
	private void initListView() {
		showNewsList(newsType+"", "1");
		adapter1 = new NewsAdapter(R.layout.item_tvshow, getActivity(),list_terrace);
		adapter1.setOnFooterViewClickListener(this);
		gridTerrace.setAdapter(adapter1);

		adapter2 = new NewsAdapter(R.layout.item_tvshow, getActivity(),list_match);
		adapter2.setOnFooterViewClickListener(this);
		gridMatch.setAdapter(adapter2);

		adapter3 = new NewsAdapter(R.layout.item_tvshow, getActivity(),list_lesson);
		adapter3.setOnFooterViewClickListener(this);
		gridLesson.setAdapter(adapter3);

	
		// Each request map starts at page 1 with PAGE_SIZE entries per page.
		loaderMap1.put("page", String.valueOf(curPage1));
		loaderMap1.put("page_size", String.valueOf(PAGE_SIZE));
		loaderMap2.put("page", String.valueOf(curPage2));
		loaderMap2.put("page_size", String.valueOf(PAGE_SIZE));
		loaderMap3.put("page", String.valueOf(curPage3));
		loaderMap3.put("page_size", String.valueOf(PAGE_SIZE));
		
		// 创建数据加载器
		loader1 = new newsDataLoader(getActivity());
		// listenerOf fixes each loader's tab number, so a page always lands in the list of the
		// loader that fetched it, whichever tab is shown.
		loader1.setOnCompletedListerner(listenerOf(4));
		loader2 = new newsDataLoader(getActivity());
		loader2.setOnCompletedListerner(listenerOf(10));
		loader3 = new newsDataLoader(getActivity());
		loader3.setOnCompletedListerner(listenerOf(1));

        // 为ListView添加滚动监听器
        gridTerrace.setOnScrollListener(new AbsListView.OnScrollListener() {
 
			// Loads the next page only when scrolling stops with the last row visible, the tab is
			// not finished and the footer is not in state 2 (loading), so one pending request is
			// not doubled. With a count of 21, the load starts once position 20 is visible.
			@Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) {
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // 当前数据还没有加载完时
                        if(!isLoadFinished1){
                            // 底部条目不在加载状态时才加载下一页
                            if(adapter1.getFooterView().getStatus()!= 2){
                                loadMoreData1(terraceJsonArray);
                            }
                        }
                    }
                }
            }
 
			@Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
 
        });
        	 // Same rule for the match list, with its own flag, adapter and page counter.
        	 gridMatch.setOnScrollListener(new AbsListView.OnScrollListener() {
 
			@Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) {
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // 当前数据还没有加载完时
                        if(!isLoadFinished2){
                            // 底部条目不在加载状态时才加载下一页
                            if(adapter2.getFooterView().getStatus()!= 2){
                                loadMoreData2(matchJsonArray);
                            }
                        }
                    }
                }
            }
 
			@Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
 
        });
        // Same rule for the lesson list.
        gridLesson.setOnScrollListener(new AbsListView.OnScrollListener() {
 
			@Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) {
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // 当前数据还没有加载完时
                        if(!isLoadFinished3){
                        	// 底部条目不在加载状态时才加载下一页
                            if(adapter3.getFooterView().getStatus()!= 2){
                                loadMoreData3(lessonJsonArray);
                            }
                        }
                    }
                }
            }
 
			@Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
 
        });

	}

	// 每个加载器的结果交给它自己的列表，而不是当前选中标签的列表
	private newsDataLoader.OnCompletedListener listenerOf(final int type) {
		// Sets loadType before forwarding because the fragment's handlers choose the list, adapter
		// and page counter by loadType; both callbacks pass through here, and the count callback
		// is ignored.
		return new newsDataLoader.OnCompletedListener() {
			@Override
			public void onCompletedSucceed(List<NewsModel> returnVal) {
				loadType = type;
				NewsFragment.this.onCompletedSucceed(returnVal);
			}
			@Override
			public void onCompletedFailed(String failedInfo) {
				loadType = type;
				NewsFragment.this.onCompletedFailed(failedInfo);
			}
			@Override
			public void getCount(int count) {
			}
		};
	}
    /**
     * Advances the page before loading, so page 1 becomes 2 and the map's "page" becomes "2".
     * Setting the footer to state 2 first keeps the scroll listener from starting a second
     * request, and onCompletedFailed undoes the increment if the load fails.
     */
    private void loadMoreData1(JSONArray jsonArray){
    	if(loader1 != null){    		
    		curPage1++;
    		loaderMap1.put("page", String.valueOf(curPage1));
    		if(adapter1!=null){
    			adapter1.setFooterViewStatus(2);
    		}
    		loader1.startLoading(loaderMap1, jsonArray);
    	}
    }
    private void loadMoreData2(JSONArray jsonArray){
    	if(loader2 != null){    		
    		curPage2++;
    		loaderMap2.put("page", String.valueOf(curPage2));
    		if(adapter2!=null){
    			adapter2.setFooterViewStatus(2);
    		}
    		loader2.startLoading(loaderMap2, jsonArray);
    	}
    }
    private void loadMoreData3(JSONArray jsonArray){
    	if(loader3 != null){   		
    		
    		curPage3++;
    		loaderMap3.put("page", String.valueOf(curPage3));
    		if(adapter3!=null){
    			adapter3.setFooterViewStatus(2);
    		}
    		loader3.startLoading(loaderMap3, jsonArray);
    	}
    }
	// 对数据进行分类
	private void splitByType(JSONArray jsonArray) {
		if (jsonArray != null) {
			terraceJsonArray = new JSONArray();
			matchJsonArray = new JSONArray();
			lessonJsonArray = new JSONArray();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each entry must be a String; the cast throws on any other element.
				String item = (String) jsonArray.opt(i);
				// Strips two characters at each end, splits on the quote-comma-quote separator and
				// takes the sixth field. For ["a","b","c","d","e","10"] the inner text
				// a","b","c","d","e","10 splits into six fields and yields "10". Fewer than six
				// fields throws ArrayIndexOutOfBoundsException.
				String type = (item.substring(2, item.length() - 2)).split("\",\"")[5];
				// A non-numeric field throws NumberFormatException; types other than 4, 10 and 1
				// are dropped.
				switch (Integer.parseInt(type)) {
				case 4:
					terraceJsonArray.put(item);
					break;
				case 10:
					matchJsonArray.put(item);
					break;
				case 1:
					lessonJsonArray.put(item);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Runs the fetch on a new thread, then posts only the terrace load back; the match and lesson
	 * slices are first loaded when their tabs are clicked.
	 */
	private void showNewsList(final String subType, final String gIdx) {
		// Taken here on the UI thread: once the user has left, getActivity() is null in the worker.
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The fetch blocks this worker thread and sends gIdx and the current newsType
				// among its arguments.
				JSONArray jsonArray = MyUntil.getOpenRltJsonFromUri(activity,3, 6, "21", new String[] { gIdx, "20", "0",newsType+ "", "0", });
					splitByType(jsonArray);
				// Posted to the UI thread, the same thread on which tab clicks and scroll events
				// start the other loads.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// terraceJsonArray is filled by splitByType on the worker thread before this is
						// posted.
						loader1.startLoading(loaderMap1, terraceJsonArray);
					}
				});
			}
		}).start();
	}

	/**
	 * Binds the tab headers, underlines and lists, registers this fragment for header clicks, and
	 * shows only the terrace list at start.
	 */
	private void initViews() {
		text_terrace = (TextView) rootView.findViewById(R.id.text_terrace);
		text_match = (TextView) rootView.findViewById(R.id.text_match);
		text_lesson = (TextView) rootView.findViewById(R.id.text_lesson);
		line_terrace = rootView.findViewById(R.id.line_terrace);
		line_match = rootView.findViewById(R.id.line_match);
		line_lesson = rootView.findViewById(R.id.line_lesson);
		terrace = (LinearLayout) rootView.findViewById(R.id.terrace);
		terrace.setOnClickListener(this);
		match = (LinearLayout) rootView.findViewById(R.id.match);
		match.setOnClickListener(this);
		lesson = (LinearLayout) rootView.findViewById(R.id.lesson);
		lesson.setOnClickListener(this);
		gridTerrace = (ListView) rootView.findViewById(R.id.terrace_list);
		gridMatch = (ListView) rootView.findViewById(R.id.match_list);
		gridLesson = (ListView) rootView.findViewById(R.id.lesson_list);
		gridTerrace.setVisibility(View.VISIBLE);
		gridMatch.setVisibility(View.INVISIBLE);
		gridLesson.setVisibility(View.INVISIBLE);

	}

	/**
	 * Hides every underline and list but leaves text colours alone; each tab case in onClick then
	 * shows its own pair.
	 */
	private void invisible() {
		line_terrace.setVisibility(View.INVISIBLE);
		line_match.setVisibility(View.INVISIBLE);
		line_lesson.setVisibility(View.INVISIBLE);
		gridTerrace.setVisibility(View.INVISIBLE);
		gridMatch.setVisibility(View.INVISIBLE);
		gridLesson.setVisibility(View.INVISIBLE);
	}

	/**
	 * Resets all tab texts to black and shows the terrace underline and list, but hides nothing,
	 * so it relies on invisible() or initViews having hidden the other lists.
	 */
	private void setdefault() {
		text_terrace.setTextColor(getResources().getColor(R.color.black));
		text_match.setTextColor(getResources().getColor(R.color.black));
		text_lesson.setTextColor(getResources().getColor(R.color.black));
		line_terrace.setVisibility(View.VISIBLE);
		line_match.setVisibility(View.INVISIBLE);
		line_lesson.setVisibility(View.INVISIBLE);
		gridTerrace.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// A tab hides all lists and underlines first, and its case then shows only its own; the
		// footer keeps the list it belongs to.
		if (v.getId() != R.id.foot_view_layout && v.getId() != R.id.footview_button) {
			invisible();
		}
		switch (v.getId()) {
		case R.id.terrace:
			setdefault();
			// Item clicks choose their list by newsType; a loader's result goes to that loader's
			// own list (listenerOf).
			newsType = 4;
			// Reloading restarts at page 1 with an empty list and a cleared finished flag,
			// discarding pages already shown.
			list_terrace.clear();
			// 设置页码为1
			curPage1 = 1;
			isLoadFinished1 = false;
    		loaderMap1.put("page", String.valueOf(curPage1));
    		// With the footer off, onCompletedSucceed skips removing a trailing placeholder, which
    		// on the now empty list would throw IndexOutOfBoundsException.
    		adapter1.setFootreViewEnable(false);
    		loader1.startLoading(loaderMap1, terraceJsonArray);
			break;
		case R.id.match:
			text_match.setTextColor(getResources().getColor(R.color.black));
			text_match.setTextColor(getResources().getColor(R.color.blue));
			text_lesson.setTextColor(getResources().getColor(R.color.black));
			line_match.setVisibility(View.VISIBLE);
			gridMatch.setVisibility(View.VISIBLE);
			// Mirrors the terrace case with the match list, counter, map, adapter and slice.
			newsType=10;
			list_match.clear();
			curPage2 = 1;
			isLoadFinished2 = false;
    		loaderMap2.put("page", String.valueOf(curPage2));

    		adapter2.setFootreViewEnable(false);
    		loader2.startLoading(loaderMap2, matchJsonArray);
			break;
		case R.id.lesson:
			text_lesson.setTextColor(getResources().getColor(R.color.black));
			text_match.setTextColor(getResources().getColor(R.color.black));
			text_lesson.setTextColor(getResources().getColor(R.color.blue));
			line_lesson.setVisibility(View.VISIBLE);
			gridLesson.setVisibility(View.VISIBLE);
			// Mirrors it again for the lesson tab.
			newsType = 1;
			list_lesson.clear();
			curPage3 = 1;
			isLoadFinished3 = false;
    		loaderMap3.put("page", String.valueOf(curPage3));

    		adapter3.setFootreViewEnable(false);
    		loader3.startLoading(loaderMap3, lessonJsonArray);
			break;
		// Loads more for the selected tab only when its footer is in state 1, the "load more"
		// state, so a tap while a load is pending does nothing.
		case R.id.foot_view_layout:
			if(newsType == 4){
				if(adapter1!=null && adapter1.getFooterView().getStatus() == 1){
					loadMoreData1(terraceJsonArray);
				}
			}else if(newsType == 10){
				if(adapter2!=null && adapter2.getFooterView().getStatus() == 1){
					loadMoreData2(matchJsonArray);
				}
			}else if(newsType == 1){
				if(adapter3!=null && adapter3.getFooterView().getStatus() == 1){
					loadMoreData3(lessonJsonArray);
				}
			}


			break;
		// Unlike the footer layout, the button loads the next page without checking the footer
		// state; afterwards control falls through to the empty default.
		case R.id.footview_button:
			switch (newsType) {
			case 4:
				loadMoreData1(terraceJsonArray);
				break;
			case 1:
				loadMoreData3(lessonJsonArray);
				break;
			case 10:
				loadMoreData2(matchJsonArray);
				break;
			default:
				break;
			}
		default:
			break;
		}
	}

    // 当数据加载完成后呈递给客户端
    @Override
    public void onCompletedSucceed(List<NewsModel> newsList) {
		// For a full page of 20 on an empty list, the 20 items plus a null placeholder are added
		// and the footer enabled, giving 21 entries. A following page of 7 first removes the
		// placeholder, leaving 20, then 7 < 20 marks the tab finished and the list holds 27.
		if(loadType == 4){
            if(adapter1.isFooterViewEnable()){
            	// 删除结尾（因为分页加载时添加过进度条目）
            	list_terrace.remove(list_terrace.get(list_terrace.size()-1));
            }
            // A short page, or the running total reaching allCount1, ends loading and leaves no
            // placeholder, so the footer row disappears.
            if(newsList.size()<PAGE_SIZE ||list_terrace.size() + newsList.size() == allCount1){
                //  最后一页的了，不需要显示更多条目（用户体验）
            	isLoadFinished1 = true;
            	list_terrace.addAll(newsList);
            	adapter1.setFootreViewEnable(false);
            	adapter1.notifyDataSetChanged();
            }else{
            	list_terrace.addAll(newsList);
                // 添加一个元素，作为结尾的进度条 
            	list_terrace.add(null);
            	adapter1.setFootreViewEnable(true);
            	adapter1.notifyDataSetChanged();
            }
		}else if(loadType == 10){
            if(adapter2.isFooterViewEnable()){
            	// 删除结尾（因为分页加载时添加过进度条目）
            	list_match.remove(list_match.get(list_match.size()-1));
            }
            if(newsList.size()<PAGE_SIZE ||list_match.size() + newsList.size() == allCount2){
                //  最后一页的了，不需要显示更多条目（用户体验）
            	isLoadFinished2 = true;
            	list_match.addAll(newsList);
            	adapter2.setFootreViewEnable(false);
            	adapter2.notifyDataSetChanged();
            }else{
            	list_match.addAll(newsList);
                // 添加一个元素，作为结尾的进度条 
            	list_match.add(null);
            	adapter2.setFootreViewEnable(true);
            	adapter2.notifyDataSetChanged();
            }
		}else if(loadType == 1){
            if(adapter3.isFooterViewEnable()){
            	// 删除结尾（因为分页加载时添加过进度条目）
            	list_lesson.remove(list_lesson.get(list_lesson.size()-1));
            }
            if(newsList.size()<PAGE_SIZE ||list_lesson.size() + newsList.size() == allCount3){
                //  最后一页的了，不需要显示更多条目（用户体验）
            	isLoadFinished3 = true;
            	list_lesson.addAll(newsList);
            	adapter3.setFootreViewEnable(false);
            	adapter3.notifyDataSetChanged();
            }else{
            	list_lesson.addAll(newsList);
                // 添加一个元素，作为结尾的进度条 
            	list_lesson.add(null);
            	adapter3.setFootreViewEnable(true);
            	adapter3.notifyDataSetChanged();
            }
		}
    }

	/**
	 * For example, a failure on page 3 sets the counter and map back to 2 and the footer to state
	 * 1, so the next load asks for page 3 again. A failure on page 1 changes nothing but shows the
	 * toast.
	 */
	@Override
	public void onCompletedFailed(String msg) {
		// 加载更多失败：页码退回，底部条目回到“加载更多”，可以再加载这一页
		if(loadType == 4 && curPage1 > 1){
			loaderMap1.put("page", String.valueOf(--curPage1));
			adapter1.setFooterViewStatus(1);
		}else if(loadType == 10 && curPage2 > 1){
			loaderMap2.put("page", String.valueOf(--curPage2));
			adapter2.setFooterViewStatus(1);
		}else if(loadType == 1 && curPage3 > 1){
			loaderMap3.put("page", String.valueOf(--curPage3));
			adapter3.setFooterViewStatus(1);
		}
		// The toast is skipped when the fragment is no longer attached, since getActivity() then
		// returns null.
		if(getActivity() != null){
			Toast.makeText(getActivity(), "出错啦！", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void getCount(int count) {
	}

	/**
	 * Maps a tapped row to its news item and opens it in WebViewActivity.
	 */
	class ter_ItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NewsModel model = null;
			int itemType = 5;
			// The list and the Type extra come from newsType, the selected tab, and position
			// indexes straight into that list.
			switch (newsType) {
			case 4:
				itemType = 5;
				model = list_terrace.get(position);
				break;
			case 10:
				itemType = 8;
				model = list_match.get(position);
				break;
			case 1:
				itemType = 9;
				model = list_lesson.get(position);
				break;
			default:
				break;
			}
			String newsId = model.getId();
			Intent intent = new Intent(getActivity().getApplicationContext(),
					WebViewActivity.class);
			// Passes the tab's Type value and the item id as extras.
			intent.putExtra("Type", itemType);
			intent.putExtra("showNewsId", newsId);
			startActivity(intent);
			// Called after startActivity to replace the default transition with the enter and exit
			// animations.
			getActivity().overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.out_righttoleft);
		}
	}
}
