package com.torrivia.liu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 有内容时右边显示清除图标, 点图标清空内容
 */
public class ClearEditText extends EditText {

	public interface TextChangedListener {
		void onTextChanged(CharSequence s, int start, int before, int count);
	}

	private TextChangedListener textChangedListener;
	private Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		int size = (int) (getTextSize() * 1.2f);
		clearDrawable.setBounds(0, 0, size, size);
		showClear();
	}

	public void setTextChangedListener(TextChangedListener textChangedListener) {
		this.textChangedListener = textChangedListener;
	}

	private void showClear() {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], length() > 0 ? clearDrawable : null, d[3]);
	}

	@Override
	protected void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		// EditText的构造方法里也会调到这里, 那时图标还没有创建
		if (clearDrawable != null) {
			showClear();
		}
		if (textChangedListener != null) {
			textChangedListener.onTextChanged(s, start, before, count);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
