/*
 * Binds VideoModel items to rows of the item_tvshow_three layout, showing a name, a tag label, a
 * price and an image. getView inflates a row only when no recycled view is given and caches its
 * child views in a ViewHolder kept as the row's tag. Later calls reuse that holder and overwrite
 * every field from the item at the position. The image is handed to a new AsycImageTask with the
 * item's image URL.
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

public class TvShowVerticalAdapter extends BaseAdapter{
	private Context context;
	private List<VideoModel> list;
	private LayoutInflater inflater;
	public TvShowVerticalAdapter(int item, Context context, List<VideoModel> list) {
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
			convertView = inflater.inflate(R.layout.item_tvshow_three, null);
			holder = new ViewHolder();
			holder.tv_img = (ImageView) convertView.findViewById(R.id.tv_three_img);
			holder.name = (TextView) convertView.findViewById(R.id.name_three);
			holder.icon = (TextView) convertView.findViewById(R.id.icon_three);
			holder.three_price=(TextView)convertView.findViewById(R.id.three_price);
			// The holder stored as the tag is what the else branch reads back for recycled rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoModel item = list.get(position);

		holder.name.setText(item.getVideoname());
		// The tag literal "其他" hides the label. Other values make it visible again, which matters
		// when a recycled row last showed a hidden label.
		if(item.getTag().equals("其他")){
			holder.icon.setVisibility(View.GONE); 
		}else{
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setText(item.getTag());
		}
		holder.three_price.setText(item.getPrice());

		// A new task is started on every bind, including binds of recycled rows.
		asynchImageLoad(holder.tv_img, item.getImgurl());
		return convertView;
	}

	private void asynchImageLoad(ImageView imageView, String imagePath) {
		AsycImageTask asycImageTask = new AsycImageTask(imageView);
		asycImageTask.execute(imagePath);
	}

	private static class ViewHolder {
		ImageView tv_img;
		TextView name;
		TextView icon;
		TextView three_price;
	}

}
