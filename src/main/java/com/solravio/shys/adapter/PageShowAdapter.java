/*
 * Binds VideoModel items to item_tvshow rows and can replace the last position with a single
 * clickable FooterView. When the footer is enabled, getView returns the lazily created footer for
 * position size-1 and sets its status to 1; all other positions reuse or inflate ordinary rows
 * through a ViewHolder tag. Footer clicks are forwarded to the listener given to
 * setOnFooterViewClickListener. Each bound row starts its own AsycImageTask with the item's image
 * URL.
 */
package com.solravio.shys.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solravio.shys.FooterView;
import com.solravio.shys.R;
import com.solravio.shys.domain.VideoModel;
import com.solravio.shys.util.AsycImageTask;

import java.util.List;

public class PageShowAdapter extends BaseAdapter{
	private Context context;
	private List<VideoModel> list;
	private LayoutInflater inflater;
	/**
	 * When true, the item at the last index is not drawn as a row; the footer takes its place.
	 */
	private boolean footerViewEnable = false;
	private View.OnClickListener ml;
	/**
	 * Created on first need and then reused for every later footer request.
	 */
	private FooterView footerView;

	public boolean isFooterViewEnable() {
		return footerViewEnable;
	}

	public PageShowAdapter(int item, Context context, List<VideoModel> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// With five items and the footer enabled, position 4 returns the footer and positions 0 to
		// 3 show items.
		if (footerViewEnable && position == list.size() - 1) {
			if (footerView == null) {
				footerView=new FooterView(parent.getContext());
				// The footer is as wide as the default display. The cast needs the adapter's
				// context to be an Activity.
				footerView.setLayoutParams(new AbsListView.LayoutParams(getDisplayWidth(((Activity) context)),AbsListView.LayoutParams.WRAP_CONTENT));
				footerView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ml != null) {
							ml.onClick(v);
						}
					}
				});
			}
			setFooterViewStatus(1);
			return footerView;
		} else if (convertView == null
				|| (convertView != null && convertView == footerView)) {
			convertView = inflater.inflate(R.layout.item_tvshow, null);
			ViewHolder holder = new ViewHolder();
			holder.tv_img = (ImageView) convertView.findViewById(R.id.tv_img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.tvtrends=(TextView)convertView.findViewById(R.id.tvtrends);
			holder.icon = (TextView) convertView.findViewById(R.id.icon);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} 
		ViewHolder holder = (ViewHolder) convertView.getTag();
		VideoModel item = list.get(position);

		holder.name.setText(item.getVideoname());
		holder.tvtrends.setText(item.getTrends());
		// Items tagged with exactly "其他" hide the tag label; any other tag is shown. A null tag
		// would throw here.
		if(item.getTag().equals("其他")){
			holder.icon.setVisibility(View.GONE); 
		}else{
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setText(item.getTag());
		}
		holder.price.setText(item.getPrice());

		asynchImageLoad(holder.tv_img, item.getImgurl());
		return convertView;
	}

	private void asynchImageLoad(ImageView imageView, String imagePath) {
		AsycImageTask asycImageTask = new AsycImageTask(imageView);
		// Each bind starts a new task, so scrolling launches one task per displayed row.
		asycImageTask.execute(imagePath);
	}
	public void setFootreViewEnable(boolean enable){
		footerViewEnable=enable;
	}
	public void setOnFooterViewClickListener(View.OnClickListener l){
		ml=l;
	}

	private int getDisplayWidth(Activity activity){
		Display display = activity.getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}

	public FooterView getFooterView() {
		return footerView;
	}
	/**
	 * Does nothing until the footer has been created by getView.
	 */
	public void setFooterViewStatus(int status) {
		if (footerView != null) {
			footerView.setStatus(status);
		}
	}
	private static class ViewHolder {
		ImageView tv_img;
		TextView name;
		TextView icon;
		TextView price;
		TextView tvtrends;

	}
}
