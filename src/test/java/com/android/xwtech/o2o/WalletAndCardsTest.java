/*
 * Robolectric tests for the wallet, balance, points, coupons and lottery-record screens, and for
 * buying, charging, giving and claiming cards, run against an in-process server. Each test seeds
 * or edits server.shop, usually signs in, starts activities, and waits for the answers to arrive.
 * It then asserts on screen text, toasts, started intents and the shop's records. Every read or
 * write of server.shop is synchronized on it, because the app's requests change the same object
 * while the test runs. The helpers create cards straight through shop.call, find list rows by
 * adapter position, scroll and tap the way a finger does, and drive the payment sheet and the
 * dialog fragments.
 */
package com.android.xwtech.o2o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.android.xwtech.o2o.activity.CardAcceptActivity;
import com.android.xwtech.o2o.activity.CardAcceptNextActivity;
import com.android.xwtech.o2o.activity.CardSendActivity;
import com.android.xwtech.o2o.activity.CouponDetailsActivty;
import com.android.xwtech.o2o.activity.LoginActivity;
import com.android.xwtech.o2o.activity.MyBalanceActivity;
import com.android.xwtech.o2o.activity.MyCouponActivity;
import com.android.xwtech.o2o.activity.MyPointActivity;
import com.android.xwtech.o2o.activity.MyWalletActivity;
import com.android.xwtech.o2o.activity.MyWeiCardActivity;
import com.android.xwtech.o2o.activity.MyWeicardDetailsActivity;
import com.android.xwtech.o2o.activity.RewardRecordActivity;
import com.android.xwtech.o2o.activity.WeiCardBuyActivity;
import com.android.xwtech.o2o.dialog.CommonSingleDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.Shop;

public class WalletAndCardsTest extends AppTestBase {
	/** The phone of a second user, registered by claimsCardsGivenToTheUsersPhone. */
	private static final String FRIEND = "13900139000";

	@Test
	public void walletShowsBalanceCardsPointsCouponsAndTheirLogs() {
		// One paid card gives the wallet its "1张". Balance 1000 is the registration gift, which is
		// checked as +1000 in the balance log below.
		buyCards(1);
		synchronized (server.shop) {
			server.shop.signPage(1); // the daily sign-in web page: 5 points
		}
		signIn();
		MyWalletActivity wallet = start(MyWalletActivity.class);
		// The card count is the field waited on; each expected value ends in "\n" because that is
		// how text() returns a single text view.
		waitFor(() -> text(wallet.findViewById(R.id.tv_weicard)).contains("张"));
		assertEquals("1000\n", text(wallet.findViewById(R.id.tv_money)));
		assertEquals("1张\n", text(wallet.findViewById(R.id.tv_weicard)));
		assertEquals("5\n", text(wallet.findViewById(R.id.tv_point)));
		assertEquals("4张\n", text(wallet.findViewById(R.id.tv_priviledge)));

		wallet.findViewById(R.id.rel_balance).performClick();
		opened(wallet, MyBalanceActivity.class);
		MyBalanceActivity balance = start(MyBalanceActivity.class);
		waitFor(() -> text(balance).contains("新用户注册赠送"));
		assertTrue(text(balance).contains("+1000"));

		wallet.findViewById(R.id.rel_point).performClick();
		opened(wallet, MyPointActivity.class);
		MyPointActivity points = start(MyPointActivity.class);
		waitFor(() -> text(points).contains("每日签到"));
		assertTrue(text(points).contains("+5"));
		// The points log must list only point entries, so the +1000 balance gift must not appear
		// in it.
		assertFalse(text(points).contains("+1000"));

		// Here the test only checks that these two rows open the right activities; it does not
		// start them.
		wallet.findViewById(R.id.rel_weicard).performClick();
		opened(wallet, MyWeiCardActivity.class);
		wallet.findViewById(R.id.rel_privilege).performClick();
		opened(wallet, MyCouponActivity.class);
	}

