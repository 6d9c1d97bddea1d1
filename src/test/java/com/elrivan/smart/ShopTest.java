/*
 * Drives the micro shop and the mall against a fresh database, session and login for each test.
 * Goods and addresses are seeded straight through ProductDao and MallAddressDao, and the screens
 * are then checked for what they list and write back. Camera and album answers are fed in with
 * answerRequest, one request at a time, so every crop request can be checked against the photo or
 * picked image it came from. The mall tests share a cart built by tapping goods and follow it to
 * the order screen, then to address choice, where a tapped address is stored in the session.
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.elrivan.smart.activity.BmHomeActivity;
import com.elrivan.smart.activity.shop.MainMallActivity;
import com.elrivan.smart.activity.shop.MainMallAddressActivity;
import com.elrivan.smart.activity.shop.MainMallAddressEditActivity;
import com.elrivan.smart.activity.shop.MainMallDealActivity;
import com.elrivan.smart.activity.shop.MainMicroGoodDetailActivity;
import com.elrivan.smart.activity.shop.MainMicroShopActivity;
import com.elrivan.smart.activity.shop.MainMicroShopAddGoodsActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.data.DatabaseHelper;
import com.elrivan.smart.data.model.ReceiptInfo;
import com.elrivan.smart.data.model.TransInfo;
import com.elrivan.smart.data.model.TransactionData;
import com.elrivan.smart.data.remote.MallAddressDao;
import com.elrivan.smart.data.remote.ProductDao;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.UserSession;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The micro shop with its goods, and the mall with its cart, order and delivery addresses. */
public class ShopTest extends AppTest {

	@Before
	public void freshShop() throws Exception {
		UserSession.getInstance().saveLogin("13800138000", "123456");
		AppState.appName = "Smart";
		// A new TransInfo session clears any delivery address chosen by an earlier test, since
		// tapping an address writes it into the session.
		MyApplication.setSession(new TransInfo());
		// The database helper is held statically; each test opens its own app's database.
		Field helper = DatabaseHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		// The helper is closed and nulled only when set, so the first test, which has no helper
		// yet, skips this step.
		if (helper.get(null) != null) {
			((DatabaseHelper) helper.get(null)).close();
			helper.set(null, null);
		}
		mediaScanner();
	}

