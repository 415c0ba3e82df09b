// Stand-in for the pickaddress library's birthday dialog used by the app; written from the app's callers.
// A DatePicker and an OK button built in code.
package com.ywl5320.pickaddress;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.torrivia.liu.domain.WishReceiver;

public class ChangeBirthDialog extends Dialog {

	public interface OnBirthListener {
		/** month is 1-based; all three as plain numbers. */
		void onClick(String year, String month, String day);
	}

	private final DatePicker picker;
	private OnBirthListener listener;
	private WishReceiver wishReceiver;

	public ChangeBirthDialog(Context context) {
		super(context);
		setTitle("选择生日");
		picker = new DatePicker(context);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(v -> {
			if (listener != null) {
				listener.onClick(String.valueOf(picker.getYear()), String.valueOf(picker.getMonth() + 1),
						String.valueOf(picker.getDayOfMonth()));
			}
			dismiss();
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(picker);
		layout.addView(ok);
		setContentView(layout);
	}

	/** month is 1-based. */
	public void setDate(int year, int month, int day) {
		picker.updateDate(year, month - 1, day);
	}

	public void setBirthdayListener(OnBirthListener listener) {
		this.listener = listener;
	}

	public void setWishReceiver(WishReceiver wishReceiver) {
		this.wishReceiver = wishReceiver;
	}

	public WishReceiver getWishReceiver() {
		return wishReceiver;
	}
}
