/*
 * Checks the app's main screens against the fake backend: the tab shell, the home page with its
 * balance, banner and tiles, the merchant centre's status texts and entries, the account screen
 * with normal and fast withdrawals, and the history lists. logIn stores the session for SHOP and
 * resets static AppState before each test. Most navigation checks go through started(), which
 * takes the next started intent off the activity's queue, so successive calls check each click in
 * turn.
 */
package com.elrivan.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.elrivan.smart.activity.BmHomeActivity;
import com.elrivan.smart.activity.DaybookActivity;
import com.elrivan.smart.activity.HistoryActivity;
import com.elrivan.smart.activity.MainActivity;
import com.elrivan.smart.activity.MyAccountActivity;
import com.elrivan.smart.activity.SwipeCardActivity;
import com.elrivan.smart.activity.TakeCashActivity1;
import com.elrivan.smart.activity.TakeCashActivity2;
import com.elrivan.smart.activity.VendorActivity;
import com.elrivan.smart.activity.XdsdActivity;
import com.elrivan.smart.activity.name.AuthInfoActivity1;
import com.elrivan.smart.activity.name.SuperAuthActivity1;
import com.elrivan.smart.activity.settings.CollectDepositeActivity;
import com.elrivan.smart.activity.settings.FaqActivity;
import com.elrivan.smart.activity.settings.ManageActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.UserSession;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main shell, home, merchant centre, my account with its withdrawals, and the history. */
public class MerchantTest extends AppTest {
	private static final String SHOP = "13800138000";

	@Before
	public void logIn() {
		UserSession.getInstance().saveLogin(SHOP, "123456");
		AppState.appName = "Smart";
		// AppState fields are static, so the super-auth status is cleared here to keep a value set
		// by one test from leaking into the next.
		AppState.superAuthStatus = null;
	}

	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void mainShellSwitchesBetweenItsFourTabs() {
		MainActivity main = start(MainActivity.class);
		TabHost tabs = main.getTabHost();
		// The shell opens on the tools tab.
		assertEquals("tools", tabs.getCurrentTabTag());
		// Pairs of radio-button id and tab tag with the activity each tab hosts, named relative to
		// the activity package.
		String[][] expected = {{"vendor", "VendorActivity"}, {"takecash", "MyAccountActivity"},
				{"manage", "settings.ManageActivity"}, {"tools", "BmHomeActivity"}};
		for (String[] tab : expected) {
			this.<RadioButton>view(main, tab[0]).setChecked(true);
			assertEquals(tab[0], tabs.getCurrentTabTag());
			assertEquals("com.elrivan.smart.activity." + tab[1], shadowOf(shadowOf(tabs).getSpecByTag(tab[0]))
					.getContentAsIntent().getComponent().getClassName());
		}
		// Opening the shell stores the logged-in phone in the aishua preferences under
		// PHONENUMBER.
		assertEquals(SHOP, main.getSharedPreferences("aishua", 0).getString("PHONENUMBER", null));
	}

	@Test
	public void homeShowsBalanceShopNameTilesAndAnAdvancingBanner() throws Exception {
		BmHomeActivity home = start(BmHomeActivity.class);
		assertEquals("1000.00元", text(home, "main_accout_text"));
		assertEquals("张三的微店", text(home, "home_user_name"));

		ViewPager banner = view(home, "viewPager");
		idle();
		int shown = banner.getCurrentItem();
		// Polls for up to 5 seconds in 100 ms steps, running idle() each time, until the banner
		// leaves its first page; the loop stops early as soon as the page changes.
		for (int waited = 0; waited < 5000 && banner.getCurrentItem() == shown; waited += 100) {
			Thread.sleep(100);
			idle();
		}
		int next = banner.getCurrentItem();
		// The banner has three pages and wraps round, so page 2 advances to 0; the dot at the new
		// index must show the focus drawable.
		assertEquals((shown + 1) % 3, next);
		View dot = this.<ViewGroup>view(home, "viewGroup").getChildAt(next);
		assertEquals(ResourceUtil.getResId(home, "drawable", "banner_dian_focus"),
				shadowOf(dot.getBackground()).getCreatedFromResId());

		click(home, "tile1");
		assertEquals(SwipeCardActivity.class.getName(), started(home));
		// tile5 opens nothing and shows a toast instead.
		click(home, "tile5");
		assertEquals("该功能正在建设中", toast());
	}

