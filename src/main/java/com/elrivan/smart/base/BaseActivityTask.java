/*
 * Base for AsyncTasks tied to an Activity: it keeps the activity, also as a Context, for
 * subclasses to use in their UI callbacks, and offers a shared mapping from server response codes
 * to user-facing messages.
 */
package com.elrivan.smart.base;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

/**
 * 与Activity活动关联在一起的Task
 * 
 */
public abstract class BaseActivityTask extends AsyncTask {

	/**
	 * Both fields point at the same activity object.
	 */
	public BaseActivityTask(Activity activity) {
		super();
		this.activity = activity;
		this.context = activity;
	}

	protected Activity activity;
	protected Context context;

	/**
	 * Returns the given message unchanged unless it is null or empty; only then is the code looked
	 * up. Known six-digit codes map to fixed texts, while a null or unknown code gives the generic
	 * failure text. For example, code 200002 with a null message gives the verification-code
	 * error, but code 200002 with message abc returns abc.
	 */
	protected static String resolveErrorMessage(String errorCode,
			String errorMessage) {
		if (errorMessage == null || errorMessage.equals("")) {
			if (errorCode == null) {
				errorMessage = "本次操作失败";
			} else if (errorCode.equals("000001")) {
				errorMessage = "请求xml报文解析错误";
			} else if (errorCode.equals("100001")) {
				errorMessage = "请求xml报文mac验证错误";
			} else if (errorCode.equals("200001")) {
				errorMessage = "请求xml报文参数缺失";
			} else if (errorCode.equals("300001")) {
				errorMessage = "请求xml报文mac验证过程出错";
			} else if (errorCode.equals("000002")) {
				errorMessage = "用户登录用户名不存在";
			} else if (errorCode.equals("100002")) {
				errorMessage = "用户密码错误";
			} else if (errorCode.equals("200002")) {
				errorMessage = "验证码错误";
			} else if (errorCode.equals("000003")) {
				errorMessage = "无效终端";
			} else if (errorCode.equals("100003")) {
				errorMessage = "地域超出容许范围";
			} else if (errorCode.equals("200003")) {
				errorMessage = "交易不存在(针对撤销交易)";
			} else if (errorCode.equals("000004")) {
				errorMessage = "请核对卡信息后重新输入";
			} else if (errorCode.equals("100004")) {
				errorMessage = "过期的卡";
			} else if (errorCode.equals("200004")) {
				errorMessage = "有作弊嫌疑的卡";
			} else if (errorCode.equals("300004")) {
				errorMessage = "受限制的卡，改商户没有开通改功能";
			} else if (errorCode.equals("400004")) {
				errorMessage = "挂失卡";
			} else if (errorCode.equals("500004")) {
				errorMessage = "已销户";
			} else if (errorCode.equals("080000")) {
				errorMessage = "查询原交易流水失败";
			} else if (errorCode.equals("002000")) {
				errorMessage = "修改支付密码失败";
			} else {
				errorMessage = "本次操作失败";
			}
		}
		return errorMessage;
	}

}
