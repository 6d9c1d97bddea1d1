/*
 * Exercises payments through the card reader against the fake backend. pay types 12.50 on the
 * keypad, signals a plugged headset, picks the first channel, swipes a card on the chosen reader
 * type and signs; the result screen, the ledger and the balances are then checked. Other tests
 * cover the keypad, the signature pad, declines, and the repayment, top-up, transfer, deposit and
 * balance screens, which share the confirm, swipe and result path of payThroughReader. Every test
 * starts with readerType setting BBposEmv, and pay switches to its own reader.
 */
package com.elrivan.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.elrivan.smart.activity.AccountBlanaceActivity;
import com.elrivan.smart.activity.DaybookActivity;
import com.elrivan.smart.activity.HistoryActivity;
import com.elrivan.smart.activity.PhoneRechargeAcitivity;
import com.elrivan.smart.activity.RepayCreditCardActivity;
import com.elrivan.smart.activity.SignatureActivity;
import com.elrivan.smart.activity.SwipeCardActivity;
import com.elrivan.smart.activity.TransferActivity;
import com.elrivan.smart.activity.devicecheck.DectectDeviceActivity;
import com.elrivan.smart.activity.devicecheck.GetCardNoActivity;
import com.elrivan.smart.activity.name.ShowSignatureActivity;
import com.elrivan.smart.activity.settings.CollectDepositeActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.SignatureView;
import com.elrivan.smart.util.UserSession;

import java.io.File;
import java.math.BigDecimal;
import java.util.Map;
import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import reader.JackReader;

/** Payments through the reader: the screens before it, the signature after it, the result. */
public class PaymentTest extends ReaderAppTest {

	@Before
	public void readerType() {
		// Static AppState carries over between tests, so the real-name status and reader type are
		// set before each one.
		AppState.realNameStatus = "0";
		readerType("BBposEmv");
	}

	/** The reader type as log-in keeps it. */
	private static void readerType(String posType) {
		AppState.posType = posType;
		// commit() writes synchronously, so the value is stored before the next screen starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("aishua", 0).edit()
				.putString("posType", posType).commit();
	}

	/** Takes 12.50 yuan through the reader of this type, signs and returns the result screen. */
	private Activity pay(String posType, String terminal, JackReader.Card card, String pin) throws Exception {
		readerType(posType);
		SwipeCardActivity swipe = start(SwipeCardActivity.class);
		// Digits enter from the right as cents, so 1,2,5,0 gives 12.50.
		keypad(swipe, "1,2,5,0");
		// Announces a plugged headset (state 1) as a sticky broadcast, which receivers registered
		// later still get.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		idle();
		click(swipe, "swipeBtn");
		// Item 0 is the first channel in the dialog that the swipe button opens.
		shadowOf(dialog()).clickOnItem(0);
		idle();
		return sign(swipeCard(swipe, posType, terminal, card, pin), swipe);
	}

	private void assertPaid(Activity result, String pan) {
		assertEquals("交易成功!", text(result, "text"));
		assertEquals("交易金额:￥12.50元", text(result, "detail"));
		// The ledger's most recent sale is the one checked.
		Map<String, String> sale = backend.ledger.sales.get(backend.ledger.sales.size() - 1);
		assertEquals(pan, sale.get("CRDNO"));
		// TXNAMT holds the amount in cents, zero-padded to twelve digits: 12.50 becomes 1250 and
		// then 000000001250.
		assertEquals("000000001250", sale.get("TXNAMT"));
		// The merchant is credited 12.40 of the 12.50 taken, so 1000.00 becomes 1012.40.
		assertEquals(new BigDecimal("1012.40"), backend.users.get(SHOP).balance);
		// Card balances are in cents: 5000000 is 50000.00, as the balance query shows, less 1250
		// for this payment.
		assertEquals(5000000 - 1250, backend.payments.cards.get(pan).balance);
	}

	@Test
	public void paymentThroughTheEmvReaderReloadsTheDaybookAndSendsTheReceipt() throws Exception {
		DaybookActivity daybook = start(DaybookActivity.class);
		// The daybook is opened before paying and must gain one row without a refresh press.
		int sales = rows(daybook, "lv");
		Activity result = pay("BBposEmv", "88000001", STRIPE, "123456");
		assertPaid(result, STRIPE.pan);
		assertEquals(sales + 1, rows(daybook, "lv"));

		click(result, "button");
		// The first positive answer accepts sending the receipt and brings up the phone dialog
		// whose dialogText field is read next.
		answer(DialogInterface.BUTTON_POSITIVE);
		EditText phone = dialog().findViewById(ResourceUtil.getResId(result, "id", "dialogText"));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("请输入手机号", toast());
		// An empty field gets a prompt, ten digits are rejected as a wrong number, and the
		// eleven-digit number below is accepted.
		phone.setText("1380013800");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("请输入正确的手机号", toast());
		phone.setText("13912345678");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("小票信息已发送到手机，请查看", toast());
		// The sent receipt is stored under the sale's LOGNO together with the phone it went to.
		String logNo = backend.ledger.sales.get(backend.ledger.sales.size() - 1).get("LOGNO");
		assertEquals("13912345678", backend.payments.tickets.get(logNo));
		assertTrue(result.isFinishing());
	}

