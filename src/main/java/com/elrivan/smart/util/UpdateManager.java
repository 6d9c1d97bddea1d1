package com.elrivan.smart.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.elrivan.smart.activity.name.WelcomeActivity;

/**
 * Holds the answer of the version check (CheckVersionTask fills it) and acts on it: a newer
 * version (STATE "1") is offered in a dialog whose accept hands DOWNLOADURL to the system. From
 * the splash screen, no newer version or a declined one goes on to the first screen.
 */
public final class UpdateManager implements DialogInterface.OnClickListener {
	public static String versionName;
	public static String downloadUrl;
	public static String versionDetail;
	public String state;

	private final Activity activity;
	private final String from;

	public UpdateManager(Activity activity, String from) {
		this.activity = activity;
		this.from = from;
	}

	/** The installed version code. */
	public String getCurrentVersion() {
		try {
			return String.valueOf(activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	public void handleVersionInfo() {
		if ("1".equals(state)) {
			new AlertDialog.Builder(activity).setTitle("发现新版本 " + versionName)
					.setMessage(versionDetail).setCancelable(false)
					.setPositiveButton("立即更新", this).setNegativeButton("以后再说", this).show();
		} else if ("welcomeActivity".equals(from)) {
			((WelcomeActivity) activity).openFirstScreen();
		} else {
			Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
		} else if ("welcomeActivity".equals(from)) {
			((WelcomeActivity) activity).openFirstScreen();
		}
	}
}
