/*
 * Walks the account screens against the back end AppTest starts: log-in, registration, forgotten
 * and changed password, and log-out. Each test types into views by id, clicks, then checks the
 * toast, the next started intent or the users and codes the back end keeps. follow opens the
 * activity a screen started, and returnResult hands a finished child's result back, so the call
 * order in a test follows the app's own navigation.
 */
package com.elrivan.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.CheckBox;

import com.elrivan.smart.activity.MainActivity;
import com.elrivan.smart.activity.name.ChangePwdActivity;
import com.elrivan.smart.activity.name.ForgetPwdActivity;
import com.elrivan.smart.activity.name.LoginActivity;
import com.elrivan.smart.activity.name.RegisterActivity;
import com.elrivan.smart.activity.name.SetNewPasswordActivity;
import com.elrivan.smart.activity.settings.FaqActivity;
import com.elrivan.smart.activity.settings.ManageActivity;
import com.elrivan.smart.activity.settings.MoreSettingActivity;
import com.elrivan.smart.activity.settings.PopupWindowActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.UserSession;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Log-in, registration, the forgotten and the changed password, and log-out. */
public class AccountTest extends AppTest {
	/**
	 * Already registered with password 123456, as the log-in tests assume.
	 */
	private static final String SHOP = "13800138000";
	/**
	 * Has no account; registration creates one.
	 */
	private static final String NEW_PHONE = "13700137000";

