/*
 * Builds its content in code: a centered vertical layout holding an image set from animResId, with
 * the message below it. onStart and onStop start and stop the image only when it is an
 * AnimationDrawable.
 */
package com.solravio.shys.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Waiting dialog: the frame animation given (an animation-list) above a message. It runs while
 * the dialog shows; back cancels it.
 */
public class CustomProgressDialog extends Dialog {
	private ImageView mImage;

	public CustomProgressDialog(Context context, String msg, int animResId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels. At density 2.0 this is 32 px around the layout, and 16 px above the
		// text.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		mImage = new ImageView(context);
		mImage.setImageResource(animResId);
		layout.addView(mImage);
		TextView text = new TextView(context);
		text.setText(msg);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, pad / 2, 0, 0);
		layout.addView(text);
		setContentView(layout);
		// Touches outside do not dismiss it; back still cancels, since the dialog stays cancelable
		// by default.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Drawable d = mImage.getDrawable();
		// If animResId is not an animation-list, the image stays still and nothing is started.
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).start();
		}
	}

	@Override
	protected void onStop() {
		Drawable d = mImage.getDrawable();
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).stop();
		}
		// The animation is stopped before the dialog finishes stopping.
		super.onStop();
	}
}
