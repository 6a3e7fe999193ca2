package com.solravio.shys;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Paging footer of a list: status 1 offers "加载更多", status 2 shows "正在加载..." with a spinner
 * and ignores taps. The view's own id is foot_view_layout and its button is footview_button; a
 * click listener set on the footer also gets the button's clicks.
 */
public class FooterView extends LinearLayout {
	private int status = 1;
	private Button button;
	private ProgressBar progress;

	public FooterView(Context context) {
		super(context);
		setId(R.id.foot_view_layout);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		LayoutInflater.from(context).inflate(R.layout.footer_view, this, true);
		button = (Button) findViewById(R.id.footview_button);
		progress = (ProgressBar) findViewById(R.id.footview_progress);
		setStatus(1);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
		button.setOnClickListener(l);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
		boolean loading = status == 2;
		button.setText(loading ? "正在加载..." : "加载更多");
		button.setEnabled(!loading);
		setEnabled(!loading);
		progress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}
}
