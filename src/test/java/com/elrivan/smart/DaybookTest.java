/*
 * Drives the daybook screen against the fake backend after a stored log-in. It checks the
 * count-and-sum header, the fields of each row, the receipt a row opens, the search by day, and
 * reloads after new sales. A last test walks the loan guide opened from the home tiles. Every
 * daybook test depends on the log-in that logIn saves and on the three records the backend holds
 * for SHOP today.
 */
package com.elrivan.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ViewFlipper;

import backend.Ledger;

import com.elrivan.smart.activity.BmHomeActivity;
import com.elrivan.smart.activity.DaybookActivity;
import com.elrivan.smart.activity.LoanActivity;
import com.elrivan.smart.activity.SmallTicketAcitivity;
import com.elrivan.smart.activity.VendorActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

/** Today's daybook, its receipt detail, and the loan guide. */
public class DaybookTest extends AppTest {
	/**
	 * Phone number used as the merchant log-in; backend.ledger.sale takes the same value to book
	 * new sales for this merchant.
	 */
	private static final String SHOP = "13800138000";

	@Before
	public void logIn() {
		UserSession.getInstance().saveLogin(SHOP, "123456");
	}

	/**
	 * Reaches the daybook the way a user does, through the merchant centre's daybook button, and
	 * returns the activity that follow gives back for that click.
	 */
	private static Activity openDaybook() throws Exception {
		VendorActivity vendor = start(VendorActivity.class);
		click(vendor, "dayBookBtn");
		return follow(vendor);
	}

	/**
	 * Builds the header as "count total": the today field, a space, then the money and cent fields
	 * joined, so "3 163.50" reads as three records totalling 163.50.
	 */
	private static String total(Activity daybook) {
		return text(daybook, "today") + " " + text(daybook, "money") + text(daybook, "cent");
	}

	@Test
	public void daybookListsTodaysRecordsCountingAllAndSummingSales() throws Exception {
		Activity daybook = openDaybook();
		assertTrue(daybook instanceof DaybookActivity);
		// The list must hold as many rows as the header counts, three here.
		assertEquals("3 163.50", total(daybook));
		assertEquals(3, rows(daybook, "lv"));
		View reversal = row(daybook, "lv", 0);
		assertEquals("撤销成功", rowText(reversal, "TXNSTS"));
		assertEquals("20.00", rowText(reversal, "cash") + rowText(reversal, "cent"));
		assertEquals("6222***********0123", rowText(reversal, "cardno"));
		// Only the day part is compared: the date column must begin with today's yyyy-MM-dd and a
		// space, and the time after it may be anything.
		assertTrue(rowText(reversal, "date").startsWith(new SimpleDateFormat("yyyy-MM-dd ").format(new Date())));
		assertEquals("交易成功", rowText(row(daybook, "lv", 2), "TXNSTS"));
	}

	@Test
	public void receiptShowsTheRowsDeal() throws Exception {
		Activity daybook = openDaybook();
		// The receipt is opened from the deal_detail view inside the third row (index 2), not by
		// clicking the row itself; the ticket must show that row's 125.00.
		row(daybook, "lv", 2).findViewById(ResourceUtil.getResId(daybook, "id", "deal_detail")).performClick();
		Activity ticket = follow(daybook);
		assertTrue(ticket instanceof SmallTicketAcitivity);
		assertEquals("张三便利店", text(ticket, "merName"));
		assertEquals("88000001", text(ticket, "merNo"));
		assertEquals("消费", text(ticket, "type"));
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(ticket, "time"));
		assertEquals("125.00元", text(ticket, "cash"));
	}

	@Test
	public void daybookSearchesByMonthAndDay() throws Exception {
		Activity daybook = openDaybook();
		long day = 24 * 3600 * 1000L;
		// Typing yesterday's month and day (MMdd) filters out everything, since all three records
		// are today's; typing today's brings all three back.
		type(daybook, "searchDate", new SimpleDateFormat("MMdd").format(new Date(System.currentTimeMillis() - day)));
		assertEquals(0, rows(daybook, "lv"));
		type(daybook, "searchDate", new SimpleDateFormat("MMdd").format(new Date()));
		assertEquals(3, rows(daybook, "lv"));
		// Cancelling must clear the search text and restore the full list rather than keep the
		// last filter.
		click(daybook, "cancel_search");
		assertEquals("", text(daybook, "searchDate"));
		assertEquals(3, rows(daybook, "lv"));
	}

	@Test
	public void daybookReloadsOnRefreshAndOnDealBroadcast() throws Exception {
		Activity daybook = openDaybook();
		backend.ledger.sale(SHOP, "6225889876543210", "10.00", Ledger.SALE, "S");
		// The default locale is switched to German before the refresh, yet the total must still
		// read 173.50 with a dot, so the amount text must not follow the default locale. Worked:
		// 163.50 + 10.00 = 173.50, and the count goes from 3 to 4.
		Locale.setDefault(Locale.GERMANY);
		click(daybook, "refreshBtn");
		assertEquals("4 173.50", total(daybook));

		backend.ledger.sale(SHOP, "6225889876543210", "5.25", Ledger.SALE, "S");
		// No refresh is pressed for the second sale; only this broadcast action triggers the
		// reload, and idle() runs before the check. Worked: 173.50 + 5.25 = 178.75, with five
		// rows.
		daybook.sendBroadcast(new Intent("com.aichuang.aishua.dealsuccessful"));
		idle();
		assertEquals("5 178.75", total(daybook));
		assertEquals(5, rows(daybook, "lv"));
	}

	@Test
	public void loanGuideFlipsThroughFourPages() throws Exception {
		AppState.appName = "Smart";
		BmHomeActivity home = start(BmHomeActivity.class);
		click(home, "tile7");
		Activity loan = follow(home);
		assertTrue(loan instanceof LoanActivity);
		ViewFlipper flipper = view(loan, "flipper");
		// Each of the four pages must carry a background, and the swipe after each check moves one
		// page forward.
		for (int i = 0; i < 4; i++) {
			assertTrue(flipper.getChildAt(i).getBackground() != null);
			swipe(flipper, 400, 100);
		}
		// Four forward swipes from the first page end on the last page (index 3) rather than
		// wrapping round to 0, so the fourth swipe has no effect; one swipe the other way then
		// goes back to index 2.
		assertEquals(3, flipper.getDisplayedChild());
		swipe(flipper, 100, 400);
		assertEquals(2, flipper.getDisplayedChild());
	}
}
