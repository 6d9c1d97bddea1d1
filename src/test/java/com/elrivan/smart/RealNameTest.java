/*
 * Drives the three real-name steps and super authentication, checking what reaches the backend's
 * realName, users and payments stores. Step 1 gets its terminal id through the reader-type list
 * and GetDeviceIdActivity. Step 2 is mostly started alone, after asStep1Leaves fills MerchantInfo
 * as step 1 would. Step 3 and the super-auth screen upload photos, looked up afterwards by the
 * names the screens keep. Results are handed back down the chain with returnResult, and each
 * screen must finish in turn. Because JUnit runs the superclass's @Before first, NEW_SHOP is the
 * login unless a test saves SHOP again.
 */
package com.elrivan.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.elrivan.smart.activity.ResultOfDealActivity;
import com.elrivan.smart.activity.VendorActivity;
import com.elrivan.smart.activity.devicecheck.DeviceTypeListActivity;
import com.elrivan.smart.activity.devicecheck.GetDeviceIdActivity;
import com.elrivan.smart.activity.name.AuthInfoActivity1;
import com.elrivan.smart.activity.name.AuthInfoActivity2;
import com.elrivan.smart.activity.name.AuthInfoActivity3;
import com.elrivan.smart.activity.name.SuperAuthActivity1;
import com.elrivan.smart.activity.name.SuperAuthActivity2;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.data.model.MerchantInfo;
import com.elrivan.smart.util.UserSession;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import reader.JackReader;

/** Real-name authentication in three steps, and super authentication. */
public class RealNameTest extends ReaderAppTest {
	private static final String NEW_SHOP = "13900139000";
	private static final JackReader.Card CREDIT_CARD = new JackReader.Card("6225889876543210", "2912", "201", false);

	@Before
	public void logIn() {
		UserSession.getInstance().saveLogin(NEW_SHOP, "654321");
		AppState.appName = "Smart";
		mediaScanner();
	}

	/**
	 * Matches the spinner's items by equals. Idling afterwards lets the selection listener run,
	 * for example to refill the city list after a province. An item not offered fails with an
	 * AssertionError naming the spinner.
	 */
	private static void select(Activity activity, String spinner, String item) {
		Spinner view = view(activity, spinner);
		for (int i = 0; i < view.getCount(); i++) {
			if (item.equals(view.getItemAtPosition(i))) {
				view.setSelection(i);
				idle();
				return;
			}
		}
		throw new AssertionError(item + " not offered in " + spinner);
	}

	/** Takes the photo the screen asks the camera for when the view is tapped. */
	private static void takePhoto(Activity activity, View trigger) throws Exception {
		trigger.performClick();
		takePhoto(activity);
	}

	/** Step 1 filled in by a new merchant, the terminal number read from the Bpos reader. */
	private AuthInfoActivity1 fillStep1(String idNumber) throws Exception {
		AuthInfoActivity1 step1 = start(AuthInfoActivity1.class);
		type(step1, "userName", "李四");
		type(step1, "IDNumber", idNumber);
		type(step1, "merName", "李四水果店");
		type(step1, "merAddr", "深圳市南山区科技园2号");
		select(step1, "merScope", "食品饮料烟酒零售");
		click(step1, "getDeviceIdBtn");
		DeviceTypeListActivity types = (DeviceTypeListActivity) follow(step1);
		ListView list = view(types, "deviceTypeList");
		// Row 1 is the Bpos type, as the first step-1 test then finds in the preferences and
		// AppState.
		shadowOf(list).performItemClick(1);
		idle();
		GetDeviceIdActivity reading = (GetDeviceIdActivity) follow(types);
		// The reader is plugged in only after GetDeviceIdActivity has opened and is waiting for
		// it.
		attach("BP000001");
		await(reading::isFinishing);
		// The id goes back through the type list to step 1, which fills posNo from it.
		returnResult(reading, types);
		returnResult(types, step1);
		assertEquals("BP000001", text(step1, "posNo"));
		click(step1, "nextStep");
		return step1;
	}

	private static void asStep1Leaves(String userName) {
		// MerchantInfo is static, so it is reset before the fields are set; values left by other
		// tests would leak in otherwise.
		MerchantInfo.reset();
		MerchantInfo.hasAuthInfo = false;
		MerchantInfo.editable = true;
		MerchantInfo.userName = userName;
		MerchantInfo.idNumber = "440304199002024562";
		MerchantInfo.merName = "李四水果店";
		MerchantInfo.merAddr = "深圳市南山区科技园2号";
		MerchantInfo.merScope = "食品饮料烟酒零售";
		MerchantInfo.termId = "88000001";
	}