	@Test
	public void couponsUnusedAndUsedWithDetails() {
		synchronized (server.shop) {
			// The copy is taken first, so the list is not read while it grows. List.copyOf copies
			// references, so index 1 and its duplicate are the same Coupon object.
			server.shop.coupons.addAll(List.copyOf(server.shop.coupons)); // a list longer than the screen
		}
		signIn();
		MyCouponActivity coupons = start(MyCouponActivity.class);
		waitFor(() -> text(coupons).contains("满300减30元券"));
		assertTrue(text(coupons).contains("艾米品牌推广券"));
		assertFalse(text(coupons).contains("暂无优惠券"));
		ListView list = coupons.findViewById(R.id.my_coupon_listview);
		coupons.findViewById(R.id.is_used_textview).performClick();
		// The scroll lands while the used-tab request is still in flight, so the list is moved
		// while it still shows the old rows.
		scroll(list, 300); // before the answer comes
		// No coupon is used yet, so the used tab must show its empty text.
		waitFor(() -> text(coupons).contains("暂无优惠券"));
		assertFalse(text(coupons).contains("满300减30元券"));

		Shop.Coupon used;
		synchronized (server.shop) {
			// This marks the second coupon as used. The assertions after it show that this is the
			// 满300减30元券 one, and because it is the same object as its duplicate, both copies move
			// to the used tab.
			used = server.shop.coupons.get(1);
			used.isused = 1;
			used.used_time = used.cp_stime;
		}
		coupons.findViewById(R.id.not_used_textview).performClick();
		waitFor(() -> text(coupons).contains("满100减10元券"));
		assertFalse(text(coupons).contains("满300减30元券"));
		coupons.findViewById(R.id.is_used_textview).performClick();
		waitFor(() -> text(coupons).contains("满300减30元券"));
		assertFalse(text(coupons).contains("满100减10元券"));
		assertFalse(text(coupons).contains("暂无优惠券"));
		// The first row of the used tab is that coupon, so the details intent must carry its
		// cp_id.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent details = opened(coupons, CouponDetailsActivty.class);
		assertEquals(used.cp_id, details.getStringExtra("cp_id"));
		CouponDetailsActivty detailsScreen = start(CouponDetailsActivty.class, details);
		waitFor(() -> text(detailsScreen).contains(used.cp_no));
		assertTrue(text(detailsScreen).contains("已使用("));
		assertTrue(text(detailsScreen).contains("全场通用"));
	}

	@Test
	public void rewardRecordsNoneThenTapTriesAgain() {
		signIn();
		RewardRecordActivity rewards = start(RewardRecordActivity.class);
		// An empty result shows the no-reward image; tapping it below has to repeat the request
		// and pick up the record added meanwhile.
		waitFor(() -> rewards.findViewById(R.id.no_reward_imageview).getVisibility() == View.VISIBLE);
		assertTrue(text(rewards).contains("暂无中奖纪录"));
		synchronized (server.shop) {
			Shop.Lottery l = new Shop.Lottery();
			l.u_id = 1;
			l.order_id = "1";
			l.lott_name = "吹气球抽奖";
			l.lott_item_name = "10元优惠券";
			// lott_time is given in seconds since the epoch, hence the division by 1000.
			l.lott_time = System.currentTimeMillis() / 1000;
			server.shop.lotteries.add(l);
		}
		rewards.findViewById(R.id.no_reward_imageview).performClick();
		waitFor(() -> text(rewards).contains("10元优惠券"));
		assertFalse(text(rewards).contains("暂无中奖纪录"));
		// Once the user is forgotten, a refresh must clear the record. With the server stopped,
		// the refresh still has to end.
		forgetUser();
		refresh(rewards, R.id.reward_record_listview);
		assertFalse(text(rewards).contains("10元优惠券"));
		server.stop();
		refreshFails(rewards, R.id.reward_record_listview);
	}

	@Test
	public void pointsAndBalanceEndARefreshThatIsRefusedOrFails() {
		signIn();
		MyPointActivity points = start(MyPointActivity.class);
		// Both screens are started, but only the balance screen is waited on. Both lists use the
		// id ls_balance.
		MyBalanceActivity balance = start(MyBalanceActivity.class);
		waitFor(() -> text(balance).contains("新用户注册赠送"));
		forgetUser();
		refresh(points, R.id.ls_balance);
		server.stop();
		refreshFails(points, R.id.ls_balance);
		refreshFails(balance, R.id.ls_balance);
	}

