/*
 * A full-width PopupWindow whose only content is one text entry. The constructor picks the flag
 * from the host activity's class, and the same flag selects the entry's label. Clicking the entry
 * closes the popup and then starts HistoryActivity with that flag. Every dismissal, whether by
 * that click or by a touch outside, sets the arrow button's background back to the icon_down
 * drawable.
 */
package com.elrivan.smart.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrivan.smart.activity.HistoryActivity;
import com.elrivan.smart.activity.MyAccountActivity;
import com.elrivan.smart.activity.PhoneRechargeAcitivity;
import com.elrivan.smart.activity.RepayCreditCardActivity;

/**
 * The menu under a screen's title bar. Its one entry opens the history of that screen's records:
 * withdrawals (flag 1), repayments (2), top-ups (3) or transfers (4). On dismissal the title's
 * arrow points down again.
 */
public final class DropDownPopup extends PopupWindow implements View.OnClickListener,
		PopupWindow.OnDismissListener {
	private final Activity host;
	private final Button arrow;
	private final int flag;

	public DropDownPopup(Activity host, Button arrow) {
		super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.host = host;
		this.arrow = arrow;
		// Any host that is none of the three checked classes gets flag 4.
		if (host instanceof MyAccountActivity) {
			flag = 1;
		} else if (host instanceof RepayCreditCardActivity) {
			flag = 2;
		} else if (host instanceof PhoneRechargeAcitivity) {
			flag = 3;
		} else {
			flag = 4;
		}
		TextView entry = new TextView(host);
		// The flag is always 1 to 4, so flag - 1 indexes the four labels; for example,
		// RepayCreditCardActivity gives flag 2 and the second label.
		entry.setText(new String[] {"提现记录", "还款记录", "充值记录", "转账记录"}[flag - 1]);
		entry.setTextSize(18);
		entry.setTextColor(Color.BLACK);
		entry.setPadding(40, 30, 40, 30);
		entry.setOnClickListener(this);
		setContentView(entry);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Together with the background drawable, this lets a tap outside the popup close it, which
		// also runs onDismiss.
		setOutsideTouchable(true);
		setFocusable(true);
		setOnDismissListener(this);
	}

	@Override
	public void onClick(View view) {
		// Dismissing first fires onDismiss, so the arrow is reset before the history screen opens.
		dismiss();
		Intent intent = new Intent(host, HistoryActivity.class);
		intent.putExtra("flag", flag);
		host.startActivity(intent);
	}

	@Override
	public void onDismiss() {
		arrow.setBackgroundResource(ResourceUtil.getResourceId(host, "drawable", "icon_down"));
	}
}