	private static AuthInfoActivity2 fillStep2(String accountName) {
		AuthInfoActivity2 step2 = start(AuthInfoActivity2.class);
		type(step2, "accountName", accountName);
		select(step2, "provinceSp", "广东省");
		select(step2, "citySp", "深圳市");
		select(step2, "bankSp", "建设银行");
		type(step2, "branchBankName", "建设银行深圳科技园支行");
		type(step2, "cardNo", "6217000010001234567");
		click(step2, "nextStep");
		return step2;
	}

	@Test
	public void step1TakesANewMerchantsFormAndTheTerminalsTypeToStep2() throws Exception {
		AuthInfoActivity1 step1 = fillStep1("440304199002024562");
		assertEquals("Bpos", step1.getSharedPreferences("aishua", 0).getString("posType", null));
		assertEquals("Bpos", AppState.posType);
		assertEquals("食品饮料烟酒零售", MerchantInfo.merScope);
		assertTrue(follow(step1) instanceof AuthInfoActivity2);
	}

	@Test
	public void step1RefusesABadIdNumber() throws Exception {
		// Differs from the accepted number only in its final check digit.
		AuthInfoActivity1 step1 = fillStep1("440304199002024563");
		assertEquals("请检查身份证号码", toast());
		assertEquals(null, shadowOf(step1).getNextStartedActivity());
	}

	@Test
	public void step1ShowsWhatTheServerHoldsLockedOnceVerified() throws Exception {
		// SHOP is already verified on the backend, so step 1 fills from the server and locks its
		// fields.
		UserSession.getInstance().saveLogin(SHOP, "123456");
		AuthInfoActivity1 step1 = start(AuthInfoActivity1.class);
		assertEquals("张三", text(step1, "userName"));
		assertEquals("110105198001011238", text(step1, "IDNumber"));
		assertEquals("张三便利店", text(step1, "merName"));
		assertEquals("杂货超市", this.<Spinner>view(step1, "merScope").getSelectedItem());
		assertEquals("88000001", text(step1, "posNo"));
		assertFalse(view(step1, "userName").isEnabled());
		assertEquals(View.INVISIBLE, view(step1, "getDeviceIdBtn").getVisibility());
		click(step1, "nextStep");
		AuthInfoActivity2 step2 = (AuthInfoActivity2) follow(step1);
		assertEquals("北京市", this.<Spinner>view(step2, "citySp").getSelectedItem());
		assertEquals("工商银行", this.<Spinner>view(step2, "bankSp").getSelectedItem());
		assertEquals(View.GONE, view(step2, "nextStep").getVisibility());
	}

	@Test
	public void step2SendsTheSettlementAccountAndOpensStep3() throws Exception {
		asStep1Leaves("李四");
		AuthInfoActivity2 step2 = fillStep2("李四");
		assertTrue(follow(step2) instanceof AuthInfoActivity3);
		Map<String, String> held = backend.realName.details(NEW_SHOP);
		// These are the codes step 2 sends for the chosen city and bank.
		assertEquals("440300", held.get("BANKAREA"));
		assertEquals("105", held.get("BIGBANKCOD"));
		assertEquals("建设银行深圳科技园支行", held.get("BANKNAM"));
		assertEquals("7", backend.users.get(NEW_SHOP).status);
		assertEquals("李四水果店", backend.users.get(NEW_SHOP).merchantName);
		// Neither the ID number nor the account number may appear in the log.
		assertFalse(logged("440304199002024562") || logged("6217000010001234567"));
	}

	@Test
	public void step2RefusesAnAccountNameThatDiffersFromStep1() {
		asStep1Leaves("李四");
		AuthInfoActivity2 step2 = fillStep2("王五");
		assertEquals("开户名必须和申请人姓名一致", toast());
		assertEquals(null, shadowOf(step2).getNextStartedActivity());
		// A refused step sends nothing, so the backend holds no details for the shop.
		assertEquals(null, backend.realName.details(NEW_SHOP));
	}

	@Test
	public void step2SaysSoWhenTheAreasCannotBeHad() {
		asStep1Leaves("李四");
		// With the backend stopped, step 2 cannot load its area lists and shows the network toast
		// on start.
		backend.stop();
		start(AuthInfoActivity2.class);
		assertEquals("网络连接出错，请检查您的网络", toast());
	}

