/*
 * Drives the order screens (all orders, awaiting payment, awaiting receipt, order details) and the
 * address screens end to end under Robolectric, against the server state held in server.shop. The
 * @Before method signs in before every test. Each test then seeds orders through the app's own
 * payInfo request, or seeds addresses straight into server.shop, and waits on list rows or shown
 * text. Every read or write of server.shop from the test thread holds that object's monitor, which
 * the tests also use to hold back the server's answers. List screens run as ActivityControllers so
 * a test can pause them, finish the child screen and deliver its result before resuming.
 */
package com.android.xwtech.o2o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.alipay.sdk.app.PayTask;
import com.android.xwtech.o2o.activity.AddressAddActivity;
import com.android.xwtech.o2o.activity.AddressEditManageActivity;
import com.android.xwtech.o2o.activity.AddressReceiveActivity;
import com.android.xwtech.o2o.activity.AllOrderActivity;
import com.android.xwtech.o2o.activity.OrderDetailsActivity;
import com.android.xwtech.o2o.activity.WaitPayActivity;
import com.android.xwtech.o2o.activity.WaitReceiveActivity;
import com.android.xwtech.o2o.activity.WebViewActivity;
import com.android.xwtech.o2o.model.AllOrder;
import com.android.xwtech.o2o.model.CartGoods;
import com.android.xwtech.o2o.model.request.PayGoods;
import com.android.xwtech.o2o.utils.DateUtils;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Shop;

public class OrdersAndAddressesTest extends AppTestBase {

	/**
	 * Delivery address that order() sends for home-delivery orders and that the details screen is
	 * expected to show.
	 */
	private static final String ADDRESS = "浙江省杭州市西湖区文三路1号";

	/**
	 * Runs before each test, so every screen sees a signed-in user and order() can read that
	 * user's u_id.
	 */
	@Before
	public void signedIn() {
		signIn();
	}

	// ---------------------------------------------------------------- orders

	@Test
	public void listsAllOrdersTenToAPageAndOpensOne() {
		// Product ids cycle with i % 6 + 1: i = 2 gives g3p3, i = 6 gives g3p1 and i = 11 gives
		// g3p6, making eleven unpaid orders in all.
		Shop.Order first = order("g3", "g3p1", null);
		for (int i = 2; i <= 11; i++) order("g3", "g3p" + (i % 6 + 1), null);
		AllOrderActivity all = start(AllOrderActivity.class);
		ListView list = all.findViewById(R.id.all_order_listview);
		// Eleven orders at ten to a page: the first load stops at ten and the footer stays visible
		// to offer the rest.
		waitFor(() -> rows(list) == 10);
		assertTrue(text(all).contains("纯棉条纹T恤") && text(all).contains("(进行中)") && text(all).contains("￥99"));
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		footer(list).performClick();
		waitFor(() -> rows(list) == 11);
		// Once the eleventh row has arrived, the footer hides because no page is left.
		assertEquals(View.GONE, footer(list).getVisibility());

		// Position 11 is the header at 0 plus data rows 1 to 11, so this is the last row; it holds
		// the first order, so the list runs from newest to oldest.
		list.performItemClick(null, 11, 11);
		Intent details = opened(all, OrderDetailsActivity.class);
		assertEquals(first.order_id, details.getStringExtra("order_id"));
		// No balance was given when ordering, so the order is passed on as unpaid.
		assertEquals("0", details.getStringExtra("pay_status"));
	}

	@Test
	public void orderListsEndARefreshThatFails() {
		order("g3", "g3p1", null);
		AllOrderActivity all = start(AllOrderActivity.class);
		WaitPayActivity waitPay = start(WaitPayActivity.class);
		WaitReceiveActivity waitReceive = start(WaitReceiveActivity.class);
		waitFor(() -> text(all).contains("纯棉条纹T恤") && text(waitPay).contains("纯棉条纹T恤") && text(waitReceive).contains("暂无待收货订单"));
		forgetUser();
		refresh(all, R.id.all_order_listview);
		refresh(waitPay, R.id.wait_for_pay_listview);
		refresh(waitReceive, R.id.waitfor_receive_listview);
		server.stop();
		refreshFails(all, R.id.all_order_listview);
		refreshFails(waitPay, R.id.wait_for_pay_listview);
		refreshFails(waitReceive, R.id.waitfor_receive_listview);
	}

