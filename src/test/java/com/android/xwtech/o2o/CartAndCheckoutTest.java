/*
 * Drives the app's cart, checkout, payment, invoice, balloon-game and 365-fund screens end to end
 * against the shop server the base class starts, checking both what the screens show and what the
 * server's shop state holds afterwards. Each test signs the seeded user in and fills the cart
 * through the app's own add-cart request. It then walks the screens by hand: a screen opened by
 * another is rebuilt from the opener's started intent, and its result is handed back with
 * receiveResult. All reads and edits of server.shop take its lock, so they never overlap a request
 * the server is answering. Waits poll the main looper, because answers arrive on Volley's threads.
 */
package com.android.xwtech.o2o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.android.xwtech.o2o.activity.AddressAddActivity;
import com.android.xwtech.o2o.activity.BlowUpBallonActivity;
import com.android.xwtech.o2o.activity.BrandSpreadSelectActivity;
import com.android.xwtech.o2o.activity.CaculateActivity;
import com.android.xwtech.o2o.activity.CouponsSelectActivity;
import com.android.xwtech.o2o.activity.GoodsDetailsActivity;
import com.android.xwtech.o2o.activity.GrabRedInvelopeActivity;
import com.android.xwtech.o2o.activity.MyTicketActivity;
import com.android.xwtech.o2o.activity.SelectAddressActivity;
import com.android.xwtech.o2o.activity.SelectStoreActivity;
import com.android.xwtech.o2o.activity.ShoppingCartActivity;
import com.android.xwtech.o2o.activity.UserCenterActivity;
import com.android.xwtech.o2o.activity.WebViewActivity;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.Shop;

/** Issue 9: the cart, checking out and paying, the invoice and the balloon game, the 365 fund. */
public class CartAndCheckoutTest extends AppTestBase {