	@Test
	public void paymentThroughTheSwipeHeadReader() throws Exception {
		assertPaid(pay("Bpos", "BP000001", STRIPE, "123456"), STRIPE.pan);
	}

	@Test
	public void paymentThroughTheXposReaderWithAChipCardAndAgainAfterTheReaderIsPluggedBack() throws Exception {
		assertPaid(pay("Xpos", "1122334455667788", CHIP, "135790"), CHIP.pan);
		closeScreens();
		// After the screens close and the reader is detached, a second identical payment must
		// still succeed, and the chip card then shows two debits: 5000000 − 2 × 1250 = 4997500.
		JackReader.detach();
		assertEquals("交易成功!", text(pay("Xpos", "1122334455667788", CHIP, "135790"), "text"));
		assertEquals(5000000 - 2500, backend.payments.cards.get(CHIP.pan).balance);
	}

	@Test
	public void paymentThroughTheSposReader() throws Exception {
		assertPaid(pay("Spos", "SK000001", STRIPE, "123456"), STRIPE.pan);
	}

	/** Closes the help shown on a first visit. */
	private static void closeHelp() {
		ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getResId(RuntimeEnvironment.getApplication(),
				"id", "help_dialog_btn")).performClick();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	private static Intent startedIntent(Activity activity) {
		// Takes the next started intent off the activity's queue, so repeated calls see successive
		// starts.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void keypad(Activity screen, String keys) {
		for (String key : keys.split(",")) {
			// Keys are found by tag anywhere in the window that holds the swipe button, so digit
			// tags and the special tags -1 and -2 are pressed the same way.
			view(screen, "swipeBtn").getRootView().findViewWithTag(key).performClick();
		}
	}

