/*
 * Checks that broadcasts shaped like the push service's reach the app's receiver and have their
 * effects. An opened notification is logged and starts the bulletin screen. A custom message is
 * rebroadcast only while MainActivity is in front. Registration, notification and connection
 * events are logged. Each test fills a Bundle of extras and calls push, which sends the broadcast
 * and then lets queued work run before anything is asserted.
 */
package com.elrivan.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.elrivan.smart.activity.MainActivity;
import com.elrivan.smart.activity.settings.BulletinActivity;
import com.elrivan.smart.util.UserSession;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The push service's broadcasts, delivered through the manifest's receiver. */
public class PushTest extends AppTest {
	/**
	 * Action under which a custom message is rebroadcast; the first test of a custom message
	 * compares it with the last broadcast recorded.
	 */
	private static final String FORWARDED = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

	/** Sends a broadcast as the push service does: its action, the app's category, extras. */
	private static Application push(String action, Bundle extras) {
		Application app = RuntimeEnvironment.getApplication();
		// The category is the app's package name, and putExtras copies every extra into the
		// intent.
		app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).putExtras(extras));
		// Without this the receiver has not yet run, so no log line, started screen or rebroadcast
		// would exist yet.
		idle();
		return app;
	}

	@Test
	public void openedNotificationIsReportedAndShowsTheBulletin() {
		Bundle extras = new Bundle();
		extras.putString(JPushInterface.EXTRA_MSG_ID, "8801");
		extras.putString(JPushInterface.EXTRA_EXTRA, "{\"kind\":\"bulletin\"}");
		Application app = push(JPushInterface.ACTION_NOTIFICATION_OPENED, extras);

		assertTrue(logged("JPushInterface", "opened 8801"));
		Intent bulletin = shadowOf(app).getNextStartedActivity();
		assertEquals(BulletinActivity.class.getName(), bulletin.getComponent().getClassName());
		// The receiver starts the screen from outside an activity, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((bulletin.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("8801", bulletin.getStringExtra(JPushInterface.EXTRA_MSG_ID));
	}

	@Test
	public void customMessageIsPassedOnOnlyWhileTheShellIsInFront() {
		// setup() runs create, start and resume, so the shell is in front when the first message
		// arrives.
		UserSession.getInstance().saveLogin("13800138000", "123456");
		ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		Bundle extras = new Bundle();
		extras.putString(JPushInterface.EXTRA_MESSAGE, "今日到账");
		extras.putString(JPushInterface.EXTRA_EXTRA, "{\"amount\":\"300\"}");
		Application app = push(JPushInterface.ACTION_MESSAGE_RECEIVED, extras);

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The list also holds the pushed broadcast itself, so the rebroadcast is the most recent
		// entry.
		Intent forwarded = sent.get(sent.size() - 1);
		assertEquals(FORWARDED, forwarded.getAction());
		assertEquals("今日到账", forwarded.getStringExtra("message"));
		assertEquals("{\"amount\":\"300\"}", forwarded.getStringExtra("extras"));

		// Pausing takes the shell out of front; clearing the record leaves only what the second
		// push produces.
		shell.pause();
		shadowOf(app).clearBroadcastIntents();
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, extras);
		// Every recorded broadcast must be the pushed action itself, so nothing was forwarded.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			assertEquals(JPushInterface.ACTION_MESSAGE_RECEIVED, intent.getAction());
		}
	}

	@Test
	public void registrationNotificationAndConnectionAreLogged() {
		Bundle registration = new Bundle();
		registration.putString(JPushInterface.EXTRA_REGISTRATION_ID, "reg-0001");
		push(JPushInterface.ACTION_REGISTRATION_ID, registration);
		assertTrue(logged("JPush", "value:reg-0001"));

		Bundle notification = new Bundle();
		notification.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, notification);
		assertTrue(logged("JPush", "通知的ID: 7"));

		Bundle connection = new Bundle();
		connection.putBoolean(JPushInterface.EXTRA_CONNECTION_CHANGE, true);
		push(JPushInterface.ACTION_CONNECTION_CHANGE, connection);
		assertTrue(logged("JPush", "connected state change to true"));
	}
}