	@Test
	public void merchantCentreShowsStatusAndOpensItsEntries() {
		VendorActivity vendor = start(VendorActivity.class);
		assertEquals("恭喜您已经是实名认证商户,终端已开通!", text(vendor, "userStatusTxt"));
		assertEquals("已审核通过", text(vendor, "supAuthStatusTxt"));
		assertEquals(SHOP, text(vendor, "phoneTxt"));
		assertEquals("￥1000.00元", text(vendor, "myBalanceTxt"));
		assertEquals(View.VISIBLE, vendor.depositLayout.getVisibility());

		click(vendor, "autoInfoBtn");
		assertEquals(AuthInfoActivity1.class.getName(), started(vendor));
		click(vendor, "dayBookBtn");
		assertEquals(DaybookActivity.class.getName(), started(vendor));
		click(vendor, "depositeBtn");
		assertEquals(CollectDepositeActivity.class.getName(), started(vendor));
		click(vendor, "superAuthBtn");
		assertEquals(null, shadowOf(vendor).getNextStartedActivity());
	}

	@Test
	public void merchantCentreNamesEachRealNameAndSuperAuthState() {
		String[] realName = {"恭喜您已经是实名认证商户,终端已开通!", "抱歉,当前商户已关闭！",
				"恭喜您已经是实名认证商户,终端还未开通!", "实名认证被驳回，请您重新提交资料！", "终端被冻结，请联系客服！",
				"实名认证正在审核中！", "您尚未进行认证，请尽快提交实名资料！", "您尚未完成认证，请尽快完善实名资料！"};
		// Index 1 maps to an empty text, so state 1 shows nothing in the super-auth field.
		String[] superAuth = {"已审核通过", "", "正在审核中", "未通过，请重新认证"};
		ActivityController<VendorActivity> controller = Robolectric.buildActivity(VendorActivity.class).setup();
		// Walks the eight real-name states while cycling super-auth through four, e.g. state 5
		// pairs with super-auth 1 and an empty text; pause and resume make the screen reload both
		// from the backend.
		for (int state = 0; state < 8; state++) {
			backend.users.get(SHOP).status = String.valueOf(state);
			backend.users.get(SHOP).superStatus = String.valueOf(state % 4);
			controller.pause().resume();
			idle();
			assertEquals(realName[state], text(controller.get(), "userStatusTxt"));
			assertEquals(superAuth[state % 4], text(controller.get(), "supAuthStatusTxt"));
		}
		// A null super-auth status must not disturb the real-name text.
		backend.users.get(SHOP).status = "0";
		backend.users.get(SHOP).superStatus = null;
		controller.pause().resume();
		idle();
		assertEquals(realName[0], text(controller.get(), "userStatusTxt"));
		backend.users.get(SHOP).superStatus = "1";
		controller.pause().resume();
		idle();
		click(controller.get(), "superAuthBtn");
		assertEquals(SuperAuthActivity1.class.getName(), started(controller.get()));
	}

	/**
	 * Opens a fresh account screen, types the amount and presses fast for tag "1" or normal for
	 * any other tag; the returned screen is the one the click started from.
	 */
	private MyAccountActivity withdraw(String tag, String amount) {
		MyAccountActivity account = start(MyAccountActivity.class);
		type(account, "cashSumTxt", amount);
		click(account, "1".equals(tag) ? "fastBtn" : "normalBtn");
		return account;
	}

	@Test
	public void myAccountShowsTheAccountAndWithdraws() throws Exception {
		// The ampersand must come back unchanged in the merchant name field.
		backend.users.get(SHOP).merchantName = "张三&李四便利店";
		MyAccountActivity account = start(MyAccountActivity.class);
		assertEquals("￥1000.00元", text(account, "myBalance"));
		assertEquals("张三&李四便利店", text(account, "MERNAM"));
		assertEquals("工商银行北京分行", text(account, "bankNameTxt"));
		View panel = view(account, "actLayout");
		// The account detail panel stays hidden until openBtn is pressed.
		assertEquals(View.GONE, panel.getVisibility());
		click(account, "openBtn");
		assertEquals(View.VISIBLE, panel.getVisibility());

		account = withdraw("2", "300");
		Activity confirm = follow(account);
		assertTrue(confirm instanceof TakeCashActivity2);
		assertEquals("普通提现", text(confirm, "title"));
		type(confirm, "password", "123456");
		click(confirm, "submitBtn");
		assertEquals("提现申请已受理", toast());
		assertTrue(confirm.isFinishing());
		// A normal withdrawal of 300 takes exactly 300 from the 1000.00 balance, leaving 700.00.
		assertEquals(new BigDecimal("700.00"), backend.users.get(SHOP).balance);

		click(account, "problemBtn");
		Intent help = shadowOf(account).getNextStartedActivity();
		assertEquals(FaqActivity.class.getName(), help.getComponent().getClassName());
		// The help screen is told which transaction it covers through the Trancode extra.
		assertEquals("300138", help.getExtras().getString("Trancode"));
	}