	@Test
	public void buysCardsPaidThenUnpaid() {
		// While signed out, the buy button has to send the user to the login screen.
		WeiCardBuyActivity signedOut = start(WeiCardBuyActivity.class);
		signedOut.findViewById(R.id.btn_buy).performClick();
		opened(signedOut, LoginActivity.class);

		signIn();
		WeiCardBuyActivity buy = start(WeiCardBuyActivity.class);
		ListView list = buy.findViewById(R.id.ls_weicard);
		waitFor(() -> list.getChildCount() >= 4);
		// First row: add, add, subtract, leaving 1. Second row: add, leaving 1. One card of each
		// of the first two kinds totals ￥300.
		View first = row(list, 0), second = row(list, 1);
		first.findViewById(R.id.tv_add).performClick();
		first.findViewById(R.id.tv_add).performClick();
		second.findViewById(R.id.tv_add).performClick();
		first.findViewById(R.id.tv_sub).performClick();
		assertEquals("1\n", text(first.findViewById(R.id.tv_amount)));
		assertEquals("￥300\n", text(buy.findViewById(R.id.tv_total_pay_amount)));

		// 9000 is the status the app treats as paid, shown by the 支付成功 toast. The second pay below
		// sets no result and has to end in 支付失败.
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		pay(buy, "支付宝");
		waitFor(() -> "支付成功".equals(toast()));
		// The two cards for user 1 keep the row order, so they are t1 and then t2.
		waitFor(() -> cards(1) == 2);
		synchronized (server.shop) {
			assertEquals("t1", server.shop.cards.get(0).type_id);
			assertEquals("t2", server.shop.cards.get(1).type_id);
		}

		pay(buy, "支付宝");
		waitFor(() -> "支付失败".equals(toast()));
		waitFor(() -> {
			synchronized (server.shop) {
				// The second order, at index 1, is marked "-1" after the failed payment, and no
				// card is added, so the count stays at 2.
				return server.shop.card_orders.get(1).status.equals("-1");
			}
		});
		assertEquals(2, cards(1));
	}

	@Test
	public void buyRowsKeepTheirCountsTheFooterTapsNothingAndAFailedBuyTapCanBeRetried() {
		synchronized (server.shop) {
			// Six more copies of the third kind make the list taller than the screen.
			for (int i = 0; i < 6; i++) server.shop.card_kinds.add(server.shop.card_kinds.get(2));
		}
		signIn();
		WeiCardBuyActivity buy = start(WeiCardBuyActivity.class);
		ListView list = buy.findViewById(R.id.ls_weicard);
		waitFor(() -> list.getChildCount() >= 4);
		row(list, 0).findViewById(R.id.tv_add).performClick();
		// The row scrolls off and back on a reused view, and it must still show the count of 1
		// held for its position.
		scroll(list, 1500); // the first row off screen and back
		scroll(list, -1500);
		assertEquals("1\n", text(row(list, 0).findViewById(R.id.tv_amount)));

		scroll(list, 1500);
		// The footer is found by its text. If it is not on screen after the scroll, footer stays
		// null and tap throws.
		View footer = null;
		for (int i = 0; i < list.getChildCount(); i++)
			if (text(list.getChildAt(i)).contains("三年内有效")) footer = list.getChildAt(i);
		tap(list, footer);

		// With the server stopped, the buy request fails; the button must stay clickable so the
		// tap can be made again.
		server.stop();
		buy.findViewById(R.id.btn_buy).performClick();
		waitFor(() -> "网络请求失败，请检查网络是否连接".equals(toast()));
		assertTrue(buy.findViewById(R.id.btn_buy).isClickable());
	}