	@Test
	public void keypadBuildsTheAmountAndChannelChoiceStartsTheReader() {
		SwipeCardActivity swipe = start(SwipeCardActivity.class);
		assertEquals("￥", text(swipe, "cash_edit"));
		click(swipe, "swipeBtn");
		assertEquals("请输入交易金额", toast());
		// 0,1 gives 0.01, then 2,5,0 shifts in to make 12.50.
		keypad(swipe, "0,1");
		assertEquals("￥0.01", text(swipe, "cash_edit"));
		keypad(swipe, "2,5,0");
		assertEquals("￥12.50", text(swipe, "cash_edit"));
		// Tag -2 drops the last digit (12.50 becomes 1.25) and tag -1 clears the amount to 0.00.
		keypad(swipe, "-2");
		assertEquals("￥1.25", text(swipe, "cash_edit"));
		keypad(swipe, "-1");
		assertEquals("￥0.00", text(swipe, "cash_edit"));
		click(swipe, "swipeBtn");
		// A zero amount gets a different refusal from an empty one.
		assertEquals("请输入正确的金额", toast());

		keypad(swipe, "1,2,5,0");
		click(swipe, "swipeBtn");
		// The dialog offers two channels; item 1 starts device detection with the amount as text
		// and sets channel 2 and the calling screen in AppState.
		assertEquals(2, dialog().getListView().getCount());
		shadowOf(dialog()).clickOnItem(1);
		idle();
		Intent reader = startedIntent(swipe);
		assertEquals(DectectDeviceActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("12.50", reader.getStringExtra("amount"));
		assertEquals("2", AppState.channelId);
		assertEquals("SwipeCardActivity", AppState.swipeFrom);

		// After logging in as a second merchant, the same swipe press is refused with a toast.
		UserSession.getInstance().saveLogin("13900139000", "654321");
		click(swipe, "swipeBtn");
		assertEquals("该商户尚未配置扣率，请联系客服!", toast());
	}

	@Test
	public void signaturePadCountsStrokesClearsAndSavesTheImage() throws Exception {
		SignatureActivity sign = start(SignatureActivity.class, new Intent().putExtra("cash", "12.50")
				.putExtra("map", new LinkedHashMap<String, String>()));
		assertEquals("￥12.50", text(sign, "cash"));
		SignatureView pad = view(sign, "signature");
		swipe(pad, 10, 120);
		swipe(pad, 10, 120);
		// strokeCount is static, so the test reads it directly; two swipes count as two strokes,
		// and cancel resets the count to 0.
		assertEquals(2, SignatureView.strokeCount);
		click(sign, "cancelBtn");
		assertEquals(0, SignatureView.strokeCount);

		swipe(pad, 10, 120);
		click(sign, "okBtn");
		// okBtn writes signature.png to the app's files directory before the preview opens; only a
		// non-empty file is checked.
		assertTrue(new File(sign.getFilesDir(), "signature.png").length() > 0);
		Activity show = follow(sign);
		assertTrue(show instanceof ShowSignatureActivity);
		assertTrue(((ImageView) view(show, "img")).getDrawable() != null);
		click(show, "okBtn");
		// A single stroke is too few: the preview's OK refuses, resets the count to 0 and keeps
		// the preview open.
		assertEquals("签名笔画太少，请返回重新签名", toast());
		assertEquals(0, SignatureView.strokeCount);
		assertTrue(!show.isFinishing());
	}

	@Test
	public void wrongPinDeclinesThePaymentOnTheResultScreen() throws Exception {
		Activity result = pay("BBposEmv", "88000001", STRIPE, "654321");
		assertEquals("交易失败!", text(result, "text"));
		assertEquals("密码错误", text(result, "detail"));
		// The failure image must come from the failed drawable, and neither the merchant's nor the
		// card's balance changes.
		assertEquals(ResourceUtil.getResId(result, "drawable", "failed"),
				shadowOf(((ImageView) view(result, "img")).getDrawable()).getCreatedFromResId());
		assertEquals(new BigDecimal("1000.00"), backend.users.get(SHOP).balance);
		assertEquals(5000000, backend.payments.cards.get(STRIPE.pan).balance);
		click(result, "button");
		assertTrue(result.isFinishing());
	}

	@Test
	public void cardWithTooLittleMoneyIsDeclined() throws Exception {
		// This card holds 1000 cents (10.00), less than the 1250 asked, and keeps all of it after
		// the decline.
		Activity result = pay("Bpos", "BP000001", new JackReader.Card("6225889876543210", "2912", "101", false), "654321");
		assertEquals("余额不足", text(result, "detail"));
		assertEquals(1000, backend.payments.cards.get("6225889876543210").balance);
	}

	/** Confirms the screen's dialog, pays with the card through the EMV reader, gives the answer. */
	private String payThroughReader(Activity screen, JackReader.Card card, String pin) throws Exception {
		answer(DialogInterface.BUTTON_POSITIVE);
		returnResult(swipeCard(screen, "BBposEmv", "88000001", card, pin), screen);
		return shadowOf(dialog()).getMessage().toString();
	}

	private static int historyRows(int flag) {
		// Flag 2 lists repayments, 3 top-ups and 4 transfers in the tests below.
		return rows(start(HistoryActivity.class, new Intent().putExtra("flag", flag)), "lv");
	}

	@Test
	public void repaymentChecksItsFormAndRepaysTheCardTyped() throws Exception {
		RepayCreditCardActivity repay = start(RepayCreditCardActivity.class);
		closeHelp();
		// Fetches the card number through the reader: the started intent is dropped, the reader is
		// attached for terminal 88000001, the card-number screen runs on BBposEmv until a
		// presented card finishes it, and its result is handed back to the repayment screen.
		click(repay, "getNoBtn");
		startedIntent(repay);
		attach("88000001");
		GetCardNoActivity cardNumber = open(GetCardNoActivity.class, "BBposEmv", "from", "");
		JackReader.present(new JackReader.Card("4367420012345678", "3112", "201", false));
		await(cardNumber::isFinishing);
		returnResult(cardNumber, repay);
		assertEquals("4367420012345678", text(repay, "ccardNo"));
		closeScreens();
		JackReader.detach();

		type(repay, "cashSum", "300");
		click(repay, "sureBtn");
		// An amount with no phone is incomplete, and a five-digit phone is then rejected.
		assertEquals("请将信息填写完整", toast());
		type(repay, "pheNumber", "12345");
		click(repay, "sureBtn");
		assertEquals("请输入正确的手机号", toast());
		type(repay, "pheNumber", "13912345678");
		type(repay, "ccardNo", "4367420099999999");
		click(repay, "sureBtn");
		// An unknown payee card is refused with its message after the reader step, and the payer's
		// card keeps its 5000000 cents.
		assertEquals("收款卡号不存在，请核对卡号", payThroughReader(repay, STRIPE, "123456"));
		assertEquals(5000000, backend.payments.cards.get(STRIPE.pan).balance);
		closeScreens();
		JackReader.detach();
		type(repay, "ccardNo", "4367420012345678");
		click(repay, "sureBtn");
		assertEquals("还款成功", payThroughReader(repay, STRIPE, "123456"));
		// 300 yuan is 30000 cents, credited to the repaid card and debited from the paying one.
		assertEquals(30000, backend.payments.cards.get("4367420012345678").balance);
		assertEquals(5000000 - 30000, backend.payments.cards.get(STRIPE.pan).balance);
		assertEquals(1, historyRows(2));
	}

	@Test
	public void topUpChecksThePhoneAndPaysTheChosenAmount() throws Exception {
		PhoneRechargeAcitivity topUp = start(PhoneRechargeAcitivity.class);
		closeHelp();
		click(topUp, "sureBtn");
		assertEquals("请输入手机号", toast());
		type(topUp, "phoneNumber", "2391234567");
		click(topUp, "sureBtn");
		assertEquals("请输入正确的手机号", toast());
		type(topUp, "phoneNumber", "13912345678");
		click(topUp, "cashSum");
		// Item 1 of the amount list is the one the 10000-cent debit below shows, 100.00.
		shadowOf(dialog()).clickOnItem(1);
		idle();
		click(topUp, "sureBtn");
		assertEquals("充值成功", payThroughReader(topUp, STRIPE, "123456"));
		assertEquals(5000000 - 10000, backend.payments.cards.get(STRIPE.pan).balance);
		Activity history = start(HistoryActivity.class, new Intent().putExtra("flag", 3));
		assertEquals(1, rows(history, "lv"));
		assertEquals("13912345678", rowText(row(history, "lv", 0), "value2Txt"));
	}

	@Test
	public void transferChecksAmountAndIdNumberThenPaysThePayee() throws Exception {
		TransferActivity transfer = start(TransferActivity.class);
		closeHelp();
		type(transfer, "ccardNo", "6225889876543210");
		type(transfer, "cashSum", "20000.01");
		type(transfer, "pheNumber", "13912345678");
		type(transfer, "inUserName", "李四");
		type(transfer, "outUserName", "张三");
		type(transfer, "IDNumber", "110101199003070001");
		click(transfer, "sureBtn");
		// The ID number is checked before the amount: the first number fails while 20000.01 is
		// still typed, and only after the second number does the amount error appear.
		assertEquals("请检查身份证号码", toast());
		type(transfer, "IDNumber", "110101199003070011");
		click(transfer, "sureBtn");
		assertEquals("转账金额只能在0~20000元之间", toast());
		// A bare dot gets the same range refusal.
		type(transfer, "cashSum", ".");
		click(transfer, "sureBtn");
		assertEquals("转账金额只能在0~20000元之间", toast());
		type(transfer, "cashSum", "200");
		click(transfer, "sureBtn");
		assertEquals("转账成功", payThroughReader(transfer, STRIPE, "123456"));
		// The payee card starts with 1000 cents and gains 20000 cents, 200.00.
		assertEquals(1000 + 20000, backend.payments.cards.get("6225889876543210").balance);
		assertEquals(1, historyRows(4));
	}

	@Test
	public void depositIsTakenToTheFixedCard() throws Exception {
		CollectDepositeActivity deposit = start(CollectDepositeActivity.class);
		assertEquals("收款方：押金账户", text(deposit, "receiver"));
		click(deposit, "sureBtn2");
		assertEquals("收取成功", payThroughReader(deposit, STRIPE, "123456"));
		// No amount is typed on this screen, yet the deposit card ends at 29800 cents, 298.00.
		assertEquals(29800, backend.payments.cards.get("6222020200998877665").balance);
	}

	@Test
	public void cardBalanceIsReadThroughTheReader() throws Exception {
		AccountBlanaceActivity query = start(AccountBlanaceActivity.class);
		click(query, "aquireBtn");
		returnResult(swipeCard(query, "BBposEmv", "88000001", STRIPE, "123456"), query);
		// 5000000 cents are shown as ￥50000.00元.
		assertEquals("￥50000.00元", text(query, "account"));
	}

	@Test
	public void balanceOfACardTheIssuerDoesNotKnowIsRefusedWithItsMessage() throws Exception {
		AccountBlanaceActivity query = start(AccountBlanaceActivity.class);
		click(query, "aquireBtn");
		returnResult(swipeCard(query, "BBposEmv", "88000001",
				new JackReader.Card("6200000000000000", "3012", "101", false), "123456"), query);
		// The refusal for a card with no balance record is shown in a dialog with the backend's
		// message.
		assertEquals("无此卡号，请核对卡片信息", shadowOf(dialog()).getMessage().toString());
	}
}