	@Test
	public void withdrawalRefusesWrongPasswordMissingSuperAuthAndOverdraft() throws Exception {
		Activity confirm = follow(withdraw("1", "150"));
		type(confirm, "password", "654321");
		click(confirm, "submitBtn");
		assertEquals("密码输入错误", toast());

		backend.users.get(SHOP).superStatus = "1";
		MyAccountActivity account = withdraw("1", "150");
		assertEquals("请先进行超级认证", toast());
		assertEquals(null, shadowOf(account).getNextStartedActivity());

		withdraw("2", "1000.01");
		assertEquals("余额不足", toast());
		// A bare dot is treated as outside the normal range of 100 to 100000 rather than as a
		// parse failure.
		withdraw("2", ".");
		assertEquals("普通提现金额只能在100~100000元之间", toast());

		backend.users.get(SHOP).superStatus = null;
		withdraw("1", ".5");
		assertEquals("快速提现金额不能低于100元", toast());

		// The balance check covers more than the amount: 998.50 is below the 1000.00 balance yet
		// is refused after the password step, and the balance stays untouched.
		backend.users.get(SHOP).superStatus = "0";
		confirm = follow(withdraw("1", "998.50"));
		type(confirm, "password", "123456");
		click(confirm, "submitBtn");
		assertEquals("余额不足", toast());
		assertEquals(new BigDecimal("1000.00"), backend.users.get(SHOP).balance);
	}

	@Test
	public void historyMenuListsWithdrawalsAndSearchesByDay() throws Exception {
		Activity confirm = follow(withdraw("1", "100"));
		type(confirm, "password", "123456");
		click(confirm, "submitBtn");
		// A fast withdrawal of 100 takes 102.00, leaving 898.00 of 1000.00.
		assertEquals(new BigDecimal("898.00"), backend.users.get(SHOP).balance);

		MyAccountActivity account = start(MyAccountActivity.class);
		click(account, "upBtn");
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// Clicking the popup's content view closes the menu and starts the history screen with
		// flag 1, the withdrawal list.
		menu.getContentView().performClick();
		idle();
		assertFalse(menu.isShowing());
		Intent intent = shadowOf(account).getNextStartedActivity();
		assertEquals(1, intent.getExtras().getInt("flag"));

		HistoryActivity history = start(HistoryActivity.class, intent);
		assertEquals("提现记录", text(history, "history_title"));
		ListView list = view(history, "lv");
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("快速提现", ((TextView) row.findViewById(ResourceUtil.getResId(history, "id", "value2Txt"))).getText().toString());
		// Searches a day other than today, picking 0102 when today is 0101, so the single
		// withdrawal is filtered out; today's date brings it back.
		type(history, "searchDate", "0101".equals(today()) ? "0102" : "0101");
		assertEquals(0, list.getAdapter().getCount());
		type(history, "searchDate", today());
		assertEquals(1, list.getAdapter().getCount());

		// Service code, list title and status text for flags 2 to 4, indexed as flag − 2, so flag
		// 3 uses code P.
		String[][] services = {{"C", "还款记录", "还款成功"}, {"P", "充值记录", "充值成功"}, {"T", "转账记录", "转账成功"}};
		for (int flag = 2; flag <= 4; flag++) {
			backend.ledger.service(SHOP, services[flag - 2][0], "6225889876543210", "50.00");
			history = start(HistoryActivity.class, new Intent().putExtra("flag", flag));
			assertEquals(services[flag - 2][1], text(history, "history_title"));
			list = view(history, "lv");
			assertEquals(1, list.getAdapter().getCount());
			row = list.getAdapter().getView(0, null, list);
			assertEquals(services[flag - 2][2], ((TextView) row.findViewById(ResourceUtil.getResId(history, "id", "value4Txt"))).getText().toString());
		}
	}

	/**
	 * Today's month and day as MMdd, the format the history search field takes.
	 */
	private static String today() {
		return new SimpleDateFormat("MMdd").format(new Date());
	}

	@Test
	public void takeCashStepOneAndXdsdOpen() {
		// Both screens must stay open after starting with no extras.
		assertFalse(start(TakeCashActivity1.class).isFinishing());
		assertFalse(start(XdsdActivity.class).isFinishing());
	}
}
