/*
 * Binds a list of Map records with string fields SYSDAT, CRDNO, TXNAMT, TXNSTS, TXNCD and LOGNO to
 * rows inflated from the item_daybook layout. Layout and view ids are looked up by name through
 * ResourceUtil. getView reformats the timestamp, masks the card number, splits the amount into
 * whole and cent parts, and maps code plus status to a label. Each row's detail button carries its
 * LOGNO as the view tag, which LogNoClickListener reads to open the ticket screen.
 */
package com.elrivan.smart.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elrivan.smart.util.ResourceUtil;
import com.itron.android.ftf.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DaybookAdapter extends BaseAdapter {

	/**
	 * activity
	 */
    Activity activity;

	/**
	 * 日结列表
	 */
	private List items;

	/**
	 * 构造方法
	 */
	public DaybookAdapter(Activity activity, List items) {
		this.activity = activity;
		this.items = items;
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {

		// 画面的控件重复使用对策
		if (convertView == null) {
			// Only a new row is inflated; the findViewById lookups below still run on every call,
			// recycled rows included.
			convertView = activity.getLayoutInflater().inflate(
					ResourceUtil.getResourceId(activity, "layout",
							"item_daybook"), null);

		}

		TextView dateView = (TextView) convertView
				.findViewById(ResourceUtil.getResourceId(activity, "id",
						"date"));
		TextView cardnoView = (TextView) convertView
				.findViewById(ResourceUtil.getResourceId(activity, "id",
						"cardno"));

		TextView cashView = (TextView) convertView
				.findViewById(ResourceUtil.getResourceId(activity, "id",
						"cash"));

		TextView centView = (TextView) convertView
				.findViewById(ResourceUtil.getResourceId(activity, "id",
						"cent"));
        TextView TXNSTSTxt = (TextView) convertView.findViewById(ResourceUtil
                .getResourceId(activity, "id", "TXNSTS"));
        
        Button reprintBtn = (Button) convertView.findViewById(ResourceUtil
                .getResourceId(activity.getApplication(), "id", "deal_detail"));

		// 日期时间
		String date = (String) ((Map) items.get(position))
				.get("SYSDAT");
		Date d = null;
		// Digits in yyyyMMddHHmmss form are parsed and re-rendered as yyyy-MM-dd HH:mm:ss. If
		// parsing fails, d stays null, format throws, that error is caught, and the date shows as
		// an empty string.
		if (date != null && !date.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			try {
				d = sdf.parse(date);
			} catch (ParseException ex) {
				Log.e("DaybookAdapter1", ex.getMessage() + "");
			}
			// 显示为年月日时分秒
			String strdate = "";
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			try {
				strdate = sdf.format(d);
			} catch (Exception ex) {
				Log.e("DaybookAdapter2", ex.getMessage() + "");
			}
			dateView.setText(strdate);
		}

		// 卡号
		String cardno = (String) ((Map) items.get(position))
				.get("CRDNO");
		if (cardno != null && !cardno.equals("")) {
			char[] arrChar = cardno.toCharArray();            
            // Keeps the first four and last four characters and replaces the rest with stars. A
            // 16-character number therefore shows 4 + 8 stars + 4, while one of 8 or fewer
            // characters is shown unchanged.
            for (int i =4; i < cardno.length()-4;i++) {
                arrChar[i] = '*';
            }
            cardno = String.valueOf(arrChar, 0,arrChar.length);
            cardnoView.setText(cardno);
		}

		String cash = (String) ((Map) items.get(position))
				.get("TXNAMT");
		if (cash != null && !cash.equals("")) {
			// The formatted string loses its last character and any "RMB", then is trimmed. It
			// must contain a dot: the part before the first dot plus a trailing dot goes to
			// cashView, and the part after it goes to centView.
			cash = Util.FormatMoney(cash);
			cash = cash.substring(0, cash.length() - 1)
					.replace("RMB", "").trim();
			cashView.setText(cash.split("\\.")[0] + ".");
			centView.setText(cash.split("\\.")[1]);
		}
		
		 String txnsts =(String) ((Map) items.get(position)).get("TXNSTS");
         String txncode =(String) ((Map) items.get(position)).get("TXNCD");
         ((Map) items.get(position)).get("GETFLAG");
         
         // Only a code and status pair listed in this chain gets a label: success or failure for
         // the first two codes, and only success for the third. Every other combination clears the
         // label.
         if("0200000000".equals(txncode) && "S".equals(txnsts)){
             TXNSTSTxt.setText("交易成功");
         }else if("0200000000".equals(txncode) && !"S".equals(txnsts)){
             TXNSTSTxt.setText("交易失败");
         }else if("0200020010".equals(txncode) && "S".equals(txnsts)){
             TXNSTSTxt.setText("消费成功");
         }else if("0200020010".equals(txncode) && !"S".equals(txnsts)){
             TXNSTSTxt.setText("消费失败");
         }else if("0200200000".equals(txncode) && "S".equals(txnsts)){
             TXNSTSTxt.setText("撤销成功");
         }else{
             TXNSTSTxt.setText("");
         }
         
         //查看明细按钮
         reprintBtn.setTag(((Map) items.get(position)).get("LOGNO"));
         reprintBtn.setVisibility(View.VISIBLE);
         reprintBtn.setOnClickListener(new LogNoClickListener(this));
		return convertView;
	}
}
