/*
 * Binds BackCardModel entries to bank card rows through a view holder. Type, number and name are
 * shown exactly as stored, with no formatting, and an item's id is its position.
 */
package com.solravio.shys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solravio.shys.R;
import com.solravio.shys.domain.BackCardModel;

import java.util.List;

/**
 * Bank card rows in the item layout given (item_backcard: card_type, card_num, card_name).
 */
public class VipAdapter extends BaseAdapter {
	private List<BackCardModel> list;
	private LayoutInflater inflater;
	private int item;

	public VipAdapter(int item, Context context, List<BackCardModel> list) {
		this.item = item;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
			// Inflated against the parent without attaching, so the list adds the row itself and
			// the layout's params are still honored.
			convertView = inflater.inflate(item, parent, false);
			holder = new ViewHolder();
			holder.type = (TextView) convertView.findViewById(R.id.card_type);
			holder.num = (TextView) convertView.findViewById(R.id.card_num);
			holder.name = (TextView) convertView.findViewById(R.id.card_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BackCardModel card = list.get(position);

		// All three fields are set on every bind, so a recycled row never keeps the previous
		// card's text.
		holder.type.setText(card.getType());
		holder.num.setText(card.getNum());
		holder.name.setText(card.getName());
		return convertView;
	}

	private static class ViewHolder {
		TextView type;
		TextView num;
		TextView name;
	}
}