	@Test
	public void cancelsAnUnpaidOrderFromItsRowAfterConfirming() {
		// The third order is paid from the balance at once, so only the first two appear under
		// awaiting payment.
		Shop.Order kept = order("g3", "g3p1", null), cancelled = order("g3", "g3p2", null);
		order("g3", "g3p3", "99");
		WaitPayActivity waitPay = start(WaitPayActivity.class);
		ListView list = waitPay.findViewById(R.id.wait_for_pay_listview);
		// More than two children means the header and both row views are laid out, so
		// getChildAt(1) is the first data row.
		waitFor(() -> rows(list) == 2 && list.getChildCount() > 2);

		list.getChildAt(1).findViewById(R.id.delete_image).performClick();
		assertEquals("您确定要取消该订单吗？", text(dialog(waitPay, "deleteDialog").findViewById(R.id.tv_message)).trim());
		// Dismissing the dialog must send nothing: both rows stay.
		dialog(waitPay, "deleteDialog").findViewById(R.id.btn_cancel).performClick();
		assertEquals(2, rows(list));
		list.getChildAt(1).findViewById(R.id.delete_image).performClick();
		dialog(waitPay, "deleteDialog").findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> rows(list) == 1);
		// The order objects are changed by the server thread, so their fields are read under the
		// same monitor; "1" marks the cancelled order and "0" the untouched one.
		synchronized (server.shop) {
			assertEquals("1", cancelled.order_status);
			assertEquals("0", kept.order_status);
		}
	}

	@Test
	public void cancelsASecondOrderTappedBeforeTheFirstIsGone() {
		Shop.Order kept = order("g3", "g3p1", null);
		order("g3", "g3p2", null);
		order("g3", "g3p3", null);
		WaitPayActivity waitPay = start(WaitPayActivity.class);
		ListView list = waitPay.findViewById(R.id.wait_for_pay_listview);
		waitFor(() -> rows(list) == 3 && list.getChildCount() > 3);
		// The second row is tapped while the first cancel is still in flight, before the list has
		// dropped that row.
		list.getChildAt(1).findViewById(R.id.delete_image).performClick();
		dialog(waitPay, "deleteDialog").findViewById(R.id.btn_confirm).performClick();
		list.getChildAt(2).findViewById(R.id.delete_image).performClick();
		waitFor(() -> rows(list) == 2);
		dialog(waitPay, "deleteDialog").findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> rows(list) == 1);
		// Position 1 after both cancels holds the oldest order, which was never tapped.
		assertEquals(kept.order_sn, ((AllOrder) list.getAdapter().getItem(1)).getOrder_sn());
	}

	@Test
	public void listsPaidOrdersToReceive() {
		order("g3", "g3p1", null);
		// A balance of 199 pays at once and store s1 makes it a pickup order, so it belongs under
		// awaiting receipt only.
		Shop.Order paid = order("g1", "g1p1", "199", "s1");
		WaitReceiveActivity waitReceive = start(WaitReceiveActivity.class);
		ListView list = waitReceive.findViewById(R.id.waitfor_receive_listview);
		waitFor(() -> rows(list) == 1);
		assertTrue(text(waitReceive).contains("碎花雪纺连衣裙") && !text(waitReceive).contains("纯棉条纹T恤"));
		list.performItemClick(null, 1, 1);
		Intent intent = opened(waitReceive, OrderDetailsActivity.class);
		assertEquals(paid.order_id, intent.getStringExtra("order_id"));

		OrderDetailsActivity details = start(OrderDetailsActivity.class, intent);
		waitFor(() -> text(details).contains("碎花雪纺连衣裙"));
		String shown = text(details);
		// Expected pickup details: paid status, balance payment, store name and street, pickup
		// code and pickup time taken from the server's order.
		for (String s : new String[] { "已支付", "余额支付", "￥199", "自提", "未自提", "西湖时尚广场一楼店", "湖滨路18号一楼", paid.opu_code,
				"温馨提示：请于" + paid.opu_time + "来本店提取货物" })
			assertTrue(s, shown.contains(s));
		// A paid order offers no cancel button.
		assertFalse(details.findViewById(R.id.order_cancel_button).isShown());
	}

	@Test
	public void showsAnOrderAndPaysItAgain() {
		Shop.Order o = order("g1", "g1p1", null);
		// Built as a controller so openTheUnpaidOrder can pause the list and backToAnEmptyWaitPay
		// can resume it.
		ActivityController<WaitPayActivity> waitPay = Robolectric.buildActivity(WaitPayActivity.class).setup();
		Intent intent = openTheUnpaidOrder(waitPay);
		ActivityController<OrderDetailsActivity> c = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
		OrderDetailsActivity details = c.get();
		waitFor(() -> text(details).contains("碎花雪纺连衣裙"));
		String shown = text(details);
		// The deadline is order_time in seconds plus 30 minutes, times 1000 for Date: an
		// order_time of 1000 gives 2800 s, that is 2,800,000 ms, shown as HH:mm.
		for (String s : new String[] { "数量：1", "￥199", ADDRESS, "张三", "送货上门", "未配送", "订单进行中", "未支付", o.order_sn,
				"请于今日" + DateUtils.SDF_HH_MM.format(new Date((o.order_time + 30 * 60) * 1000)) + "之前支付" })
			assertTrue(s, shown.contains(s));

		// WeChat, cancelled by the stand-in: the order stays unpaid
		pay(details, 1);
		// Only created, then the details screen is paused and resumed so it reads the WeChat
		// outcome on resume and shows the failure toast.
		Robolectric.buildActivity(WXPayEntryActivity.class, next(details, WXPayEntryActivity.class)).create();
		c.pause().resume();
		assertEquals("支付失败", toast());
		synchronized (server.shop) {
			// The server has already stored WeChat as the payment name while pay_status stays "0".
			assertEquals("0 微信支付", o.pay_status + " " + o.payment_name);
		}
		// Alipay, paid
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		pay(details, 0);
		waitFor(() -> text(details).contains("已支付"));
		assertEquals("支付成功", toast());
		synchronized (server.shop) {
			assertEquals("2 支付宝", o.pay_status + " " + o.payment_name);
		}
		// After a successful payment the details open a web page whose url ends with the user id
		// and then the order id.
		Intent game = opened(details, WebViewActivity.class);
		assertEquals("玩游戏", game.getStringExtra("title"));
		assertTrue(game.getStringExtra("url"), game.getStringExtra("url").endsWith("/" + MainApplication.getInstance().getUserinfo().getU_id() + "/" + o.order_id));
		assertFalse(details.findViewById(R.id.order_cancel_button).isShown());
		// back in 待支付, the paid order is gone
		backToAnEmptyWaitPay(waitPay, intent, details);
	}

	@Test
	public void cancelsAnUnpaidOrderFromItsDetails() {
		Shop.Order o = order("g3", "g3p1", null);
		ActivityController<WaitPayActivity> c = Robolectric.buildActivity(WaitPayActivity.class).setup();
		Intent intent = openTheUnpaidOrder(c);

		OrderDetailsActivity details = start(OrderDetailsActivity.class, intent);
		waitFor(() -> text(details).contains("纯棉条纹T恤"));
		details.findViewById(R.id.order_cancel_button).performClick();
		dialog(details, "deleteDialog").findViewById(R.id.btn_confirm).performClick();
		// Confirming the cancel finishes the details screen.
		waitFor(details::isFinishing);
		synchronized (server.shop) {
			assertEquals("1", o.order_status);
		}
		backToAnEmptyWaitPay(c, intent, details);
	}

	/** Taps the one unpaid order in 待支付 and leaves the list for its details. */
	private static Intent openTheUnpaidOrder(ActivityController<WaitPayActivity> waitPay) {
		ListView list = waitPay.get().findViewById(R.id.wait_for_pay_listview);
		waitFor(() -> rows(list) == 1);
		list.performItemClick(null, 1, 1);
		Intent intent = opened(waitPay.get(), OrderDetailsActivity.class);
		waitPay.pause();
		return intent;
	}

	/** Returns to 待支付 with the result the details set; the list reloads with no order left. */
	private static void backToAnEmptyWaitPay(ActivityController<WaitPayActivity> waitPay, Intent intent, Activity details) {
		// The result code is whatever the details screen set; it is delivered before resume so the
		// list's result handling runs first, and the reload must then show the empty text.
		shadowOf(waitPay.get()).receiveResult(intent, shadowOf(details).getResultCode(), null);
		waitPay.resume();
		waitFor(() -> text(waitPay.get()).contains("暂无待支付订单"));
		assertEquals(0, rows((ListView) waitPay.get().findViewById(R.id.wait_for_pay_listview)));
	}

	// ---------------------------------------------------------------- addresses

	@Test
	public void addsAnAddressFromTheList() {
		// A controller, because the list is paused while the add screen runs and resumed with its
		// result.
		ActivityController<AddressReceiveActivity> list = Robolectric.buildActivity(AddressReceiveActivity.class).setup();
		waitFor(() -> text(list.get()).contains("您还没有收货地址"));
		list.get().findViewById(R.id.layout_title_right).performClick();
		Intent intent = opened(list.get(), AddressAddActivity.class);
		list.pause();

		AddressAddActivity add = start(AddressAddActivity.class, intent);
		pick(add, R.id.sheng_spinner, "浙江省");
		pick(add, R.id.shi_spinner, "宁波市");
		pick(add, R.id.qu_spinner, "鄞州区");
		type(add, R.id.receiver_edittext, "李四");
		type(add, R.id.receiver_phone_edittext, "13900139000");
		type(add, R.id.send_detailed_address_edittext, "中山路8号");
		add.findViewById(R.id.layout_title_right).performClick();
		waitFor(add::isFinishing);
		synchronized (server.shop) {
			// describe gives name, phone, province, city and district ids, detail and default
			// flag; the only address, being the first, becomes the default.
			assertEquals("李四 13900139000 3 9 25 中山路8号 true", describe(server.shop.addresses.get(0)));
		}

		back(list, intent, add);
		waitFor(() -> text(list.get()).contains("李四"));
		assertTrue(text(list.get()).contains("浙江省宁波市鄞州区中山路8号"));
		assertFalse(text(list.get()).contains("您还没有收货地址"));
	}

	@Test
	public void addressListEndsARefreshThatFails() {
		// Seeded straight into server.shop so the list has a row to show before the refresh
		// checks.
		address("王五", "3", "9", "24", "江北大道2号");
		AddressReceiveActivity list = start(AddressReceiveActivity.class);
		waitFor(() -> text(list).contains("王五"));
		forgetUser();
		refresh(list, R.id.address_receive_listview);
		server.stop();
		refreshFails(list, R.id.address_receive_listview);
	}

	@Test
	public void keepsTheNewAddressFormWorkingWhenTheSaveFails() {
		AddressAddActivity add = start(AddressAddActivity.class);
		// Every field is filled and valid, so the only failure left is the network.
		fill(add, new String[] { "13900139000", "李四", "中山路8号" });
		server.stop();
		add.findViewById(R.id.layout_title_right).performClick();
		waitFor(() -> "网络请求失败，请检查网络是否连接".equals(toast()));
		// The screen must stay open after the failed save, and the region spinners must still
		// answer; pick asserts each new choice.
		assertFalse(add.isFinishing());
		pick(add, R.id.sheng_spinner, "江苏省");
		pick(add, R.id.shi_spinner, "苏州市");
		pick(add, R.id.qu_spinner, "吴中区");
	}

	@Test
	public void refusesAnAddressWithAFieldMissing() {
		AddressAddActivity add = start(AddressAddActivity.class);
		// Each case is phone, receiver, detail and the expected toast; the second case has only
		// ten digits.
		String[][] cases = { { "", "李四", "中山路8号", "电话号码不能为空" }, { "1390013900", "李四", "中山路8号", "电话号码必须为11位" },
				{ "13900139000", "", "中山路8号", "收货人不能为空" }, { "13900139000", "李四", "", "详细地址不能为空" } };
		for (String[] k : cases) {
			// fill overwrites all three fields, so one case's values never leak into the next.
			fill(add, k);
			add.findViewById(R.id.layout_title_right).performClick();
			assertEquals(k[3], toast());
		}
		assertFalse(add.isFinishing());

		String id = address("王五", "3", "9", "24", "江北大道2号");
		AddressEditManageActivity edit = start(AddressEditManageActivity.class, new Intent().putExtra("us_id", id));
		waitFor(() -> text(edit).contains("江北大道2号"));
		// The first tap on the title's right button puts the edit screen into editing; the
		// following taps try to save.
		edit.findViewById(R.id.layout_title_right).performClick();
		// Only the empty-phone, empty-receiver and empty-detail cases are run on the edit screen.
		for (String[] k : new String[][] { cases[0], cases[2], cases[3] }) {
			fill(edit, k);
			edit.findViewById(R.id.layout_title_right).performClick();
			assertEquals(k[3], toast());
		}
		// A second of idling gives any request that slipped out time to land; the stored address
		// must be unchanged.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		synchronized (server.shop) {
			assertEquals(1, server.shop.addresses.size());
			assertEquals("王五 13900139000 3 9 24 江北大道2号 true", describe(server.shop.addresses.get(0)));
		}
	}

	@Test
	public void editsAnAddress() {
		address("王五", "3", "9", "24", "江北大道2号");
		ActivityController<AddressReceiveActivity> list = Robolectric.buildActivity(AddressReceiveActivity.class).setup();
		Intent intent = tapAddress(list, 0);
		AddressEditManageActivity edit = start(AddressEditManageActivity.class, intent);
		waitFor(() -> text(edit).contains("江北大道2号"));
		// Lets the spinner listeners run so each level is filled from the stored region ids before
		// the selection is read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("浙江省 宁波市 江北区", selected(edit));
		// The receiver field stays locked until the title's right button switches the screen into
		// editing.
		assertFalse(edit.findViewById(R.id.receiver_edittext).isEnabled());

		edit.findViewById(R.id.layout_title_right).performClick();
		type(edit, R.id.receiver_edittext, "王六");
		pick(edit, R.id.qu_spinner, "鄞州区");
		edit.findViewById(R.id.layout_title_right).performClick();
		// The title text returns to "编辑" once the save answer has come back.
		waitFor(() -> text(edit).contains("编辑"));
		synchronized (server.shop) {
			assertEquals("王六 13900139000 3 9 25 江北大道2号 true", describe(server.shop.addresses.get(0)));
		}
		// The left title button finishes the screen with RESULT_OK, which back asserts.
		edit.findViewById(R.id.layout_title_left).performClick();
		back(list, intent, edit);
		waitFor(() -> text(list.get()).contains("王六"));
		assertTrue(text(list.get()).contains("浙江省宁波市鄞州区江北大道2号"));
	}

	@Test
	public void picksAnotherRegionWhileASaveIsOnItsWay() {
		String id = address("王五", "3", "9", "24", "江北大道2号");
		AddressEditManageActivity edit = start(AddressEditManageActivity.class, new Intent().putExtra("us_id", id));
		waitFor(() -> text(edit).contains("江北大道2号"));
		edit.findViewById(R.id.layout_title_right).performClick();
		// While the test holds this monitor the server cannot answer, so the save sent by the next
		// tap arrives back only after all three picks.
		synchronized (server.shop) { // the answer comes after the picks, as over a slow network
			edit.findViewById(R.id.layout_title_right).performClick();
			pick(edit, R.id.sheng_spinner, "江苏省");
			pick(edit, R.id.shi_spinner, "苏州市");
			pick(edit, R.id.qu_spinner, "吴中区");
		}
		waitFor(() -> text(edit).contains("编辑"));
		// One tap reopens editing and the next saves the region picked during the first save; the
		// stored ids must be those of the new picks.
		edit.findViewById(R.id.layout_title_right).performClick();
		edit.findViewById(R.id.layout_title_right).performClick();
		waitFor(() -> text(edit).contains("编辑"));
		synchronized (server.shop) {
			assertEquals("王五 13900139000 4 11 30 江北大道2号 true", describe(server.shop.addresses.get(0)));
		}
	}

	@Test
	public void deletesAnAddressAfterConfirming() {
		address("王五", "3", "9", "24", "江北大道2号");
		address("赵六", "2", "7", "18", "科技园1号");
		ActivityController<AddressReceiveActivity> list = Robolectric.buildActivity(AddressReceiveActivity.class).setup();
		// Index 1 is the second seeded address.
		Intent intent = tapAddress(list, 1);
		AddressEditManageActivity edit = start(AddressEditManageActivity.class, intent);
		waitFor(() -> text(edit).contains("科技园1号"));
		edit.findViewById(R.id.delete_address_button).performClick();
		assertEquals("您确定要删除此收货地址", text(dialog(edit, "deleteDialog").findViewById(R.id.tv_message)).trim());
		dialog(edit, "deleteDialog").findViewById(R.id.btn_confirm).performClick();
		// The success toast comes after the server has removed the address, so the size check
		// below sees the result.
		waitFor(() -> "删除地址成功".equals(toast()));
		synchronized (server.shop) {
			assertEquals(1, server.shop.addresses.size());
			assertEquals("王五", server.shop.addresses.get(0).us_name);
		}
		back(list, intent, edit);
		waitFor(() -> rows(list.get().findViewById(R.id.address_receive_listview)) == 1);
		assertFalse(text(list.get()).contains("赵六"));
	}

	@Test
	public void setsTheAcceptedAddress() {
		address("王五", "3", "9", "24", "江北大道2号");
		address("赵六", "2", "7", "18", "科技园1号");
		ActivityController<AddressReceiveActivity> list = Robolectric.buildActivity(AddressReceiveActivity.class).setup();
		Intent intent = tapAddress(list, 1);
		AddressEditManageActivity edit = start(AddressEditManageActivity.class, intent);
		waitFor(() -> text(edit).contains("科技园1号"));
		edit.findViewById(R.id.accepted_button).performClick();
		waitFor(() -> "设置成功".equals(toast()));
		synchronized (server.shop) {
			// The default flag moves to the chosen address and off the old one.
			assertEquals("赵六 true, 王五 false", server.shop.addresses.get(1).us_name + " " + server.shop.addresses.get(1).is_default
					+ ", " + server.shop.addresses.get(0).us_name + " " + server.shop.addresses.get(0).is_default);
		}
		back(list, intent, edit);
		waitFor(() -> text(list.get()).contains("赵六"));
		// The list puts the default address before the others.
		assertTrue(text(list.get()).indexOf("赵六") < text(list.get()).indexOf("王五"));
	}

	// ---------------------------------------------------------------- helpers

	/** Checks one goods out as CaculateActivity does (RC.payInfo, Alipay, delivery); a balance pays it at once. */
	private Shop.Order order(String goodsId, String productId, String balance) {
		// Passing a null store makes a home-delivery order.
		return order(goodsId, productId, balance, null);
	}

	/** The same with pickup at this store. */
	private Shop.Order order(String goodsId, String productId, String balance, String store) {
		// One unit of one product, turned into the goods JSON that payInfo expects.
		CartGoods cart = new Gson().fromJson("{\"goods_id\":\"" + goodsId + "\",\"product_id\":\"" + productId + "\",\"goods_number\":\"1\"}", CartGoods.class);
		String goods = new Gson().toJson(List.of(new PayGoods(cart)));
		// A one-element array lets the callbacks, run later, hand back the order number; the error
		// callback writes "failed" so the wait ends either way.
		String[] sn = new String[1];
		// Delivery orders send the address, receiver, PHONE and type 1; pickup orders send nulls
		// there, type 2 and the store id.
		NetworkClient.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().add(RequestCreator.payInfo("alipay", goods, 0,
				store == null ? ADDRESS : null, store == null ? "张三" : null, store == null ? PHONE : null, store == null ? 1 : 2,
				MainApplication.getInstance().getUserinfo().getU_id(), store, "", null, null, "[]", balance,
				r -> sn[0] = r.optJSONObject("data").optString("order_sn"), e -> sn[0] = "failed"));
		waitFor(() -> sn[0] != null);
		synchronized (server.shop) {
			// Looks the order up by the returned order number under the server monitor, so the
			// test holds the same object the server updates.
			return server.shop.order(sn[0]);
		}
	}

	/** Taps the payment button and the payment type at this position of the dialog. */
	private static void pay(FragmentActivity activity, int payment) {
		// Waits for the payment dialog to be added before reading its list; the tests use 0 for
		// Alipay and 1 for WeChat.
		activity.findViewById(R.id.caculate_button).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("select_payment_dialog") != null);
		ListView types = dialog(activity, "select_payment_dialog").findViewById(R.id.listView);
		types.performItemClick(null, payment, payment);
	}

	private static View dialog(FragmentActivity activity, String tag) {
		// Idles first so pending fragment transactions have run and the dialog's view exists.
		ShadowLooper.idleMainLooper();
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	/** The data rows of an XListView (without its header and footer). */
	private static int rows(ListView list) {
		// The adapter count includes header and footer views: 10 orders with one header and one
		// footer give 12 − 1 − 1 = 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The load-more text of an XListView. */
	private static View footer(ListView list) {
		// Idles so a pending load-more state is applied; the footer is the adapter's last position
		// and its first child carries the load-more text.
		ShadowLooper.idleMainLooper();
		return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	/** An address of the seeded user on the server; province, city and district are ids of sw_region. */
	private String address(String name, String province, String city, String district, String detail) {
		// u_id 1 ties the address to the seeded user.
		Shop.Address a = new Shop.Address();
		a.u_id = 1;
		a.us_name = name;
		a.us_phone = "13900139000";
		a.us_zipcode = "";
		a.us_province = province;
		a.us_city = city;
		a.us_district = district;
		a.us_address = detail;
		synchronized (server.shop) {
			// Ids count up from 500 by the list size, so the first address is "500" and the second
			// "501"; only the first added starts as default.
			a.us_id = String.valueOf(500 + server.shop.addresses.size());
			a.is_default = server.shop.addresses.isEmpty();
			server.shop.addresses.add(a);
		}
		return a.us_id;
	}

	private static String describe(Shop.Address a) {
		// For example "name 13900139000 3 9 24 detail true"; tests compare whole strings so any
		// changed field shows.
		return a.us_name + " " + a.us_phone + " " + a.us_province + " " + a.us_city + " " + a.us_district + " " + a.us_address + " " + a.is_default;
	}

	/** Taps the address row at this index in the list and leaves the list for the screen it opens. */
	private static Intent tapAddress(ActivityController<AddressReceiveActivity> list, int index) {
		// Position index + 1 skips the header; the wait needs more than index rows so that row
		// exists.
		ListView lv = list.get().findViewById(R.id.address_receive_listview);
		waitFor(() -> rows(lv) > index);
		lv.performItemClick(null, index + 1, index + 1);
		Intent intent = opened(list.get(), AddressEditManageActivity.class);
		list.pause();
		return intent;
	}

	/** Returns to the list with the result the finished screen set. */
	private static void back(ActivityController<AddressReceiveActivity> list, Intent intent, Activity finished) {
		assertTrue(finished.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(finished).getResultCode());
		// RESULT_OK is delivered before resume, mirroring the order in which Android returns to
		// the list.
		shadowOf(list.get()).receiveResult(intent, Activity.RESULT_OK, null);
		list.resume();
	}

	private static void fill(Activity activity, String[] phoneNameDetail) {
		// Array order is phone, receiver, detail, matching the cases in
		// refusesAnAddressWithAFieldMissing.
		type(activity, R.id.receiver_phone_edittext, phoneNameDetail[0]);
		type(activity, R.id.receiver_edittext, phoneNameDetail[1]);
		type(activity, R.id.send_detailed_address_edittext, phoneNameDetail[2]);
	}

	private static String selected(Activity activity) {
		// Joins the three spinner selections with spaces, for example "浙江省 宁波市 江北区".
		return ((Spinner) activity.findViewById(R.id.sheng_spinner)).getSelectedItem() + " "
				+ ((Spinner) activity.findViewById(R.id.shi_spinner)).getSelectedItem() + " "
				+ ((Spinner) activity.findViewById(R.id.qu_spinner)).getSelectedItem();
	}

	/** Selects the region of this name in the spinner and lets the screen's listener run. */
	private static void pick(Activity activity, int id, String name) {
		Spinner spinner = activity.findViewById(id);
		// Idling first lets an earlier pick refill this spinner before its items are searched.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		for (int i = 0; i < spinner.getCount(); i++)
			if (name.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
		// Idling again lets the posted selection listener fill the next level; with no match the
		// assertion below fails.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(name, spinner.getSelectedItem());
	}
}
