/*
 * Turns one page of an already fetched JSON array into NewsModel objects off the UI thread and
 * reports the list to a listener. setOnCompletedListerner must be called before startLoading,
 * since onPostExecute uses the listener without a null check. startLoading does nothing when the
 * parameter map is null. Each element is a string shaped like a quoted list and is split by hand.
 */
package com.solravio.shys.util;

import android.content.Context;
import android.os.AsyncTask;

import com.solravio.shys.domain.NewsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class newsDataLoader
{
	private OnCompletedListener listener;

	public interface OnCompletedListener
	{
		void onCompletedSucceed(List<NewsModel> returnVal);
		void onCompletedFailed(String failedInfo);
		void getCount(int count);
	}
		
	public newsDataLoader(Context mContext)
	{
	
	}
	
	public void setOnCompletedListerner(OnCompletedListener mL)
	{
		listener = mL;
	}
	
	public void startLoading(HashMap<String, String> mParams,JSONArray aJsonArray)
	{
		if(mParams != null)
		{
			LoadTask task = new LoadTask(aJsonArray);
			task.execute(mParams);
		}
			
	}
	
	private class LoadTask extends AsyncTask<HashMap<String, String>, Void, List<NewsModel>>
	{
		private JSONArray mJsonArray;
		
		public LoadTask(JSONArray aJsonArray) {
			mJsonArray = aJsonArray;
		}
		
		@Override
		protected List<NewsModel> doInBackground(HashMap<String, String>... params) 
		{
			List<NewsModel> ret = null;
			try 
			{
				Thread.sleep(250);
				// page and page_size must be numeric entries in the map. Otherwise parsing throws,
				// the outer catch swallows it, and the null result is reported as failure.
				int page = Integer.parseInt(params[0].get("page"));
				int page_size = Integer.parseInt(params[0].get("page_size"));
				
				
				
				if(mJsonArray == null){
					return ret;
				}
				else{
					int aLen = mJsonArray.length();
					
					ret = new ArrayList<NewsModel>();
					
					for(int i = 1; i <= page_size; i++)
					{
						
						// A bad element stops the loop and keeps the items built so far. Running
						// past the end also stops it, because opt returns null and substring on
						// null throws.
						try{
							NewsModel aNews = new NewsModel();
							
							// The element index is (page-1)*20+i-1, so page 2 with page_size 10
							// reads elements 20 to 29. The 20 is fixed and does not follow
							// page_size.
							String aItem = (String) mJsonArray.opt((page-1)*20+i-1);
							// Removes two characters from each end, turning ["1","T"] into 1","T,
							// then splits on "," to get bare fields. Fields 0 to 4 map to id,
							// title, summary, time and icon URL.
							String[] aListItem = aItem.substring(2,aItem.length() - 2).split("\",\"");
							
							aNews.setId(aListItem[0]);
							aNews.setTitle(aListItem[1]);
							aNews.setSummary(aListItem[2]);
							aNews.setIcon_url(aListItem[4]);
							aNews.setTime(aListItem[3]);
							
							ret.add(aNews);
						}
						catch(Exception e){break;}
					}
					
					
				}
				
			} 
			catch (Exception e) {}
			return ret;
		}
		
		@Override
		protected void onPostExecute(List<NewsModel> ret)
		{
			// Only a null list counts as failure. An empty page, such as page_size 0 or a bad
			// first element, still goes to onCompletedSucceed.
			if(ret == null)
				listener.onCompletedFailed("------------------faild");
			else
				listener.onCompletedSucceed(ret);
		}
	}
}
