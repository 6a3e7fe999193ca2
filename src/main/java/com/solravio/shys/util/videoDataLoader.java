/*
 * Builds VideoModel objects for one page of an already fetched JSON array on a background thread,
 * then reports to the listener on the UI thread. The listener must be set before startLoading, and
 * a null parameter map starts nothing. Each element is a quoted-list string that needs at least
 * seven fields.
 */
package com.solravio.shys.util;

import android.content.Context;
import android.os.AsyncTask;

import com.solravio.shys.domain.VideoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class videoDataLoader
{
	private OnCompletedListener listener;

	public interface OnCompletedListener
	{
		void onCompletedSucceed(List<VideoModel> returnVal);
		void onCompletedFailed(String failedInfo);
		void getCount(int count);
	}
		
	public videoDataLoader(Context mContext)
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
	
	private class LoadTask extends AsyncTask<HashMap<String, String>, Void, List<VideoModel>>
	{
		
		private JSONArray mJsonArray;
		
		public LoadTask(JSONArray aJsonArray) {
			mJsonArray = aJsonArray;			
		}
		
		@Override
		protected List<VideoModel> doInBackground(HashMap<String, String>... params) 
		{
			List<VideoModel> ret = null;
			try 
			{
				Thread.sleep(250);
				// Missing or non-numeric page or page_size throws here. The outer catch swallows
				// the exception and leaves ret null, so the listener gets onCompletedFailed.
				int page = Integer.parseInt(params[0].get("page"));
				int page_size = Integer.parseInt(params[0].get("page_size"));
				if(mJsonArray == null){
					return ret;
				}
				else{	
					
					ret = new ArrayList<VideoModel>();					
					for(int i = 1; i <= page_size; i++)
					{
						try{
							VideoModel aVideo = new VideoModel();
							
							// Reads elements (page-1)*20 onward, so page 3 starts at element 40
							// whatever page_size is.
							String aItem = (String) mJsonArray.opt((page-1)*20+i-1);
							// After stripping two characters from each end and splitting on ",",
							// field 0 is the id, 1 the name, 2 the price, 3 the tag flag, 4 the
							// image URL and 6 the video URL; field 5 is not read.
							String[] aListItem = aItem.substring(2,aItem.length() - 2).split("\",\"");
							
							// A non-numeric id throws NumberFormatException, which the inner catch
							// turns into the end of the page.
							aVideo.setId(Integer.parseInt(aListItem[0]));
							aVideo.setVideoname(aListItem[1]);
							aVideo.setImgurl(aListItem[4]);
							
							// Only "1" tags the item 会员 (member); any other value, including
							// empty, gives 其他 (other).
							if("1".equals(aListItem[3])){
								aVideo.setTag("会员");
							}
							else{
								aVideo.setTag("其他");
							}
														
							// Pads the price to two decimals, so 8.5 becomes 8.50 and 8 becomes
							// 8.00.
							aVideo.setPrice(MyUntil.strFormatPoint(aListItem[2]));
							
							// Fewer than seven fields throws ArrayIndexOutOfBoundsException here
							// and ends the page at this item.
							aVideo.setVurl(aListItem[6]);
							
							ret.add(aVideo);
						}
						catch(Exception e){break;}
					}
					
					
				}
				
			} 
			catch (Exception e) {}
			return ret;
		}
		
		@Override
		protected void onPostExecute(List<VideoModel> ret)
		{
			// An empty list is still reported as success; only a null list reaches
			// onCompletedFailed.
			if(ret == null)
				listener.onCompletedFailed("------------------faild");
			else
				listener.onCompletedSucceed(ret);
		}
	}
}
