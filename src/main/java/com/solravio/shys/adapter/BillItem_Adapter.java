/*
 * Binds a list of Bill_Model records to rows of the item_bill layout for a list widget. getView
 * inflates a row only when no recycled view is given and caches its child views in a ViewHolder
 * stored as the row's tag. Every call then refills the holder's date, time, amount and message
 * from the record at that position. The image view is hidden for non-negative amounts and shown
 * for negative ones.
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
import com.solravio.shys.domain.Bill_Model;

import java.util.List;

public class BillItem_Adapter extends BaseAdapter{
	private Context context;
	/**
	 * Held by reference, so changes made by the caller show after the owning list view is told the
	 * data changed.
	 */
	private List<Bill_Model> list;
	private LayoutInflater inflater;
	public BillItem_Adapter(int item, Context context, List<Bill_Model> list) {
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
			convertView = inflater.inflate(R.layout.item_bill, null);
			holder = new ViewHolder();
			holder.tabbillImg = (ImageView) convertView.findViewById(R.id.tabbillImg);
			holder.opDate = (TextView) convertView.findViewById(R.id.txtbillDate);
			holder.opTime = (TextView) convertView.findViewById(R.id.txtbillTime);
			holder.opMny = (TextView) convertView.findViewById(R.id.txtbillMny);
			holder.opMsg= (TextView) convertView.findViewById(R.id.txtbillMsg);
			// The tag lets a recycled row skip the findViewById lookups on later calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bill_Model item = list.get(position);

		holder.opDate.setText(item.getDateOf());
		holder.opTime.setText(item.getTime());
		holder.opMny.setText(item.getMny());
		holder.opMsg.setText(item.getMsg());
		// The amount text must parse as a double. For example, "-12.5" shows the image and "0"
		// hides it. Both branches set visibility, so a recycled row never keeps the state of its
		// previous record.
		if (Double.parseDouble(item.getMny())>=0){
			holder.tabbillImg.setVisibility(View.GONE);
		}else if (Double.parseDouble(item.getMny())<0){
			holder.tabbillImg.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private static class ViewHolder {
		ImageView tabbillImg;
		TextView opDate;
		TextView opTime;
		TextView opMny;
		TextView opMsg;
	}

	
}