	@Test
	public void step3UploadsFourPhotosAndClosesTheStepsForReview() throws Exception {
		UserSession.getInstance().saveLogin(SHOP, "123456");
		// With this status, step 2's next button leads on to step 3; the verified-profile test
		// finds that button gone.
		backend.users.get(SHOP).status = "3";
		AuthInfoActivity1 step1 = start(AuthInfoActivity1.class);
		click(step1, "nextStep");
		AuthInfoActivity2 step2 = (AuthInfoActivity2) follow(step1);
		click(step2, "nextStep");
		AuthInfoActivity3 step3 = (AuthInfoActivity3) follow(step2);
		// Each view opens the camera; takePhoto then hands a photo back and the screen uploads it.
		String[] views = {"userImg", "IDImg1", "IDImg2", "cardImg"};
		for (String id : views) {
			takePhoto(step3, view(step3, id));
		}
		click(step3, "submitBtn");
		assertEquals("恭喜您，实名认证资料提交成功", toast());
		assertTrue(step3.isFinishing());
		returnResult(step3, step2);
		assertTrue(step2.isFinishing());
		returnResult(step2, step1);
		assertTrue(step1.isFinishing());

		Map<String, String> held = backend.realName.details(SHOP);
		// Each stored picture carries the type of the view it came from; note that IDImg2 lands in
		// CARDPIC2 with type IDPIC2.
		assertEquals("MYPIC", backend.realName.picture(held.get("MYPIC")).type);
		assertEquals("IDPIC", backend.realName.picture(held.get("IDPICURL")).type);
		assertEquals("IDPIC2", backend.realName.picture(held.get("CARDPIC2")).type);
		assertEquals("CARDPIC", backend.realName.picture(held.get("CARDPIC")).type);
		assertEquals("实名认证正在审核中！", text(start(VendorActivity.class), "userStatusTxt"));
	}

	@Test
	public void step3RefusesSubmitWithoutAllFourPhotos() throws Exception {
		UserSession.getInstance().saveLogin(SHOP, "123456");
		AuthInfoActivity3 step3 = start(AuthInfoActivity3.class);
		takePhoto(step3, view(step3, "userImg"));
		takePhoto(step3, view(step3, "IDImg1"));
		takePhoto(step3, view(step3, "cardImg"));
		click(step3, "submitBtn");
		assertEquals("请先上传图片", toast());
		assertFalse(step3.isFinishing());
		// The photos already taken stay uploaded even though submit is refused.
		assertNotNull(backend.realName.picture(step3.cardPicUrl));
	}

	/**
	 * Opens the screen and taps the view that opens the camera; the system then closes the app and
	 * makes the screen anew from its saved state, as the camera hands its photo back.
	 */
	private static <T extends Activity> T reopenedForCamera(Class<T> type, String trigger) {
		// setup() runs the screen up to resume before the camera trigger is clicked.
		ActivityController<T> closed = Robolectric.buildActivity(type).setup();
		click(closed.get(), trigger);
		Bundle state = new Bundle();
		closed.pause().stop().saveInstanceState(state);
		// Clearing the static tag mimics the process being killed, so the rebuilt screen must get
		// the tag from its saved state.
		AuthInfoActivity3.pictureTag = null;
		return Robolectric.buildActivity(type).setup(state).get();
	}

	@Test
	public void step3UploadsThePhotoTakenWhileTheSystemClosedTheApp() throws Exception {
		UserSession.getInstance().saveLogin(SHOP, "123456");
		AuthInfoActivity3 step3 = reopenedForCamera(AuthInfoActivity3.class, "IDImg1");
		takePhoto(step3);
		assertEquals("IDPIC", backend.realName.picture(step3.idPicUrl).type);
	}

	/**
	 * Set by openSuperAuth so a test can hand the last result back to the agreement screen.
	 */
	private SuperAuthActivity1 agreement;

	private SuperAuthActivity2 openSuperAuth() throws Exception {
		UserSession.getInstance().saveLogin(SHOP, "123456");
		VendorActivity vendor = start(VendorActivity.class);
		click(vendor, "superAuthBtn");
		agreement = (SuperAuthActivity1) follow(vendor);
		click(agreement, "nextBtn");
		// Without the box ticked, next opens nothing.
		assertEquals(null, shadowOf(agreement).getNextStartedActivity());
		((CheckBox) view(agreement, "agreeCheckeBox")).setChecked(true);
		click(agreement, "nextBtn");
		return (SuperAuthActivity2) follow(agreement);
	}

