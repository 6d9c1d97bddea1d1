/*
 * Covers withdrawal for a logged-in merchant. Step one shows the payout account and the typed
 * amount, and the confirm step's password submit deducts that amount from the backend balance.
 * Returning the confirm result then finishes step one. A frozen account shows a toast and a
 * disabled amount field on the account screen.
 */
package com.elrivan.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elrivan.smart.activity.MyAccountActivity;
import com.elrivan.smart.activity.TakeCashActivity1;
import com.elrivan.smart.activity.TakeCashActivity2;
import com.elrivan.smart.util.UserSession;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

/** The first withdrawal step and the account a frozen merchant sees. */
public class WithdrawalTest extends AppTest {
	private static final String SHOP = "13800138000";

	@Before
	public void logIn() {
		UserSession.getInstance().saveLogin(SHOP, "123456");
	}

	@Test
	public void stepOneShowsTheAccountAndWithdrawsTheAmountTyped() throws Exception {
		TakeCashActivity1 step1 = start(TakeCashActivity1.class);
		assertEquals("张三", text(step1, "accountName"));
		// The account number is shown masked, with only its first four and last four digits.
		assertEquals("6222***********3445", text(step1, "accountNo"));
		type(step1, "cashNumber", "250.50");
		click(step1, "nextBtn");

		Activity confirm = follow(step1);
		assertTrue(confirm instanceof TakeCashActivity2);
		assertEquals("普通提现", text(confirm, "title"));
		type(confirm, "password", "123456");
		click(confirm, "submitBtn");
		assertEquals("提现申请已受理", toast());
		// The balance of 1000.00 shown on the account screen drops by the typed 250.50, leaving
		// 749.50.
		assertEquals(new BigDecimal("749.50"), backend.users.get(SHOP).balance);

		// Handing the confirm screen's result back to step one makes step one finish.
		returnResult(confirm, step1);
		assertTrue(step1.isFinishing());
	}

	@Test
	public void frozenAccountSaysSoAndTakesNoAmount() {
		// An account status of "2" is what the account screen treats as frozen.
		backend.users.get(SHOP).accountStatus = "2";
		MyAccountActivity account = start(MyAccountActivity.class);
		assertEquals("账户已冻结", toast());
		assertEquals("￥1000.00元", text(account, "myBalance"));
		// The withdrawal amount field is disabled while frozen, but the balance is still shown.
		assertFalse(view(account, "cashSumTxt").isEnabled());
	}
}
