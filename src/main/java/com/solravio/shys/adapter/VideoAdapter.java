/*
 * Binds VideoModel items to rows of the item_showlist layout for a list widget. A row is inflated
 * only when the list passes no recycled view, and its eight child views are found once and kept in
 * a ViewHolder stored as the tag. Every call rewrites name, type, time, status, trends, price and
 * unit from the item at that position. The row image is passed with the item's image URL to a new
 * AsycImageTask.
 */
package com.solravio.shys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solravio.shys.R;
import com.solravio.shys.domain.VideoModel;
import com.solravio.shys.util.AsycImageTask;

import java.util.List;

public class VideoAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The adapter keeps the caller's list rather than a copy, so getCount and getItem always read
	 * its current contents.
	 */
	private List<VideoModel> list;
	private LayoutInflater inflater;

	public VideoAdapter(int item, Context context, List<VideoModel> list) {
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
		ViewHolder holder = null;
		if (convertView == null) {
			// Passing a null parent inflates the row without the layout params of a parent
			// ViewGroup.
			convertView = inflater.inflate(
					com.solravio.shys.R.layout.item_showlist, null);
			holder = new ViewHolder();
			holder.menu_img = (ImageView) convertView.findViewById(R.id.menu_img);
			holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
			holder.item_statu = (TextView) convertView.findViewById(R.id.item_statu);
			holder.item_type = (TextView) convertView.findViewById(R.id.item_type);
			holder.item_trends = (TextView) convertView.findViewById(R.id.item_trends);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.item_time = (TextView) convertView
					.findViewById(R.id.item_time);
			holder.item_unit= (TextView) convertView
					.findViewById(R.id.price_unit);
			convertView.setTag(holder);
		} else {
			// The holder's views stay valid for this row, so only the text is rewritten below.
			holder = (ViewHolder) convertView.getTag();
		}
		VideoModel item = list.get(position);

		holder.item_name.setText(item.getVideoname());
		holder.item_type.setText(item.getType());
		holder.item_time.setText(item.getTime());
		// Every field is set on each call, so a recycled row shows nothing from its previous item.
		holder.item_statu.setText(item.getStatue());
		holder.item_trends.setText(item.getTrends());
		holder.price.setText(item.getPrice());
		holder.item_unit.setText(item.getUnit());
		// One task is started for each bind, even when the same row is bound again.
		asynchImageLoad(holder.menu_img, item.getImgurl());
		return convertView;
	}

	private void asynchImageLoad(ImageView imageView, String imagePath) {
		AsycImageTask asycImageTask = new AsycImageTask(imageView);
		asycImageTask.execute(imagePath);
	}

	private static class ViewHolder {
		ImageView menu_img;
		TextView item_name;
		TextView item_type;
		TextView item_time;
		TextView item_statu;
		TextView item_trends;
		TextView price;
		TextView item_unit;
	}

}
