/*
 * Binds history records to rows of five label/value pairs, with labels and fields chosen by
 * historyType. Type 1 shows withdrawals (time, mode, amount, fee) and hides pair 4. Types 2, 3 and
 * 4 show repayments, top-ups and transfers (time, card or phone number, amount, status) and hide
 * pair 5. Withdrawal rows read CREATEDATETIME, FEEAMT and PAYAMT from each Map; the other types
 * read SYSDAT, CRDNO, ACTUALAMT and TXNSTS.
 */
package com.elrivan.smart.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivan.smart.util.ResourceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 历史记录的adapter
 * 
 */
public final class HistoryAdapter extends BaseAdapter {

	/**
	 * activity
	 */
	private Activity activity = null;

	/**
	 * 日结列表
	 */
	private List items = null;

	/**
	 * 历史记录的查询类型
	 */
	private int historyType;

	/**
	 * 构造方法
	 */
	public HistoryAdapter(Activity activity, List items, int historyType) {
		this.activity = activity;
		this.items = items;
		this.historyType = historyType;
	}

	public final int getCount() {
		return this.items.size();
	}

	public final Object getItem(int position) {
		return this.items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {

		// The holder is never stored on the view, so it only groups lookups within this call; all
		// ten findViewById lookups are repeated on every bind.
		HistoryViewHolder viewHolder = new HistoryViewHolder();
		// 画面的控件重复使用对策
		if (convertView == null) {
			convertView = this.activity.getLayoutInflater().inflate(
					ResourceUtil.getResourceId(activity, "layout", "item_history"),
					null);
		}
		viewHolder.nameView1 = (TextView) convertView
				.findViewById(ResourceUtil.getResourceId(activity, "id", "name1Txt"));

		viewHolder.nameView2 = (TextView) convertView
				.findViewById(ResourceUtil.getResourceId(activity, "id", "name2Txt"));

		viewHolder.nameView3 = (TextView) convertView
				.findViewById(ResourceUtil.getResourceId(activity, "id", "name3Txt"));

		viewHolder.nameView4 = (TextView) convertView
				.findViewById(ResourceUtil.getResourceId(activity, "id", "name4Txt"));
		viewHolder.nameView5 = (TextView) convertView
				.findViewById(ResourceUtil.getResourceId(activity, "id", "name5Txt"));

		viewHolder.valueView1 = (TextView) convertView
				.findViewById(ResourceUtil.getResourceId(activity, "id", "value1Txt"));

		viewHolder.valueView2 = (TextView) convertView
				.findViewById(ResourceUtil.getResourceId(activity, "id", "value2Txt"));

		viewHolder.valueView3 = (TextView) convertView
				.findViewById(ResourceUtil.getResourceId(activity, "id", "value3Txt"));

		viewHolder.valueView4 = (TextView) convertView
				.findViewById(ResourceUtil.getResourceId(activity, "id", "value4Txt"));
		
		viewHolder.valueView5 = (TextView) convertView
				.findViewById(ResourceUtil.getResourceId(activity, "id", "value5Txt"));

		if (this.historyType == 1) {// 提现记录
			viewHolder.valueView4.setVisibility(View.GONE);
			viewHolder.nameView4.setVisibility(View.GONE);
			// 提现时间
			String date = ((String) ((Map) this.items.get(position)).get(
			"CREATEDATETIME")).toString();
			
			// Digits in yyyyMMddHHmmss form are re-rendered as yyyy-MM-dd HH:mm:ss. If parsing
			// fails, d stays null, the format error is caught, and the time shows as an empty
			// string.
			Date d = null;
			if (date != null && !date.equals("")) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				try {
					d = sdf.parse(date);
				} catch (ParseException ex) {
					Log.e("HistoryAdapter1", ex.getMessage() + "");
				}
				// 显示为年月日时分秒
				String strdate = "";
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
				try {
					strdate = sdf.format(d);
				} catch (Exception ex) {
					Log.e("HistoryAdapter2", ex.getMessage() + "");
				}
				viewHolder.valueView1.setText(strdate + "");
			}
			
			String feeAmt ="";
			String payAmt ="";
			
			
			// A missing or empty FEEAMT or PAYAMT is treated as "0".
			if(((Map) this.items.get(position)).get("FEEAMT") ==null || ((String)((Map) this.items.get(position)).get("FEEAMT")).equals("")){
				feeAmt="0";
			}else{
				feeAmt = ((String)((Map) this.items.get(position)).get("FEEAMT")).toString();
			}
			
			if(((Map) this.items.get(position)).get("PAYAMT") ==null || ((String)((Map) this.items.get(position)).get("PAYAMT")).equals("")){
				payAmt="0";
			}else{
				payAmt = ((String)((Map) this.items.get(position)).get("PAYAMT")).toString();
			}		
		
			
			viewHolder.nameView1.setText("提现时间");
			viewHolder.nameView2.setText("提现方式");

			viewHolder.nameView3.setText("提现金额");
			viewHolder.nameView5.setText(" 手续费");
			
			
			// The fee text alone decides the mode. Exactly "0" means a normal withdrawal with no
			// fee. Any other text, even "0.00", means a fast withdrawal; for example, FEEAMT "2"
			// shows 快速提现 and ￥2元.
			if(feeAmt.equals("0")){
				viewHolder.valueView2.setText("普通提现");
				viewHolder.valueView5.setText("无手续费");
				
			}else{
				viewHolder.valueView2.setText("快速提现");
				viewHolder.valueView5.setText("￥"+feeAmt+"元");
			}
		
			viewHolder.valueView3.setText("￥" + payAmt + "元");
		
		}else{

		viewHolder.valueView5.setVisibility(View.GONE);
		viewHolder.nameView5.setVisibility(View.GONE);

		// 日期时间
		String date = ((String) ((Map) this.items.get(position)).get(
				"SYSDAT")).toString();

		// Same timestamp conversion as the withdrawal branch, but format is called without a
		// surrounding try.
		if (date != null && !date.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date d = null;
			try {
				d = sdf.parse(date);
			} catch (ParseException ex) {
				Log.e("HistoryActivity", ex.getMessage());
			}
			// 显示为年月日时分秒
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			String strdate = sdf.format(d);
			viewHolder.valueView1.setText(strdate);
		}

		// Defaults used when a field is missing or empty: card number "", amount "0", status "Q".
		// Only "S" counts as success below, so "Q" shows as failure.
		String crdNo ="";
		String actualAmount ="";
		String stats ="Q";
		
		// 卡号2、手机号3、卡号4
		if(((Map) this.items.get(position)).get("CRDNO") ==null || ((String)((Map) this.items.get(position)).get("CRDNO")).equals("")){
			crdNo="";
		}else{
			crdNo = ((String)((Map) this.items.get(position)).get("CRDNO")).toString();
		}
		
		// 金额
		if(((Map) this.items.get(position)).get("ACTUALAMT") ==null || ((String)((Map) this.items.get(position)).get("ACTUALAMT")).equals("")){
			actualAmount="0";
		}else{
			actualAmount = ((String)((Map) this.items.get(position)).get("ACTUALAMT")).toString();
		}
		
		 if(((Map) this.items.get(position)).get("TXNSTS") ==null || ((String)((Map) this.items.get(position)).get("TXNSTS")).equals("")){
			 stats ="Q";
		 }else{
			 stats = ((String)((Map) this.items.get(position)).get("TXNSTS")).toString();
		 }
		
		
		// The same CRDNO field is shown as a card number or a phone number, depending on the type.
		viewHolder.valueView2.setText(crdNo + "");

		viewHolder.valueView3.setText("￥" + actualAmount + "元");

		// Types 2, 3 and 4 set the labels and the status text. For any other type besides 1, the
		// values are filled but the label texts stay as inflated and pair 4's value is left unset.
		if (this.historyType == 2) {// 还款记录
			viewHolder.nameView1.setText("还款时间");
			viewHolder.nameView2.setText("信用卡卡号");

			viewHolder.nameView3.setText("还款金额");
			viewHolder.nameView4.setText("还款状态");
			if (stats.equals("S")){
				viewHolder.valueView4.setText("还款成功");
			} else {
				viewHolder.valueView4.setText("还款失败");
			}
		} else if (this.historyType == 3) {// 充值记录
			viewHolder.nameView1.setText("充值时间");
			viewHolder.nameView2.setText("手机号");

			viewHolder.nameView3.setText("充值金额");
			viewHolder.nameView4.setText("充值状态");
			if (stats.equals("S")){ 
				viewHolder.valueView4.setText("充值成功");
			} else {
				viewHolder.valueView4.setText("充值失败");
			}
		} else if (this.historyType == 4) {// 转账记录
			viewHolder.nameView1.setText("转账时间");
			viewHolder.nameView2.setText("收款卡卡号");

			viewHolder.nameView3.setText("转账金额");
			viewHolder.nameView4.setText("转账状态");
			if (stats.equals("S")){
				viewHolder.valueView4.setText("转账成功");
			} else {
				viewHolder.valueView4.setText("转账失败");
			}
		}

		}
		return convertView;
	}

}