	@Test
	public void myCardsDetailsAndChargeIntoTheBalance() {
		// buyCards returns the ids of every card in the shop, so [0] is the new card only because
		// the shop starts with none.
		String id = buyCards(1)[0];
		signIn();
		MyWeiCardActivity mine = start(MyWeiCardActivity.class);
		ListView list = mine.findViewById(R.id.ls_my_weicard);
		String no;
		synchronized (server.shop) {
			no = server.shop.cards.get(0).card_no;
		}
		waitFor(() -> text(mine).contains(no));
		assertTrue(text(mine).contains("未使用"));
		// There is nothing to claim, so the dot stays hidden and the claim tap gives the toast.
		assertTrue(mine.findViewById(R.id.cart_dot).getVisibility() != View.VISIBLE);
		mine.findViewById(R.id.layout_title_right).performClick();
		assertEquals("抱歉,您没有可以认领的微礼卡", toast());

		list.performItemClick(row(list, 0), 1, 0);
		Intent intent = opened(mine, MyWeicardDetailsActivity.class);
		assertEquals(id, intent.getStringExtra("card_id"));
		MyWeicardDetailsActivity details = start(MyWeicardDetailsActivity.class, intent);
		waitFor(() -> text(details).contains(no));
		assertTrue(text(details).contains("未使用"));
		details.findViewById(R.id.btn_charge).performClick();
		// Confirming charges the card's 100 into the balance: 1000 + 100 = 1100. The card's status
		// becomes "2", and the details screen finishes.
		View dialog = dialog(details, "sendDialog");
		assertTrue(text(dialog).contains("即将为您的账户余额充入100元"));
		dialog.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> "充值成功".equals(toast()));
		assertTrue(details.isFinishing());
		synchronized (server.shop) {
			assertEquals(1100, server.shop.userById(1).balance, 0.001);
			assertEquals("2", server.shop.cards.get(0).status);
		}
		MyBalanceActivity balance = start(MyBalanceActivity.class);
		waitFor(() -> text(balance).contains("100元微礼卡充值"));
		assertTrue(text(balance).contains("+100\n"));
	}

	@Test
	public void myCardsSignedOutRefreshAndClaimWithNoList() {
		// While signed out, a pull-down refresh must still clear its 正在刷新 state.
		MyWeiCardActivity mine = start(MyWeiCardActivity.class);
		pullDown(mine.findViewById(R.id.ls_my_weicard));
		waitFor(() -> !text(mine).contains("正在刷新"));
		mine.findViewById(R.id.layout_title_right).performClick();
		assertEquals("抱歉,您没有可以认领的微礼卡", toast());
	}

	@Test
	public void givesACardToAPhoneAndOpensTheSmsComposer() {
		String id = buyCards(1)[0];
		signIn();
		MyWeicardDetailsActivity details = start(MyWeicardDetailsActivity.class, new Intent().putExtra("card_id", id));
		waitFor(() -> text(details).contains("未使用"));
		details.findViewById(R.id.btn_send).performClick();
		Intent intent = opened(details, CardSendActivity.class);
		assertEquals(id, intent.getStringExtra("card_id"));
		assertEquals("100", intent.getStringExtra("money"));
		CardSendActivity send = start(CardSendActivity.class, intent);

		// These are checked in order: an empty number, numbers that do not match, and a ten-digit
		// number, each caught before any request. PHONE passes those checks, but the server
		// refuses it with 转赠失败.
		fill(send, "", FRIEND);
		assertEquals("手机号不能为空", toast());
		fill(send, FRIEND, "13900139001");
		assertEquals("两次输入的手机号不一样", toast());
		fill(send, "1390013900", "1390013900");
		assertEquals("手机号的长度不正确", toast());
		fill(send, PHONE, PHONE);
		dialog(send, "sendDialog").findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> "转赠失败".equals(toast()));

		fill(send, FRIEND, FRIEND);
		type(send, R.id.et_sayings, "生日快乐");
		View confirm = dialog(send, "sendDialog");
		assertTrue(text(confirm).contains(FRIEND));
		confirm.findViewById(R.id.btn_confirm).performClick();
		// The confirm dialog and the result dialog share the tag sendDialog, so the wait is for
		// the fragment under that tag to become a CommonSingleDialog.
		waitFor(() -> send.getSupportFragmentManager().findFragmentByTag("sendDialog") instanceof CommonSingleDialog);
		View done = dialog(send, "sendDialog");
		assertTrue(text(done).contains("恭喜，您的微礼卡已转赠成功。"));
		done.findViewById(R.id.btn_single).performClick();
		opened(send, MyWalletActivity.class);
		// The SMS composer is started after the wallet intent that opened() checked, so it is the
		// next started activity.
		Intent sms = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(FRIEND, sms.getStringExtra("address"));
		assertTrue(sms.getStringExtra("sms_body").contains("100元"));
		assertTrue(send.isFinishing());
		synchronized (server.shop) {
			Shop.Send s = server.shop.sends.get(0);
			assertEquals(id, s.card_id);
			assertEquals(FRIEND, s.phone);
			assertEquals("生日快乐", s.note);
			// A card that has been given keeps its owner and takes status "1" until it is claimed.
			assertEquals("1", server.shop.cards.get(0).status);
		}
	}

	@Test
	public void claimsCardsGivenToTheUsersPhone() {
		// Twelve cards are bought for user 1. FRIEND is registered with the captcha the shop
		// stored for that number, and then all twelve cards are given to FRIEND.
		String[] ids = buyCards(12);
		synchronized (server.shop) {
			server.shop.call("users/sms/get", Map.of("u_mobile", FRIEND));
			server.shop.call("users/reg/post", Map.of("u_mobile", FRIEND, "captcha", server.shop.sms.get(FRIEND), "u_pwd", "e10adc3949ba59abbe56e057f20f883e"));
			for (String id : ids) server.shop.call("webcards/send/post", Map.of("card_id", id, "phone", FRIEND, "u_id", "1", "send_note", "送你" + id));
		}
		signInAs(FRIEND);
		MyWeiCardActivity mine = start(MyWeiCardActivity.class);
		waitFor(() -> mine.findViewById(R.id.cart_dot).getVisibility() == View.VISIBLE);
		mine.findViewById(R.id.layout_title_right).performClick();
		Intent intent = opened(mine, CardAcceptActivity.class);
		assertEquals("12", intent.getStringExtra("number"));
		CardAcceptActivity accept = start(CardAcceptActivity.class, intent);
		assertTrue(text(accept).contains(FRIEND));
		accept.findViewById(R.id.btn_send_message).performClick();
		waitFor(() -> server.lastSms(FRIEND) != null);
		// A code certain to differ from the one sent is typed first, to get the 验证码错误 toast; then
		// the real code is typed.
		type(accept, R.id.et_message, "000000".equals(server.lastSms(FRIEND)) ? "111111" : "000000");
		accept.findViewById(R.id.btn_next).performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		type(accept, R.id.et_message, server.lastSms(FRIEND));
		accept.findViewById(R.id.btn_next).performClick();
		waitFor(() -> accept.isFinishing());

		CardAcceptNextActivity next = start(CardAcceptNextActivity.class, opened(accept, CardAcceptNextActivity.class));
		ListView list = next.findViewById(R.id.ls_my_weicard_accept);
		waitFor(() -> text(next).contains("送你" + ids[2]));
		assertTrue(text(next).contains("来自手机尾号8000"));
		// ticks the second and third cards, then unticks the second
		tick(list, 1);
		tick(list, 2);
		tick(list, 1);
		// and the last two cards, on rows reused from those scrolled off
		scroll(list, 1500);
		for (int i = 0; i < list.getChildCount(); i++)
			if (text(list.getChildAt(i)).matches("(?s).*送你(" + ids[10] + "|" + ids[11] + ")\n.*")) list.getChildAt(i).findViewById(R.id.cb_get).performClick();
		next.findViewById(R.id.btn_accept).performClick();
		waitFor(() -> next.getSupportFragmentManager().findFragmentByTag("sendDialog") != null);
		View done = dialog(next, "sendDialog");
		assertTrue(text(done).contains("已经认领成功"));
		done.findViewById(R.id.btn_single).performClick();
		opened(next, MyWalletActivity.class);
		synchronized (server.shop) {
			int friend = server.shop.userByMobile(FRIEND).u_id;
			Shop.Card third = server.shop.cards.stream().filter(c -> c.card_id.equals(ids[2])).findFirst().get();
			assertEquals(friend, third.u_id);
			assertEquals("0", third.status);
			assertEquals(2, server.shop.cards.stream().filter(c -> c.u_id == friend && (c.card_id.equals(ids[10]) || c.card_id.equals(ids[11]))).count());
			// Three of the twelve are claimed: ids[2], ids[10] and ids[11]. That leaves nine with
			// user 1 still in status "1".
			assertEquals(9, server.shop.cards.stream().filter(c -> c.u_id == 1 && c.status.equals("1")).count());
		}
	}

	/** Cards of the first kind bought and paid for the seeded user through the server's calls; their ids. */
	private String[] buyCards(int n) {
		synchronized (server.shop) {
			// This makes a paid alipay order for n cards of kind t1 for user 1, and then marks the
			// payment as done, which creates the cards.
			server.shop.call("webcards/pay/post", Map.of("webcards", "[{\"type_id\":\"t1\",\"wc_num\":\"" + n + "\",\"u_id\":\"1\"}]", "pay_type", "alipay"));
			server.shop.call("webcards/update_pay/post", Map.of("u_id", "1", "pay_status", "1"));
			return server.shop.cards.stream().map(c -> c.card_id).toArray(String[]::new);
		}
	}

	private int cards(int uid) {
		synchronized (server.shop) {
			return (int) server.shop.cards.stream().filter(c -> c.u_id == uid).count();
		}
	}

	private static View row(ListView list, int position) {
		// This maps an adapter position to a child index. For example, with one header and nothing
		// scrolled, position 0 is child 1. A row that is off screen gives a wrong child or null.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Scrolls the list by that many pixels, a screen at most at a time as a finger does. */
	private static void scroll(ListView list, int by) {
		// Integer division splits the distance into five moves, so 1500 becomes five moves of 300,
		// and any remainder below 5 pixels is dropped. Idling afterwards lets layout and posted
		// work run.
		for (int i = 0; i < 5; i++) list.scrollListBy(by / 5);
		ShadowLooper.idleMainLooper();
	}

	/** Taps the row as a finger does. */
	private static void tap(ListView list, View row) {
		// Down and up land at the row's centre in list coordinates, 50 ms apart, well under the
		// long-press timeout. The one-second idle lets the posted click run.
		long t = SystemClock.uptimeMillis();
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static void tick(ListView list, int position) {
		row(list, position).findViewById(R.id.cb_get).performClick();
	}

	private static View dialog(FragmentActivity activity, String tag) {
		// Idling first commits pending fragment transactions; if no fragment has the tag, the cast
		// value is null and getView throws.
		ShadowLooper.idleMainLooper();
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	private static void pay(WeiCardBuyActivity buy, String name) {
		buy.findViewById(R.id.btn_buy).performClick();
		waitFor(() -> buy.getSupportFragmentManager().findFragmentByTag("select_payment_dialog") != null);
		View sheet = dialog(buy, "select_payment_dialog");
		ListView payments = sheet.findViewById(R.id.listView);
		// Every row whose text contains the name is clicked, and its index is passed as both
		// position and id.
		for (int i = 0; i < payments.getChildCount(); i++)
			if (text(payments.getChildAt(i)).contains(name)) payments.performItemClick(payments.getChildAt(i), i, i);
	}

	private static void fill(CardSendActivity send, String phone, String again) {
		type(send, R.id.et_tel, phone);
		type(send, R.id.et_confirm_tel, again);
		send.findViewById(R.id.btn_send).performClick();
	}

	private static void signInAs(String phone) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_username_edittext, phone);
		type(login, R.id.login_password_edittext, PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		// Sign-in counts as finished once the application holds user info.
		waitFor(() -> MainApplication.getInstance().getUserinfo() != null);
	}
}