	/**
	 * One tiny 8 by 8 bitmap serves as both a stored product picture and the camera or crop
	 * result.
	 */
	private static Bitmap picture() {
		return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Seeds one product with a JPEG of the test bitmap as its picture. The false flag makes this a
	 * plain insert, which must report success.
	 */
	private static void product(String name, String price) {
		TransactionData product = new TransactionData();
		product.setName(name);
		product.setPrice(price);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture().compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		product.setPayload(jpeg.toByteArray());
		// The false flag here inserts a new row; the update test passes true instead.
		assertTrue(new ProductDao().insertProduct(product, false));
	}

	private static void address(String name, String detail, String phone) {
		TransInfo address = new TransInfo();
		address.setName(name);
		address.setAddress(detail);
		address.setPhone(phone);
		assertTrue(new MallAddressDao().insertAddress(address, false));
	}

	/**
	 * Opens the home screen, clicks the tile with this id name and returns the activity that click
	 * started.
	 */
	private static Activity fromHome(String tile) throws Exception {
		BmHomeActivity home = start(BmHomeActivity.class);
		click(home, tile);
		return follow(home);
	}

	/**
	 * The position is passed as both the item position and its id, and idling afterwards lets the
	 * screen's posted work finish before the caller asserts.
	 */
	private static void tap(Activity activity, String list, int position) {
		AbsListView view = view(activity, list);
		view.performItemClick(row(activity, list, position), position, position);
		idle();
	}

	/**
	 * Looks up the id by name through ResourceUtil in the row's own context, since tests know
	 * views only by their resource names.
	 */
	private static View rowView(View row, String id) {
		return row.findViewById(ResourceUtil.getResId(row.getContext(), "id", id));
	}

	/** Hands the answer back for the screen's last request, as the camera or picker would. */
	private static Intent answerRequest(Activity activity, Intent data) {
		// Takes the screen's pending request, answers it with RESULT_OK and the given data, and
		// returns the request so the caller can check its action or data.
		Intent request = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
		idle();
		return request;
	}

	@Test
	public void microShopListsGoodsAndItsEditToggleShowsDeleteIcons() throws Exception {
		product("苹果", "12");
		product("香蕉", "5");
		Activity shop = fromHome("tile10");
		assertTrue(shop instanceof MainMicroShopActivity);
		assertEquals(2, rows(shop, "micro_shop_grid"));
		View apple = row(shop, "micro_shop_grid", 0);
		assertEquals("苹果", rowText(apple, "product_name"));
		// The stored price "12" is shown as ￥12元.
		assertEquals("￥12元", rowText(apple, "product_price"));
		assertNotNull(((ImageView) rowView(apple, "product_image")).getDrawable());
		// Delete icons stay hidden until edit mode is on.
		assertEquals(View.GONE, rowView(apple, "grid_delete_button").getVisibility());

		// The edit button toggles: the first click shows 完成 and the delete icons, and the second
		// hides them again.
		click(shop, "micro_shop_edit");
		assertEquals("完成", text(shop, "micro_shop_edit"));
		assertEquals(View.VISIBLE, rowView(row(shop, "micro_shop_grid", 1), "grid_delete_button").getVisibility());
		click(shop, "micro_shop_edit");
		assertEquals(View.GONE, rowView(row(shop, "micro_shop_grid", 1), "grid_delete_button").getVisibility());

		click(shop, "micro_shop_add");
		assertTrue(follow(shop) instanceof MainMicroShopAddGoodsActivity);
	}

	@Test
	public void updatingGoodsRewritesOnlyTheirOwnRow() {
		product("苹果", "12");
		product("香蕉", "5");
		TransactionData banana = new TransactionData();
		banana.setName("香蕉");
		banana.setPrice("5");
		banana.setType("水果");
		// The true flag rewrites the existing banana row, so the second row in the query now
		// carries the type while the apple row is left as it was.
		assertTrue(new ProductDao().insertProduct(banana, true));
		List goods = new ProductDao().queryProducts();
		assertEquals("苹果", ((TransactionData) goods.get(0)).getName());
		assertEquals("水果", ((TransactionData) goods.get(1)).getType());
	}

	@Test
	public void deletingGoodsAsksFirstAndEndsEditingWithTheLast() throws Exception {
		product("苹果", "12");
		product("香蕉", "5");
		Activity shop = start(MainMicroShopActivity.class);
		click(shop, "micro_shop_edit");
		rowView(row(shop, "micro_shop_grid", 0), "grid_delete_button").performClick();
		// Cancelling the confirm leaves both goods in place.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, rows(shop, "micro_shop_grid"));

		rowView(row(shop, "micro_shop_grid", 0), "grid_delete_button").performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows(shop, "micro_shop_grid"));
		assertEquals("香蕉", rowText(row(shop, "micro_shop_grid", 0), "product_name"));
		// Deletion reaches the database, not just the grid.
		List left = new ProductDao().queryProducts();
		assertEquals(1, left.size());
		assertEquals("香蕉", ((TransactionData) left.get(0)).getName());

		rowView(row(shop, "micro_shop_grid", 0), "grid_delete_button").performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows(shop, "micro_shop_grid"));
		// Removing the last item also ends edit mode through the static isEditing flag.
		assertFalse(MainMicroShopActivity.isEditing);
	}

	@Test
	public void goodsWithACameraPictureAreAddedAndListed() throws Exception {
		Activity shop = start(MainMicroShopActivity.class);
		click(shop, "micro_shop_add");
		Activity adding = follow(shop);
		type(adding, "add_good_name", "苹果");
		type(adding, "add_good_price", "12");

		click(adding, "add_goods_camera");
		// The positive answer picks the camera, so takePhoto supplies the photo's Uri.
		answer(DialogInterface.BUTTON_POSITIVE);
		Uri photo = takePhoto(adding);
		// The camera result leads to a crop request on the same photo, and the crop's data bitmap
		// becomes the goods' picture.
		Intent crop = answerRequest(adding, new Intent().putExtra("data", picture()));
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());

		click(adding, "add_good_button");
		Activity listed = follow(adding);
		assertTrue(listed instanceof MainMicroShopActivity);
		assertEquals(1, rows(listed, "micro_shop_grid"));
		assertEquals("苹果", rowText(row(listed, "micro_shop_grid", 0), "product_name"));
		TransactionData stored = (TransactionData) new ProductDao().queryProducts().get(0);
		assertEquals("12", stored.getPrice());
		assertNotNull(stored.getPayload());
	}

	@Test
	public void goodsNeedANameAPriceAndAPictureWhichTheAlbumCanGive() throws Exception {
		Activity adding = start(MainMicroShopAddGoodsActivity.class);
		type(adding, "add_good_name", "苹果");
		// A price of only a space counts as empty and gets the same toast as an empty name.
		type(adding, "add_good_price", " ");
		click(adding, "add_good_button");
		assertEquals("商品名或价格不能为空！", toast());
		type(adding, "add_good_name", "");
		type(adding, "add_good_price", "12");
		click(adding, "add_good_button");
		assertEquals("商品名或价格不能为空！", toast());

		type(adding, "add_good_name", "苹果");
		click(adding, "add_good_button");
		// The picture is checked only after name and price pass, and nothing is stored until it is
		// present.
		assertEquals("请先给商品添加一张图片", toast());
		assertEquals(0, new ProductDao().queryProducts().size());

		click(adding, "add_goods_camera");
		// The negative answer picks the album, so the first request is ACTION_PICK, and its chosen
		// Uri is the one sent on to crop.
		answer(DialogInterface.BUTTON_NEGATIVE);
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		Intent pick = answerRequest(adding, new Intent().setData(chosen));
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Intent crop = answerRequest(adding, new Intent().putExtra("data", picture()));
		assertEquals(chosen, crop.getData());
		click(adding, "add_good_button");
		assertEquals(1, new ProductDao().queryProducts().size());
	}

	@Test
	public void tappingGoodsOpensTheirDetail() throws Exception {
		product("苹果", "12");
		Activity shop = start(MainMicroShopActivity.class);
		tap(shop, "micro_shop_grid", 0);
		Activity detail = follow(shop);
		assertTrue(detail instanceof MainMicroGoodDetailActivity);
		assertEquals("苹果", text(detail, "good_detail_name"));
		assertEquals("￥12元", text(detail, "good_detail_price"));
		assertNotNull(ShopTest.<ImageView>view(detail, "good_detail_image").getDrawable());
	}

	private static Activity mallWithCart() throws Exception {
		product("苹果", "12");
		product("香蕉", "5");
		Activity mall = fromHome("tile9");
		// Tapping apple, banana and apple again gives two cart lines, with apples at amount 2.
		tap(mall, "mall_goods_list", 0);
		tap(mall, "mall_goods_list", 1);
		tap(mall, "mall_goods_list", 0);
		// Idles the main looper for one second so the delayed work after the taps has run; the
		// test expects mall_flying hidden by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return mall;
	}

	@Test
	public void mallPutsTappedGoodsInTheCartAndCountsThemOnTheBadge() throws Exception {
		Activity mall = mallWithCart();
		assertTrue(mall instanceof MainMallActivity);
		assertEquals(2, rows(mall, "mall_goods_list"));
		assertEquals(View.VISIBLE, view(mall, "mall_order_amount").getVisibility());
		// The badge counts every tap (2 + 1 = 3), while the cart keeps one line per product.
		assertEquals("3", text(mall, "mall_order_amount"));
		assertEquals(View.GONE, view(mall, "mall_flying").getVisibility());
		List cart = MyApplication.getCachedItems();
		assertEquals(2, cart.size());
		ReceiptInfo apples = (ReceiptInfo) cart.get(0);
		assertEquals("苹果 2 12", apples.getName() + " " + apples.getAmount() + " " + apples.getPrice());

		click(mall, "mall_order_button");
		assertTrue(follow(mall) instanceof MainMallDealActivity);
	}

	@Test
	public void orderListsEachLineWithItsPriceAndTheTotal() throws Exception {
		Activity mall = mallWithCart();
		click(mall, "mall_order_button");
		Activity deal = follow(mall);
		assertEquals(2, rows(deal, "deal_list"));
		View apples = row(deal, "deal_list", 0);
		// A line's price is amount times unit price, 2 × 12 = 24. Banana is 1 × 5 = 5, and the
		// total is 24 + 5 = 29.
		assertEquals("苹果 2 24", rowText(apples, "product_name") + " " + rowText(apples, "product_amount")
				+ " " + rowText(apples, "product_price"));
		assertEquals("5", rowText(row(deal, "deal_list", 1), "product_price"));
		assertEquals("合计：￥29元", text(deal, "deal_total"));
		// No address has been chosen yet, because the session was reset before the test.
		assertEquals("请选择收货地址", text(deal, "deal_address"));
		click(deal, "deal_choose_address");
		assertTrue(follow(deal) instanceof MainMallAddressActivity);
	}

	@Test
	public void newAddressIsListedAndTappingItMakesItTheOrdersAddress() throws Exception {
		Activity list = start(MainMallAddressActivity.class);
		assertEquals(0, rows(list, "address_list"));
		click(list, "address_add");
		Activity edit = follow(list);
		assertEquals("新增地址", text(edit, "address_edit_title"));
		// A new address offers no delete button.
		assertEquals(View.GONE, view(edit, "address_edit_delete").getVisibility());
		type(edit, "address_edit_name", "张三");
		type(edit, "address_edit_detail", "北京市朝阳区1号");
		click(edit, "address_edit_save");
		// Save refuses until the name, detail and phone are all filled in.
		assertEquals("请将信息填写完整", toast());
		type(edit, "address_edit_phone", "13800138000");
		click(edit, "address_edit_save");

		list = follow(edit);
		assertTrue(list instanceof MainMallAddressActivity);
		View row = row(list, "address_list", 0);
		// The row's user_name_text holds the detail address, and detail_address_text holds name
		// and phone joined by " , ".
		assertEquals("北京市朝阳区1号", rowText(row, "user_name_text"));
		assertEquals("张三 , 13800138000", rowText(row, "detail_address_text"));
		tap(list, "address_list", 0);
		// Tapping a row writes its address into the session and opens the order screen. That
		// screen shows the name and phone, a newline, then the detail.
		assertEquals("北京市朝阳区1号", MyApplication.getSession().getAddress());
		Activity deal = follow(list);
		assertTrue(deal instanceof MainMallDealActivity);
		assertEquals("张三 , 13800138000\n北京市朝阳区1号", text(deal, "deal_address"));
	}

	@Test
	public void anAddressIsChangedAndDeletedAfterAConfirm() throws Exception {
		address("张三", "北京市朝阳区1号", "13800138000");
		address("李四", "上海市浦东新区2号", "13900139000");
		Activity list = start(MainMallAddressActivity.class);
		rowView(row(list, "address_list", 0), "mall_address_edit").performClick();
		Activity edit = follow(list);
		assertTrue(edit instanceof MainMallAddressEditActivity);
		assertEquals("编辑地址", text(edit, "address_edit_title"));
		assertEquals("张三", text(edit, "address_edit_name"));
		type(edit, "address_edit_detail", "北京市海淀区3号");
		click(edit, "address_edit_save");
		list = follow(edit);
		// Editing still leaves two rows, but the rewritten address is now queried last, after 李四.
		assertEquals(2, rows(list, "address_list"));
		List stored = new MallAddressDao().queryAddresses();
		assertEquals("李四", ((TransInfo) stored.get(0)).getName());
		assertEquals("北京市海淀区3号", ((TransInfo) stored.get(1)).getAddress());

		// Row 0 is now 李四, so deleting it leaves only 张三.
		rowView(row(list, "address_list", 0), "mall_address_edit").performClick();
		edit = follow(list);
		click(edit, "address_edit_delete");
		// Cancelling the delete keeps both addresses stored.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, new MallAddressDao().queryAddresses().size());
		click(edit, "address_edit_delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		list = follow(edit);
		assertEquals(1, rows(list, "address_list"));
		assertEquals("张三 , 13800138000", rowText(row(list, "address_list", 0), "detail_address_text"));
	}
}