	/**
	 * Goes from goods details to the cart, then through the cart's plus, minus and delete buttons,
	 * checking the server's cart line after each step.
	 */
	@Test
	public void cartFromGoodsDetails() {
		signIn();
		GoodsDetailsActivity details = start(GoodsDetailsActivity.class, new Intent().putExtra("goods_id", "g1"));
		ViewGroup props = (ViewGroup) details.findViewById(R.id.layout_props);
		// The four children appear once the goods answer is shown. Children 1 and 3 are the radio
		// groups whose first choices are tapped next, and the resulting line is later checked as
		// 红色 and S.
		waitFor(() -> props.getChildCount() == 4);
		((RadioGroup) props.getChildAt(1)).getChildAt(0).performClick();
		((RadioGroup) props.getChildAt(3)).getChildAt(0).performClick();
		// A stock of 5 is shown once the chosen props name a product.
		waitFor(() -> text(details.findViewById(R.id.tv_stock)).contains("5"));
		click(details, R.id.btn_add_cart);
		waitFor(() -> "已加入购物车".equals(toast()));
		click(details, R.id.btn_cart);
		// The cart button only records an intent, so the cart screen is built from it here.
		ShoppingCartActivity cart = start(ShoppingCartActivity.class, opened(details, ShoppingCartActivity.class));
		waitFor(() -> cart.findViewById(R.id.layout_checkout_parent).getVisibility() == View.VISIBLE);
		String line = text(row(cart, R.id.lv_cart, 0));
		assertTrue(line, line.contains("碎花雪纺连衣裙") && line.contains("红色") && line.contains("S") && line.contains("￥199"));
		assertEquals("￥199.00", shown(cart, R.id.tv_total_sg_amount_value));
		// Two-digit minutes from 10 to 29, then seconds; \s* and (?s) allow the newline that
		// text() appends, as in "29:59\n".
		assertTrue(text(cart.findViewById(R.id.tv_countdown_time)).matches("(?s)[12]\\d:\\d\\d\\s*"));

		click(row(cart, R.id.lv_cart, 0), R.id.tv_add);
		// One more of the ￥199 product makes the total 2 × 199 = ￥398.00.
		waitFor(() -> text(cart.findViewById(R.id.tv_total_sg_amount_value)).contains("￥398.00"));
		assertEquals(2, cartLine("g1p1").number);
		click(row(cart, R.id.lv_cart, 0), R.id.tv_sub);
		waitFor(() -> text(cart.findViewById(R.id.tv_total_sg_amount_value)).contains("￥199.00"));
		assertEquals(1, cartLine("g1p1").number);

		click(row(cart, R.id.lv_cart, 0), R.id.btn_delete);
		// Deleting asks first, through the dialog fragment tagged deleteDialog.
		View dialog = dialog(cart, "deleteDialog");
		assertTrue(text(dialog).contains("您确定要将该商品从购物车删除吗？"));
		click(dialog, R.id.btn_confirm);
		waitFor(() -> "删除成功".equals(toast()));
		assertEquals(null, cartLine("g1p1"));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.layout_empty_tip).getVisibility());
	}

	@Test
	public void cartLimitStockAndExpiredHold() {
		signIn();
		// This gives two of g1p1 (the per-person limit) and one of g2p1.
		addCart("g1", "g1p1");
		addCart("g1", "g1p1");
		addCart("g2", "g2p1");
		synchronized (server.shop) {
			// With no stock left at store s1, the server refuses to raise g2p1.
			server.shop.product("g2p1").stock.put("s1", 0);
		}
		ShoppingCartActivity cart = openCart();
		click(row(cart, R.id.lv_cart, 0), R.id.tv_add);
		// This is checked right after the tap, with no wait.
		assertEquals("每人限购两件", toast());
		click(row(cart, R.id.lv_cart, 1), R.id.tv_add);
		waitFor(() -> "库存不足".equals(toast()));
		assertEquals(1, cartLine("g2p1").number);

		// The hold ends one second ago, so the next cart screen offers to re-add the goods.
		expireHold();
		ShoppingCartActivity expired = start(ShoppingCartActivity.class);
		View dialog = dialog(expired, "readd_dialog");
		assertTrue(text(dialog).contains("购物车中的商品已超过保留时间"));
		click(dialog, R.id.btn_confirm);
		waitFor(() -> expired.findViewById(R.id.layout_checkout).isShown() && text(expired.findViewById(R.id.tv_countdown_time)).matches("(?s)[12]\\d:\\d\\d\\s*"));
		synchronized (server.shop) {
			// The renewed hold end is more than 1000 s ahead, measured in seconds like the clock
			// it is compared with.
			assertTrue(server.shop.userById(1).cart_validtime > System.currentTimeMillis() / 1000 + 1000);
		}

		expireHold();
		synchronized (server.shop) {
			// Now g2p1 has no stock at s1 or at s2, so the re-add drops it.
			server.shop.product("g2p1").stock.put("s2", 0);
		}
		ShoppingCartActivity partly = start(ShoppingCartActivity.class);
		View confirm = dialog(partly, "readd_dialog").findViewById(R.id.btn_confirm);
		synchronized (server.shop) { // the answer comes after the dialog has closed, as over a real network
			confirm.performClick();
			ShadowLooper.idleMainLooper();
		}
		// The failure names the dropped goods, while g1p1 keeps its count of 2.
		assertTrue(text(dialog(partly, "readd_dialog_failed")).contains("真丝印花连衣裙 已售完或特卖已结束，已移出购物车"));
		assertEquals(null, cartLine("g2p1"));
		assertEquals(2, cartLine("g1p1").number);

		expireHold();
		ShoppingCartActivity cleared = start(ShoppingCartActivity.class);
		// Cancelling the re-add empties the cart instead.
		click(dialog(cleared, "readd_dialog"), R.id.btn_cancel);
		waitFor(() -> "购物车已清空".equals(toast()));
		assertEquals(null, cartLine("g1p1"));
		assertEquals(View.VISIBLE, cleared.findViewById(R.id.layout_empty_tip).getVisibility());
	}

	/**
	 * Two of g1p1 are ￥398; the promotion 满200减20 brings this to ￥378.
	 */
	@Test
	public void checksOutWithDeliveryCouponsAndBalance() {
		signIn();
		addCart("g1", "g1p1");
		addCart("g1", "g1p1");
		CaculateActivity calc = checkout().get();
		waitFor(() -> text(calc.findViewById(R.id.layout_promotion_save)).contains("满200减20")
				&& calc.findViewById(R.id.layout_coupons).getVisibility() == View.VISIBLE);
		assertEquals("￥378.00", payAmount(calc));

		click(calc, R.id.layout_send_way);
		// Choice 0 of the send-way dialog is delivery; with no saved address, it opens the
		// add-address screen.
		pick(calc, "select_dialog", 0);
		AddressAddActivity add = open(calc, AddressAddActivity.class);
		// Backing out with nothing typed is refused with a toast, and the screen stays open.
		add.onBackPressed();
		assertEquals("请添加收获地址", toast());
		assertFalse(add.isFinishing());
		type(add, R.id.receiver_edittext, "张三");
		type(add, R.id.receiver_phone_edittext, "13900139000");
		type(add, R.id.send_detailed_address_edittext, "文三路100号");
		click(add, R.id.layout_title_right);
		// Saving goes through the server, so the screen finishes only after the answer.
		waitFor(add::isFinishing);
		back(calc, add);
		waitFor(() -> text(calc.findViewById(R.id.layout_address_has)).contains("张三"));
		// A second saved address, 李四, is added on the server with us_id 9001.
		addAddress("李四");
		click(calc, R.id.layout_send_way);
		pick(calc, "select_dialog", 0);
		SelectAddressActivity select = open(calc, SelectAddressActivity.class);
		synchronized (server.shop) {
			// The select screen gets the id of the address in use, which is 张三's, the first in the
			// list.
			assertEquals(server.shop.addresses.get(0).us_id, select.getIntent().getStringExtra("id"));
		}
		// Row 1 is 李四, added second.
		tap(select, R.id.listView, 1);
		back(calc, select);
		assertTrue(text(calc.findViewById(R.id.layout_address_has)).contains("李四"));

		click(calc, R.id.layout_coupons);
		CouponsSelectActivity coupons = open(calc, CouponsSelectActivity.class);
		tap(coupons, R.id.lv_coupons, 1);
		back(calc, coupons);
		assertEquals("满300减30元券", shown(calc, R.id.tv_coupons_name));
		// The 满300减30 coupon takes another 30: 378 − 30 = ￥348.
		assertEquals("￥348.00", payAmount(calc));

		click(calc, R.id.tv_brand_coupon);
		BrandSpreadSelectActivity brand = open(calc, BrandSpreadSelectActivity.class);
		tap(brand, R.id.ls_brand_select, 0);
		click(dialog(brand, "deleteDialog"), R.id.btn_confirm);
		back(calc, brand);
		assertEquals("艾米品牌推广券", shown(calc, R.id.tv_brand_coupon));
		assertEquals("￥378.00", shown(calc, R.id.tv_total_discount_amount));
		// The brand coupon takes a further 20 off what is paid: 348 − 20 = ￥328.
		assertEquals("￥328.00", payAmount(calc));

		click(calc, R.id.cb_invoice);
		// The box pays from the account balance: nothing is left to pay, and the field shows what
		// remains, 1000 − 328 = 672. The fund test likewise ends at 811 after paying 189.
		assertEquals("￥ 0.00", payAmount(calc));
		assertEquals("￥(672.00)", shown(calc, R.id.et_invoice_title));
		type(calc, R.id.et_remarke, "周末送货");
		click(calc, R.id.btn_checkout_now);
		Intent ticket = next(calc, MyTicketActivity.class);
		synchronized (server.shop) {
			Shop.Order o = server.shop.orders.get(0);
			// The ticket screen gets the order_sn of the order made, and the order is stored as
			// paid ("2").
			assertEquals(ticket.getStringExtra("order_sn"), o.order_sn);
			assertEquals("2", o.pay_status);
			assertEquals("李四", o.os_receiver);
			assertEquals("周末送货", o.memo);
			assertEquals(328, o.account_amount, 0.001);
			assertEquals(2, o.coupons.size());
			assertEquals(672, server.shop.userById(1).balance, 0.001);
			assertTrue(server.shop.userById(1).cart.isEmpty());
		}
	}

	/**
	 * The brand coupon chosen before the goods list is expanded must still be chosen afterwards,
	 * and it is the order's only coupon.
	 */
	@Test
	public void keepsABrandCouponWhenAllGoodsAreShown() {
		signIn();
		addCart("g1", "g1p1");
		addCart("g2", "g2p1");
		addCart("g5", "g5p1");
		CaculateActivity calc = checkout().get();
		click(calc, R.id.tv_brand_coupon);
		BrandSpreadSelectActivity brand = open(calc, BrandSpreadSelectActivity.class);
		tap(brand, R.id.ls_brand_select, 0);
		click(dialog(brand, "deleteDialog"), R.id.btn_confirm);
		back(calc, brand);
		// This expands the list so that all three goods are shown.
		click(calc, R.id.layout_view_more);
		assertEquals("艾米品牌推广券", shown(calc, R.id.tv_brand_coupon));
		pickup(calc, 0);
		click(calc, R.id.cb_invoice);
		click(calc, R.id.btn_checkout_now);
		next(calc, MyTicketActivity.class);
		assertEquals(1, order(0).coupons.size());
	}

	@Test
	public void couponListEndsItsRefresh() {
		signIn();
		// The goods are passed as JSON, one entry per product with its count, for which the
		// coupons are listed.
		CouponsSelectActivity coupons = start(CouponsSelectActivity.class, new Intent().putExtra("goods", "[{\"product_id\":\"g1p1\",\"goods_number\":\"2\"}]"));
		waitFor(() -> text(coupons).contains("满300减30元券"));
		refresh(coupons, R.id.lv_coupons);
		assertTrue(text(coupons).contains("满300减30元券"));
	}

	/**
	 * Three refusals in a row: no send way, pickup with no store, then delivery with no address.
	 * No order reaches the server.
	 */
	@Test
	public void checkoutChecks() {
		signIn();
		addCart("g1", "g1p1");
		addAddress("李四");
		CaculateActivity calc = checkout().get();
		click(calc, R.id.btn_checkout_now);
		assertEquals("请选择配送方式", toast());

		click(calc, R.id.layout_send_way);
		pick(calc, "select_dialog", 1);
		SelectStoreActivity store = open(calc, SelectStoreActivity.class);
		// Leaving through the title bar picks no store.
		click(store, R.id.layout_title_left);
		back(calc, store);
		click(calc, R.id.btn_checkout_now);
		assertEquals("请选择自提门店", toast());
		click(calc, R.id.btn_select_store);
		pickStore(calc, 0);
		assertTrue(text(calc.findViewById(R.id.layout_store)).contains("西湖时尚广场一楼店"));

		click(calc, R.id.layout_send_way);
		pick(calc, "select_dialog", 0);
		SelectAddressActivity select = open(calc, SelectAddressActivity.class);
		// An address is saved, but leaving without choosing one still leaves delivery with no
		// address.
		click(select, R.id.layout_title_left);
		back(calc, select);
		click(calc, R.id.btn_checkout_now);
		assertEquals("请选择收货地址", toast());
		synchronized (server.shop) {
			assertTrue(server.shop.orders.isEmpty());
		}
	}

	@Test
	public void checkoutCanBeTappedAgainAfterItFails() {
		signIn();
		addCart("g1", "g1p1");
		CaculateActivity calc = checkout().get();
		pickup(calc, 0);
		click(calc, R.id.cb_invoice);
		synchronized (server.shop) { // sold out at the store meanwhile: the server refuses the order
			server.shop.product("g1p1").stock.put("s1", 0);
		}
		View checkout = calc.findViewById(R.id.btn_checkout_now);
		click(calc, R.id.btn_checkout_now);
		// Waiting for the button to be clickable again shows that the refused order has been
		// handled.
		waitFor(checkout::isClickable);
		// A second click unticks the balance box; with the server stopped, this try fails on the
		// network.
		click(calc, R.id.cb_invoice);
		server.stop();
		click(calc, R.id.btn_checkout_now);
		waitFor(checkout::isClickable);
		synchronized (server.shop) {
			assertTrue(server.shop.orders.isEmpty());
		}
	}

	@Test
	public void storeListEndsARefreshThatFails() {
		SelectStoreActivity store = start(SelectStoreActivity.class);
		waitFor(() -> text(store).contains("西湖时尚广场一楼店"));
		server.stop();
		// refresh waits until the 正在刷新 row is gone, even though the request failed.
		refresh(store, R.id.listView);
		assertEquals("网络请求失败，请检查网络是否连接", toast());
	}

	@Test
	public void paysByAlipayThenAsksInvoiceAndOpensGame() throws Exception {
		signIn();
		addCart("g1", "g1p1");
		CaculateActivity calc = checkout().get();
		pickup(calc, 0);
		assertEquals("￥199.00", payAmount(calc));
		// The app reads resultStatus 9000 as paid and toasts 支付成功.
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		click(calc, R.id.btn_checkout_now);
		// Choice 0 of the payment dialog is Alipay, stored as pay_type alipay.
		pick(calc, "select_payment_dialog", 0);
		MyTicketActivity ticket = open(calc, MyTicketActivity.class);
		assertEquals("支付成功", toast());
		Shop.Order o = order(0);
		assertEquals("2", o.pay_status);
		assertEquals("s1", o.store_id);
		assertEquals("alipay", o.pay_type);

		// Ticking asks for an invoice and shows the field for its title.
		click(ticket, R.id.cb_need_ticket);
		assertEquals(View.VISIBLE, ticket.findViewById(R.id.rel_ticket_text).getVisibility());
		type(ticket, R.id.et_ticket_text, "杭州某某科技有限公司");
		click(ticket, R.id.btn_finish);
		BlowUpBallonActivity balloon = open(ticket, BlowUpBallonActivity.class);
		o = order(0);
		assertEquals("1", o.invoice);
		assertEquals("杭州某某科技有限公司", o.invoice_title);
		// The game page is loaded for this order, by its order_id.
		assertEquals("http://api.shop.example/game/balloon/1/" + o.order_id, shadowOf(balloon.webView).getLastLoadedUrl());
		// the page starts the game again after stopping it
		Object game = shadowOf(balloon.webView).getJavascriptInterface("ballon");
		// Each bridge method is called by reflection with access forced, as the page's script
		// would call it; the test needs only that none of them throws.
		for (String call : new String[] { "startBallon", "stopBallon", "startBallon", "stopBallon" }) {
			Method m = game.getClass().getDeclaredMethod(call);
			m.setAccessible(true);
			m.invoke(game);
		}
	}

	@Test
	public void unpaidAndNonGameOrdersLeadToUserCentre() {
		signIn();
		addCart("g3", "g3p1");
		ActivityController<CaculateActivity> c = checkout();
		// Store 1 is chosen for pickup, and g3 is not a game order.
		pickup(c.get(), 1);
		click(c.get(), R.id.btn_checkout_now);
		pick(c.get(), "select_payment_dialog", 0);
		waitFor(() -> "支付失败".equals(toast()));
		// The failure dialog is looked for after a pause and resume, as when the user comes back
		// from the payment app.
		c.pause().resume();
		View failed = dialog(c.get(), "failedDialog");
		assertTrue(text(failed).contains("该笔订单支付失败，将在30分钟后取消"));
		click(failed, R.id.btn_single);
		assertEquals(111, opened(c.get(), UserCenterActivity.class).getIntExtra("key_start", 0));
		assertEquals("0", order(0).pay_status);

		addCart("g3", "g3p1");
		// With no error code set for WeChat, this payment fails too, and order 1 stays unpaid
		// ("0").
		c = payByWeChat();
		assertTrue(text(dialog(c.get(), "failedDialog")).contains("该笔订单支付失败"));
		assertEquals("0", order(1).pay_status);

		addCart("g3", "g3p1");
		// Error code 0 makes the next WeChat payment succeed.
		WXAPIFactory.setNextErrCode(0);
		c = payByWeChat();
		MyTicketActivity ticket = open(c.get(), MyTicketActivity.class);
		assertEquals(0, ticket.getIntent().getIntExtra("status", -1));
		assertEquals("2", order(2).pay_status);
		click(ticket, R.id.btn_finish);
		// A paid order that is not a game order finishes to the user centre, with no invoice asked
		// ("0").
		next(ticket, UserCenterActivity.class);
		assertEquals("0", order(2).invoice);
	}

	@Test
	public void grabs365FundAndUsesItAtCheckout() throws Exception {
		signIn();
		addCart("g1", "g1p1");
		ShoppingCartActivity cart = openCart();
		click(cart, R.id.btn_grab_invelope);
		GrabRedInvelopeActivity grab = start(GrabRedInvelopeActivity.class, opened(cart, GrabRedInvelopeActivity.class));
		WebView web = (WebView) grab.findViewById(R.id.webView);
		// This URL is the page the grab screen loaded for user 1.
		URI page = URI.create(shadowOf(web).getLastLoadedUrl());
		assertEquals("/fund/change/1", page.getPath());
		// what the web view would load: the stand-in serves the page over plain http
		try (InputStream in = new URL("http", page.getHost(), page.getPath()).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("恭喜抢到10元365基金"));
		}
		// The page's aboutFund call opens a web screen with that URL and the title 关于365基金.
		script(web, "colorful", "aboutFund", "http://api.shop.example/fund/about");
		WebViewActivity aboutPage = start(WebViewActivity.class, opened(grab, WebViewActivity.class));
		assertEquals("关于365基金", shown(aboutPage, R.id.tv_title));
		assertEquals("http://api.shop.example/fund/about", shadowOf((WebView) aboutPage.findViewById(R.id.webView)).getLastLoadedUrl());
		// Reporting an amount of 10 closes the grab screen.
		script(web, "colorful", "fundAmout", "10");
		assertTrue(grab.isFinishing());

		CaculateActivity calc = checkout().get();
		assertEquals("￥10", shown(calc, R.id.tv_fund_save_value));
		// The fund takes 10 off: 199 − 10 = ￥189.
		assertEquals("￥189.00", payAmount(calc));
		pickup(calc, 0);
		click(calc, R.id.cb_invoice);
		click(calc, R.id.btn_checkout_now);
		next(calc, MyTicketActivity.class);
		assertEquals(10, order(0).fund_discount, 0.001);
		synchronized (server.shop) {
			assertEquals(0, server.shop.userById(1).fund, 0.001);
			// The fund is used up, and the balance pays the rest: 1000 − 189 = 811.
			assertEquals(811, server.shop.userById(1).balance, 0.001);
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Puts one of the product into the signed-in user's cart through the app's own call, as goods details does. */
	private static void addCart(String goodsId, String productId) {
		// The seeded user's id and login token sign the request.
		UserInfo user = MainApplication.getInstance().getUserinfo();
		// The array lets the listeners write from their lambdas: 0 means waiting, −1 means a
		// network error, otherwise it holds the answer's status_code.
		int[] code = { 0 };
		NetworkClient.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().add(RequestCreator.addCart(user.getU_id(), goodsId,
				productId, user.getU_app_logintoken(), r -> code[0] = r.optInt("status_code"), e -> code[0] = -1));
		waitFor(() -> code[0] != 0);
		// Only an answer with status_code 200 counts as added.
		assertEquals(200, code[0]);
	}

	private ShoppingCartActivity openCart() {
		ShoppingCartActivity cart = start(ShoppingCartActivity.class);
		// The checkout bar is shown only once the cart answer has arrived.
		waitFor(() -> cart.findViewById(R.id.layout_checkout).isShown());
		return cart;
	}

	/** Opens checkout from the cart screen, once its own queries have answered. */
	private ActivityController<CaculateActivity> checkout() {
		ShoppingCartActivity cart = openCart();
		click(cart, R.id.layout_checkout);
		// The controller is returned, so tests can pause and resume the checkout screen.
		ActivityController<CaculateActivity> c = Robolectric.buildActivity(CaculateActivity.class, opened(cart, CaculateActivity.class)).setup();
		CaculateActivity calc = c.get();
		// All three are filled only once every query of the screen has answered; the fund value is
		// the last to fill.
		waitFor(() -> calc.findViewById(R.id.layout_checkout).getVisibility() == View.VISIBLE
				&& calc.findViewById(R.id.tv_pay_account).getVisibility() == View.VISIBLE && !text(calc.findViewById(R.id.tv_fund_save_value)).isEmpty());
		return c;
	}

	/** Chooses pickup at the i-th store of the store list. */
	private static void pickup(CaculateActivity calc, int i) {
		click(calc, R.id.layout_send_way);
		// Choice 1 of the send-way dialog is pickup, which opens the store list.
		pick(calc, "select_dialog", 1);
		pickStore(calc, i);
	}

	private static void pickStore(CaculateActivity calc, int i) {
		SelectStoreActivity store = open(calc, SelectStoreActivity.class);
		tap(store, R.id.listView, i);
		back(calc, store);
	}

	/** Checks out the cart for pickup and pays with WeChat; the user comes back from WeChat's screen. */
	private ActivityController<CaculateActivity> payByWeChat() {
		ActivityController<CaculateActivity> c = checkout();
		pickup(c.get(), 1);
		click(c.get(), R.id.btn_checkout_now);
		pick(c.get(), "select_payment_dialog", 1);
		// Building the WeChat entry screen from the intent runs its setup; the pause and resume
		// then bring the checkout screen back.
		Robolectric.buildActivity(WXPayEntryActivity.class, next(c.get(), WXPayEntryActivity.class)).setup();
		c.pause().resume();
		return c;
	}

	private Shop.Order order(int i) {
		synchronized (server.shop) {
			// This returns the server's own order object, read under the lock.
			return server.shop.orders.get(i);
		}
	}

	private static String payAmount(CaculateActivity calc) {
		return shown(calc, R.id.tv_total_pay_amount);
	}

	private static String shown(Activity activity, int id) {
		// trim drops the newline that text() appends.
		return text(activity.findViewById(id)).trim();
	}

	/** Taps a view of the screen, which the user must be able to see. */
	private static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// The message names the view by its resource entry name.
		assertTrue(activity.getResources().getResourceEntryName(id) + " not shown", view.isShown());
		view.performClick();
	}

	/**
	 * Unlike the screen variant, this does not check that the view is shown, since rows and dialog
	 * views are tapped through it.
	 */
	private static void click(View view, int id) {
		view.findViewById(id).performClick();
	}

	/** An address the user saved before. */
	private void addAddress(String name) {
		synchronized (server.shop) {
			Shop.Address a = new Shop.Address();
			// The address belongs to user 1, the seeded user.
			a.us_id = "9001"; a.u_id = 1; a.us_name = name; a.us_phone = "13700137000"; a.us_address = "天目山路8号";
			server.shop.addresses.add(a);
		}
	}

	/** The hold time of the cart runs out. */
	private void expireHold() {
		synchronized (server.shop) {
			// cart_validtime is in seconds, so this is one second before now.
			server.shop.userById(1).cart_validtime = System.currentTimeMillis() / 1000 - 1;
		}
	}

	/** Calls the screen's JavaScript bridge as the page's script does. */
	private static void script(WebView web, String bridge, String method, String arg) throws Exception {
		Object o = shadowOf(web).getJavascriptInterface(bridge);
		// Bridge methods take one String argument, as the page passes it.
		Method m = o.getClass().getDeclaredMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(o, arg);
	}

	/** Starts the screen that the activity opens. */
	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		return start(screen, next(from, screen));
	}

	/** Hands a finished screen's result back to the screen that opened it for a result. */
	private static void back(Activity from, Activity screen) {
		// The screen's own start intent goes along, so the opener can match the result to its
		// request.
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Taps the i-th row of a list once the list holds it. */
	private static void tap(Activity activity, int listId, int i) {
		ListView list = (ListView) activity.findViewById(listId);
		// The count leaves out headers and footers, so with one header and a count of 3, rows 0
		// and 1 can be tapped.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > i);
		// The click position includes the headers: with one header, row 1 is clicked at position
		// 2.
		list.performItemClick(row(activity, listId, i), i + list.getHeaderViewsCount(), 0);
		ShadowLooper.idleMainLooper();
	}

	/** Picks the i-th choice of a choice dialog (shipping, payment). */
	private static void pick(FragmentActivity activity, String tag, int i) {
		ListView list = (ListView) dialog(activity, tag).findViewById(R.id.listView);
		// A fresh row view is built just for the click.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
		ShadowLooper.idleMainLooper();
	}

	private Shop.CartLine cartLine(String productId) {
		synchronized (server.shop) {
			// This returns null when the product is not in the cart.
			for (Shop.CartLine c : server.shop.userById(1).cart) if (c.product_id.equals(productId)) return c;
			return null;
		}
	}

	/** The i-th row of a list as the list shows it (after its header). */
	private static View row(Activity activity, int listId, int i) {
		ListView list = (ListView) activity.findViewById(listId);
		// Headers come first in the adapter, so row i is at i + the header count.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static View dialog(FragmentActivity activity, String tag) {
		// A dialog fragment can be added before its view exists, so both the fragment and its view
		// are waited for.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}
}
