/*
 * Builds a picture menu popup that inflates popupwindow_pic, fills the screen width, wraps its
 * height and takes focus so it gets touches. The caller's listener handles the take-photo and
 * select-photo buttons, while cancel and a release above pop_layout close the popup. Calling
 * window_anim before showing applies window_anim_style to the show and hide animation.
 */
package PopupWindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.solravio.shys.R;

public class SelectPicPopupWindow extends PopupWindow implements OnClickListener{ 
	private Button btn_take_photo, btn_select_photo,btn_cancel;
	private View mMenuView;
	public SelectPicPopupWindow(Activity context,OnClickListener itemsOnClick){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_pic, null);
		btn_select_photo = (Button) mMenuView.findViewById(R.id.btn_select_photo);
        btn_select_photo.setOnClickListener(this);
        btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
        btn_take_photo.setOnClickListener(this);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        //设置按钮监听
        btn_take_photo.setOnClickListener(itemsOnClick); 
        btn_select_photo.setOnClickListener(itemsOnClick);
        //设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        //设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.FILL_PARENT);
        //设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        //设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        //设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 点击弹出布局以上的区域时关闭
        mMenuView.setOnTouchListener(new OnTouchListener() {
             
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                 
                // Touch y is relative to mMenuView, so comparing it with pop_layout's top tells
                // whether the finger lifted in the empty area above the menu; for example a top of
                // 400 and a release at y 120 dismisses.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }                 
                // Returning true consumes every touch on the root view, including down and move
                // events that never dismiss.
                return true;
            }
        });

         
    }
     
    //控件点击监听
    @Override 
    public void onClick(View v) {
        //pop关闭
    	dismiss();
    }
     
    public void window_anim(){
        //设置动画
        this.setAnimationStyle(R.style.window_anim_style);
    }
 
}