	/**
	 * Opens a fresh log-in screen each call and returns it, so a test can inspect the activity it
	 * started.
	 */
	private static LoginActivity logIn(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, "phoneno", phone);
		type(login, "password", password);
		click(login, "loginBtn");
		return login;
	}

	@Test
	public void logInOpensTheMainScreenWithTheReaderType() throws Exception {
		LoginActivity login = logIn(SHOP, "123456");
		assertTrue(follow(login) instanceof MainActivity);
		assertEquals(SHOP, UserSession.getInstance().getPhoneNumber());
		// Log-in stores the reader type in AppState and in the aishua preferences, and creates the
		// local database.
		assertEquals("BBposEmv", AppState.posType);
		assertEquals("BBposEmv", login.getSharedPreferences("aishua", 0).getString("posType", null));
		assertEquals("0", AppState.realNameStatus);
		assertEquals("88000001", AppState.termNo);
		assertTrue(new File(login.getFilesDir(), "aishua.db").exists());
	}

	@Test
	public void logInRefusesWrongPasswordUnknownPhoneAndNoNetwork() {
		LoginActivity login = logIn(SHOP, "999999");
		assertEquals("用户密码错误", toast());
		assertNull(shadowOf(login).getNextStartedActivity());

		logIn("13600136000", "123456");
		assertEquals("用户登录用户名不存在", toast());

		logIn("12345", "123456");
		assertEquals("请输入正确的手机号", toast());

		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network a dialog appears, and its positive button opens wireless
		// settings.
		shadowOf(network).setActiveNetworkInfo(null);
		login = logIn(SHOP, "123456");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
	}

	/**
	 * Requests a code and reads it back from the back end under 100001; when none was issued, as
	 * for a taken phone, it types 000000 so the form still fills. Nothing is submitted, and the
	 * agreement box is left ticked.
	 */
	private RegisterActivity fillRegistration(String phone, String password, String confirm) {
		RegisterActivity register = start(RegisterActivity.class);
		type(register, "phoneNumber", phone);
		click(register, "getVerCode");
		String code = backend.accounts.code(phone, "100001");
		type(register, "verCode", code == null ? "000000" : code);
		type(register, "password", password);
		type(register, "confirmPwd", confirm);
		this.<CheckBox>view(register, "agreeCheckeBox").setChecked(true);
		return register;
	}

	@Test
	public void registrationCreatesAnAccountThatLogsIn() {
		RegisterActivity register = fillRegistration(NEW_PHONE, "abc123", "abc123");
		// This toast comes from the code request, since nothing has been submitted yet.
		assertEquals("验证码已发送，请查看信息", toast());
		click(register, "submitBtn");
		assertEquals("恭喜您，注册成功!", toast());
		assertTrue(register.isFinishing());

		LoginActivity login = logIn(NEW_PHONE, "abc123");
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// A new account has no reader, so posType is None.
		assertEquals("None", AppState.posType);
	}

	@Test
	public void registrationRefusesTakenPhoneAndWrongCode() {
		fillRegistration(SHOP, "abc123", "abc123");
		assertEquals("该手机号已注册", toast());
		// A taken phone is given no code at all.
		assertNull(backend.accounts.code(SHOP, "100001"));

		RegisterActivity register = fillRegistration(NEW_PHONE, "abc123", "abc123");
		String code = backend.accounts.code(NEW_PHONE, "100001");
		// Picks a code that surely differs from the one issued.
		type(register, "verCode", code.equals("111111") ? "222222" : "111111");
		click(register, "submitBtn");
		assertEquals("验证码错误", toast());
		assertFalse(register.isFinishing());
		assertNull(backend.users.get(NEW_PHONE));
	}

	@Test
	public void registrationScreenChecksItsFields() {
		// Each step corrects one field so the next check decides the toast: five characters, then
		// a special character, then a mismatched confirmation.
		RegisterActivity register = fillRegistration(NEW_PHONE, "abc12", "abc12");
		click(register, "submitBtn");
		assertEquals("密码长度只能为6~10位", toast());
		type(register, "password", "abc12!");
		type(register, "confirmPwd", "abc12!");
		click(register, "submitBtn");
		assertEquals("密码不能含有特殊字符", toast());
		type(register, "confirmPwd", "abc124");
		type(register, "password", "abc123");
		click(register, "submitBtn");
		assertEquals("两次密码输入不相同", toast());
		// With the agreement unticked, submitting creates no user.
		this.<CheckBox>view(register, "agreeCheckeBox").setChecked(false);
		type(register, "confirmPwd", "abc123");
		click(register, "submitBtn");
		assertNull(backend.users.get(NEW_PHONE));

		click(register, "agreement");
		assertEquals(PopupWindowActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		click(register, "problemBtn");
		Intent help = shadowOf(register).getNextStartedActivity();
		assertEquals(FaqActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("300133", help.getExtras().getString("Trancode"));
	}

	@Test
	public void forgottenPasswordIsReplacedAfterTheCode() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, "helpBtn");
		Activity forget = follow(login);
		assertTrue(forget instanceof ForgetPwdActivity);
		type(forget, "phone", SHOP);
		click(forget, "getVercodeBtn");
		// Codes are looked up by phone and the value passed: 100001 for registration, 100002 here.
		type(forget, "code", backend.accounts.code(SHOP, "100002"));
		click(forget, "nextBtn");

		Activity setNew = follow(forget);
		assertTrue(setNew instanceof SetNewPasswordActivity);
		type(setNew, "Password", "newpw1");
		type(setNew, "confirmPassword", "newpw1");
		click(setNew, "submitBtn");
		assertTrue(setNew.isFinishing());
		// Handing back the set-new screen's result makes the forget screen finish too.
		returnResult(setNew, forget);
		assertTrue(forget.isFinishing());

		logIn(SHOP, "newpw1");
		assertEquals(SHOP, UserSession.getInstance().getPhoneNumber());
	}

	@Test
	public void forgottenPasswordNeedsARegisteredPhone() {
		ForgetPwdActivity forget = start(ForgetPwdActivity.class);
		type(forget, "phone", NEW_PHONE);
		click(forget, "getVercodeBtn");
		assertEquals("该手机还未注册", toast());
		assertNull(backend.accounts.code(NEW_PHONE, "100002"));
	}

	@Test
	public void changedPasswordIsTheOneTheSessionKeeps() throws Exception {
		// Seeds the session as a log-in would, since the settings screens read it.
		UserSession.getInstance().saveLogin(SHOP, "123456");
		MoreSettingActivity settings = start(MoreSettingActivity.class);
		click(settings, "changePwdBtn");
		Activity change = follow(settings);
		assertTrue(change instanceof ChangePwdActivity);
		type(change, "oldpwd", "000000");
		type(change, "newpwd", "abc123");
		type(change, "newpwd2", "abc123");
		click(change, "submitBtn");
		assertEquals("原密码错误", toast());

		type(change, "oldpwd", "123456");
		click(change, "submitBtn");
		assertEquals("密码修改成功", toast());
		assertTrue(change.isFinishing());
		// Both the session and the back end must now hold the new password.
		assertEquals("abc123", UserSession.getInstance().getPassword());
		assertEquals("abc123", backend.users.get(SHOP).password);
	}

	@Test
	public void logOutClearsTheSessionAndReturnsToLogIn() throws Exception {
		UserSession.getInstance().saveLogin(SHOP, "123456");
		ManageActivity manage = start(ManageActivity.class);
		click(manage, "moreSettingBtn");
		Activity settings = follow(manage);
		click(settings, "exitBtn");
		// Confirming the exit dialog clears the session.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(UserSession.getInstance().getPhoneNumber());
		assertTrue(settings.isFinishing());

		// The settings screen's result makes the manage screen finish and start log-in.
		returnResult(settings, manage);
		assertTrue(manage.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
	}
}
