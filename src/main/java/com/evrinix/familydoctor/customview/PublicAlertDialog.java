/*
 * Centered dialog built from a caller-supplied layout. The constructor shows either the two-button
 * row or the single confirm button, then sets the window width to default_width
 * density-independent units times the screen density. Each setter looks up a fixed view id in that
 * layout and sets its text, color or click listener, so the layout passed in must contain every id
 * the caller's chosen setters use. setWidth stores a new width and recomputes the pixel width the
 * same way.
 */
package com.evrinix.familydoctor.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evrinix.familydoctor.R;

/**
 * 自定义提示框
 */

public class PublicAlertDialog extends Dialog  {
	View.OnClickListener LeftBtnListener;
	View.OnClickListener rightBtnListener;
	View.OnClickListener confirmBtnListener;
	String message; // 显示的提示内容
	/**
	 * Width in density-independent units, turned into pixels by multiplying by the display
	 * density.
	 */
	private int default_width = 260; // 默认宽度
	boolean hasTwoButton = false; // 默认不包含两个按钮
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            目标活动
	 * @param theme
	 *            主题样式
	 */
	public PublicAlertDialog(Context context, int layout, int theme, boolean isTwoButton) {

		super(context, theme);
		// The layout must be set before any findViewById call below, or those lookups find no
		// views.
		setContentView(layout);
		
		
		// 依据isTwoButton显示与隐藏不同界面布局
		if (isTwoButton) {
			// Exactly one button arrangement is visible: the two-button container or the lone
			// confirm button, the other is GONE so it takes no space.
			this.findViewById(R.id.dialog_twobtn_layout).setVisibility(View.VISIBLE);
			this.findViewById(R.id.dialog_affirm_btn).setVisibility(View.GONE);
		} else {
			this.findViewById(R.id.dialog_affirm_btn).setVisibility(View.VISIBLE);
			this.findViewById(R.id.dialog_twobtn_layout).setVisibility(View.GONE);
		}
		
		// 加载dialog配置
		Window window = getWindow(); // 得到对话框
		
		
		WindowManager.LayoutParams params = window.getAttributes(); // 获得对话框的属性

		// Density scale factor of the context's display, 1.0 on a baseline screen.
		float w = getDensity(context);
		// Example: 260 with density 1.5 gives 390 pixels, with density 3.0 gives 780; the cast
		// truncates any fraction.
		params.width = (int) (default_width * w); // 宽度
		// The width is applied here and again whenever setWidth is called.
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
			
	}

	/**
	 * 获取手机屏幕的宽度密度
	 * 
	 * @param context
	 * @return
	 */
	private float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}
	/**
	 * 设置dialog框宽度
	 */
	public void setWidth(int Width){
		// The new value replaces the default and is converted with the current density exactly as
		// in the constructor.
		this.default_width = Width;
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (default_width * getDensity(getContext()));
		window.setAttributes(params);
	}


	public void setHeight(int height){
	}

	public void setLeftButtonListener(View.OnClickListener listener) {
		this.findViewById(R.id.dialog_leftbtn).setOnClickListener(
				listener);
	}

	public void setRightButtonListener(View.OnClickListener listener) {
		this.findViewById(R.id.dialog_rightbtn).setOnClickListener(listener);
	}

	public void setConfirmListener(View.OnClickListener listener) {
		this.findViewById(R.id.dialog_affirm_btn).setOnClickListener(listener);
	}
	
	public void setConfirmButtonText(String title){

		((Button)this.findViewById(R.id.dialog_affirm_btn)).setText(title);
	}

	public void setLeftButtonText(String title, int color) {
		((Button) this.findViewById(R.id.dialog_leftbtn)).setText(title);
		// Passing -1 keeps the button's current text color and only changes the label.
		if(color != -1){			
			((Button) this.findViewById(R.id.dialog_leftbtn)).setTextColor(color);
		}
	}

	public void setRightButtonText(String title, int color) {
		((Button) this.findViewById(R.id.dialog_rightbtn)).setText(title);
		if(color != -1)
			((Button)this.findViewById(R.id.dialog_rightbtn)).setTextColor(color);
	}

	public void setMessage(String message) {
		((TextView)this.findViewById(R.id.dialog_message_tv)).setText(message);
	}
	/**
	 * 设置dialog 标题
	 * @param title
	 */
	public void setDialogTitle(String title){
		((TextView)this.findViewById(R.id.dialog_title)).setText(title);
	}

}
