package com.elrivan.smart.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Keeps the system keyboard away from a field that takes its input from the app's own keypad.
 */
public final class SoftKeyboardHelper {
	private final Activity activity;
	private final Context context;
	private final EditText editText;

	public SoftKeyboardHelper(Activity activity, Context context, EditText editText) {
		this.activity = activity;
		this.context = context;
		this.editText = editText;
	}

	public void hide() {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager manager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