	/**
	 * Photographs the credit card on the opened super-authentication screen, swipes it through the
	 * reader of this type with its PIN, signs, and returns the result screen.
	 */
	private ResultOfDealActivity superAuthSwipe(SuperAuthActivity2 superAuth, String posType, String terminal,
			JackReader.Card card, String pin) throws Exception {
		takePhoto(superAuth, view(superAuth, "cditCardImage"));
		assertFalse(superAuth.isFinishing());
		assertEquals("CREDITPIC", backend.realName.picture(AppState.creditCardPath).type);
		click(superAuth, "swipeBtn");
		// The screen sets this on swipe; the superclass's @Before otherwise leaves it as
		// "SwipeCardActivity".
		assertEquals("SuperAuthActivity2", AppState.swipeFrom);
		// swipeCard takes the amount from the intent superAuth started; sign then hands every
		// result back to superAuth.
		return (ResultOfDealActivity) sign(swipeCard(superAuth, posType, terminal, card, pin), superAuth);
	}

	@Test
	public void superAuthTakesTheCreditCardsPhotoThenSwipesIt() throws Exception {
		backend.users.get(SHOP).superStatus = "1";
		SuperAuthActivity2 superAuth = openSuperAuth();
		select(superAuth, "provinceSp", "浙江省");
		select(superAuth, "citySp", "宁波市");
		assertEquals("宁波市", MerchantInfo.cityName);
		ResultOfDealActivity result = superAuthSwipe(superAuth, "BBposEmv", "88000001", CREDIT_CARD, "654321");
		assertEquals("交易成功!", text(result, "text"));
		assertEquals("交易金额:1元", text(result, "detail"));
		assertEquals(900, backend.payments.cards.get(CREDIT_CARD.pan).balance);
		assertEquals("2", backend.users.get(SHOP).superStatus);
		click(result, "button");
		// The result screen's button opens a dialog, and the negative answer lets the result go
		// back.
		answer(DialogInterface.BUTTON_NEGATIVE);
		returnResult(result, superAuth);
		assertTrue(superAuth.isFinishing());
		returnResult(superAuth, agreement);
		assertTrue(agreement.isFinishing());
		assertEquals("正在审核中", text(start(VendorActivity.class), "supAuthStatusTxt"));
	}

	@Test
	public void superAuthThroughTheSposReaderGoesUnderItsOwnCode() throws Exception {
		backend.users.get(SHOP).superStatus = "3";
		SuperAuthActivity2 superAuth = openSuperAuth();
		assertEquals("交易成功!", text(superAuthSwipe(superAuth, "Spos", "SK000001", CREDIT_CARD, "654321"), "text"));
		assertEquals("2", backend.users.get(SHOP).superStatus);
	}

	@Test
	public void superAuthDoesNotTakeAFailedSwipeForDone() throws Exception {
		backend.users.get(SHOP).superStatus = "3";
		SuperAuthActivity2 superAuth = openSuperAuth();
		takePhoto(superAuth, view(superAuth, "cditCardImage"));
		click(superAuth, "swipeBtn");
		// Hands the started intent back with request code 101, an empty LOGNO and a failure
		// message, as a failed swipe would.
		shadowOf(superAuth).receiveResult(shadowOf(superAuth).getNextStartedActivity(), 101,
				new Intent().putExtra("LOGNO", "").putExtra("result", "设备忙"));
		idle();
		assertEquals("设备忙", shadowOf(dialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		// A failed swipe leaves the screen canceled, not done.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(superAuth).getResultCode());
	}

	@Test
	public void superAuthUploadsThePhotoTakenWhileTheSystemClosedTheApp() throws Exception {
		UserSession.getInstance().saveLogin(SHOP, "123456");
		takePhoto(reopenedForCamera(SuperAuthActivity2.class, "cditCardImage"));
		assertEquals("CREDITPIC", backend.realName.picture(AppState.creditCardPath).type);
	}

	@Test
	public void superAuthRefusesTheSwipeWithoutAPhoto() throws Exception {
		backend.users.get(SHOP).superStatus = "3";
		// A path left in AppState is not enough; no photo was taken on this screen, so the swipe
		// is refused.
		AppState.creditCardPath = "13800138000_CREDITPIC_1.jpg";
		SuperAuthActivity2 superAuth = openSuperAuth();
		click(superAuth, "swipeBtn");
		assertEquals("请先上传信用卡照片", toast());
		assertEquals(null, shadowOf(superAuth).getNextStartedActivity());
	}
}
