/*
 * Adds a clear icon to a text field, placed in the right compound-drawable slot. The icon shows
 * only while the field has focus and holds text, and lifting a finger over its horizontal span
 * empties the field. onTextChanged and onFocusChanged both recompute visibility through
 * setClearIconVisible, and onTouchEvent reads that same slot back, so a non-null right drawable is
 * what marks the icon as shown.
 */
package com.baidu.game.publish.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * 在原有EditText功能基础上给予右侧删除按钮
 * 
 */
@SuppressLint("AppCompatCustomView")
public class BdpLoginEditText extends EditText {
	/**
	 * 删除按钮的引用
	 */
	private Drawable clearIcon;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public BdpLoginEditText(Context context) {
		super(context);
		init();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public BdpLoginEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public BdpLoginEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Loaded once per instance and reused every time the icon is shown.
		clearIcon = getResources().getDrawable(
				ResourceUtils.getDrawableId(getContext(), "bdp_ic_close"));
	}

	/**
	 * 设置清除图标显示与隐藏，调用setCompoundDrawablesWithIntrinsicBounds为EditText绘制上去
	 *
	 */
	private void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearIcon : null;
		// Slots 0, 1 and 3 are passed back unchanged so the left, top and bottom drawables
		// survive. This call also sets the icon's bounds to its intrinsic size, which onTouchEvent
		// relies on for the icon's width.
		setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	/**
	 * 当输入框里面内容发生变化的时候回调的方法
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore,
								 int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		 boolean isVisible = this.hasFocus() && text.length() > 0;
		 setClearIconVisible(isVisible);
	}
	/**
	 * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
	 */
	 @Override
	 protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
		//焦点发生改变时才进行操作
		super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
		boolean isVisible = hasFocus && length() > 0;
		setClearIconVisible(isVisible);
	}
	 
	/**
	 * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
	 * 当我们按下的位置在  EditText的宽度 -图标到控件右边的间距 -图标的宽度  和
	 *EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，竖直方向没有考虑
	 */	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 if (event.getAction() == MotionEvent.ACTION_UP) {
			 Drawable focusDrawable = getCompoundDrawables()[2];
			 // Example: a width of 600, right padding of 20 and a 48-px icon give a hit band of x
			 // from 532 to 580. Clearing the text then fires onTextChanged, which hides the icon.
			 if (focusDrawable != null && event.getX() <= (getWidth() - getPaddingRight()) && event.getX() >= (getWidth() - getPaddingRight() - focusDrawable.getBounds().width())) {
				 //设置输入框里面的内容为空
				 setText("");
			 }
		 }
		// The event always goes on to the superclass, so cursor placement and focus still happen
		// after a clear.
		return super.onTouchEvent(event);
	}
}
