/*
 * Binds NewsModel entries to rows of the given layout through a view holder and starts an image
 * load for each icon. One FooterView is made per adapter and returned for the last position while
 * the footer is enabled. Taps on the footer go to whatever listener setOnFooterViewClickListener
 * last stored. getCount includes the placeholder entry, so the footer takes the list's final row.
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
import com.solravio.shys.domain.NewsModel;
import com.solravio.shys.util.AsycImageTask;

import java.util.List;

/**
 * News rows in the item layout given (ids of item_tvshow: tv_img, name, tvtrends, icon, price).
 * As in PageShowAdapter, while the footer is enabled the last list entry is a null placeholder
 * shown as the FooterView.
 */
public class NewsAdapter extends BaseAdapter {
	private Context context;
	private List<NewsModel> list;
	private LayoutInflater inflater;
	private int item;
	private boolean footerViewEnable = false;
	private View.OnClickListener ml;
	private FooterView footerView;

	public NewsAdapter(int item, Context context, List<NewsModel> list) {
		this.item = item;
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(this.context);
		// Made at once, so getFooterView() is never null for the scroll listeners.
		footerView = new FooterView(context);
		// Installed once, and ml is read at click time, so the outer listener can be set or
		// changed later. While ml is null, taps do nothing.
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ml != null) {
					ml.onClick(v);
				}
			}
		});
	}

	public boolean isFooterViewEnable() {
		return footerViewEnable;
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
		// With the footer disabled, the last entry is bound as a news row, so it must then be a
		// real NewsModel and not the null placeholder.
		if (footerViewEnable && position == list.size() - 1) {
			if (context instanceof Activity) {
				// The footer is not inflated with the list as its parent, so it gets explicit list
				// params: screen width, wrap height. When the context is not an Activity, its
				// params are left as they are.
				footerView.setLayoutParams(new AbsListView.LayoutParams(getDisplayWidth((Activity) context),
						AbsListView.LayoutParams.WRAP_CONTENT));
			}
			// Each time the footer is drawn, it is set back to status 1, so a redraw clears an
			// earlier "loading" state.
			setFooterViewStatus(1);
			return footerView;
		} else if (convertView == null || convertView == footerView) {
			convertView = inflater.inflate(item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.tv_img = (ImageView) convertView.findViewById(R.id.tv_img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.tvtrends = (TextView) convertView.findViewById(R.id.tvtrends);
			holder.icon = (TextView) convertView.findViewById(R.id.icon);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		}
		// Reached both for a new row and for a recycled one, whose tag was set when it was first
		// inflated.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		NewsModel news = list.get(position);

		// title, summary and time; the tag label of the video rows has no meaning here
		holder.name.setText(news.getTitle());
		holder.tvtrends.setText(news.getSummary());
		holder.icon.setVisibility(View.GONE);
		holder.price.setText(news.getTime());

		// A new task is started on every bind, including when a recycled row is rebound.
		AsycImageTask asycImageTask = new AsycImageTask(holder.tv_img);
		asycImageTask.execute(news.getIcon_url());
		return convertView;
	}

	/**
	 * Read only in getView, so the change shows on rows bound after the call.
	 */
	public void setFootreViewEnable(boolean enable) {
		footerViewEnable = enable;
	}

	public void setOnFooterViewClickListener(View.OnClickListener l) {
		ml = l;
	}

	private int getDisplayWidth(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}

	public FooterView getFooterView() {
		return footerView;
	}

	public void setFooterViewStatus(int status) {
		footerView.setStatus(status);
	}

	private static class ViewHolder {
		ImageView tv_img;
		TextView name;
		TextView tvtrends;
		TextView icon;
		TextView price;
	}
}
