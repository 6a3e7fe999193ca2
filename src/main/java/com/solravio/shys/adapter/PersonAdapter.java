/*
 * Binds PersonModel entries to rows of the given layout through a view holder. Each row shows the
 * name, shows or hides the question mark, and starts an asynchronous load of the avatar. Count and
 * items come straight from the list given, so edits to that list appear once the adapter is
 * notified.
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
import com.solravio.shys.domain.PersonModel;
import com.solravio.shys.util.AsycImageTask;

import java.util.List;

/**
 * Students of a live room in the item layout given (item_person: avator, name, problem). The
 * problem mark shows while the student has a question pending (problem 1).
 */
public class PersonAdapter extends BaseAdapter {
	private List<PersonModel> list;
	private LayoutInflater inflater;
	private int item;

	public PersonAdapter(int item, Context context, List<PersonModel> list) {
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
			convertView = inflater.inflate(item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avator);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			// Kept as a plain View because only its visibility is changed, so the layout may use
			// any view type there.
			holder.problem = convertView.findViewById(R.id.problem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PersonModel person = list.get(position);

		holder.name.setText(person.getName());
		// Set in both directions on every bind, since a recycled row still carries the previous
		// student's state.
		holder.problem.setVisibility(person.getProblem() == 1 ? View.VISIBLE : View.GONE);
		// A new image task per bind; the image view may first show the picture left by the row's
		// earlier use.
		AsycImageTask asycImageTask = new AsycImageTask(holder.avatar);
		asycImageTask.execute(person.getAvator_image());
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
		View problem;
	}
}
