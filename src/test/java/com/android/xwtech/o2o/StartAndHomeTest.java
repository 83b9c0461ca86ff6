/*
 * Tests the start flow (splash, guide, ads), the three home tabs, the side menu, the floating
 * shortcut buttons and QR scanning under Robolectric. They run against the server in server, using
 * the screen, wait and text helpers inherited from AppTestBase. Most tests start a screen, wait
 * for its asynchronous answers and then check views or the next started activity. Some hold
 * server.shop's monitor to delay the server's answers past screen teardown. frame builds NV21
 * camera frames holding a QR code so the scan screen can be fed through the camera shadow's
 * preview callback.
 */
package com.android.xwtech.o2o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.xwtech.o2o.activity.AdsActivity;
import com.android.xwtech.o2o.activity.GoodsDetailsActivity;
import com.android.xwtech.o2o.activity.GuideActivity;
import com.android.xwtech.o2o.activity.LoginActivity;
import com.android.xwtech.o2o.activity.MainActivity;
import com.android.xwtech.o2o.activity.RightMenuActivity;
import com.android.xwtech.o2o.activity.ShoppingCartActivity;
import com.android.xwtech.o2o.activity.SplashActivity;
import com.android.xwtech.o2o.activity.UserCenterActivity;
import com.android.xwtech.o2o.activity.WebNoTitleActivity;
import com.android.xwtech.o2o.activity.WebViewActivity;
import com.android.xwtech.o2o.activity.WeiCardBuyActivity;
import com.android.xwtech.o2o.fragment.NearbySaleFragment;
import com.android.xwtech.o2o.fragment.TodaySaleFragment;
import com.android.xwtech.o2o.fragment.UpcomingSaleFragment;
import com.android.xwtech.o2o.model.News;
import com.android.xwtech.o2o.model.TodaySale;
import com.android.xwtech.o2o.model.UpcommingSale;
import com.android.xwtech.o2o.utils.EncryptUtils;
import com.android.xwtech.o2o.zxing.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.ShopServer;

/** Issue 6: start, home tabs, side menu, floating shortcuts, scanning a code. */
public class StartAndHomeTest extends AppTestBase {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static MainActivity home() {
		// Waits until today's list has at least one data row, so callers start from a loaded home
		// screen.
		MainActivity main = start(MainActivity.class);
		waitFor(() -> listCount(main.findViewById(R.id.listView)) > 0);
		return main;
	}

	/** Data rows of a list (its own header and footer rows left out). */
	private static int listCount(View list) {
		ListView l = (ListView) list;
		// Before an adapter is set the count is 0; afterwards header and footer rows are
		// subtracted.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static List<String> todayNames(ListView list) {
		List<String> names = new ArrayList<>();
		// Adapter positions include the headers, so the loop starts at the header count and covers
		// listCount rows from there.
		for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + listCount(list); i++)
			names.add(((TodaySale) list.getAdapter().getItem(i)).getGoods_name());
		return names;
	}

	/** The home tab page of this kind. */
	private static Fragment page(MainActivity main, Class<? extends Fragment> kind) {
		// Searches the child fragments of the fragment in content_frame, where the tab pages live;
		// fails with the class name when none matches.
		for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments())
			if (kind.isInstance(f)) return f;
		throw new AssertionError(kind.getSimpleName());
	}

	/** The device knows its place, by the West Lake, with the app allowed to read it. */
	private static void placeUserInHangzhou() {
		// Location permission is granted first so the app is allowed to read the last known GPS
		// fix set below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.26);
		here.setLongitude(120.17);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	private static void click(ExpandableListView list, long packed) {
		// ExpandableListView clicks take flat positions, so the packed group or child position is
		// converted and its item id passed along.
		int flat = list.getFlatListPosition(packed);
		list.performItemClick(null, flat, list.getItemIdAtPosition(flat));
	}

	// ------------------------------------------------------------------ start

	@Test
	public void startSignsInAndGoesThroughGuideFirstThenAds() {
		// Stored credentials let the splash sign in by itself, which the user info check below
		// confirms.
		PreferencesHelper.getInstance().saveUserInfo(app(), PHONE, EncryptUtils.MD5(PASSWORD));
		SplashActivity splash = start(SplashActivity.class);
		// A first launch goes from the splash to the guide.
		GuideActivity guide = start(GuideActivity.class, next(splash, GuideActivity.class));
		assertEquals(PHONE, MainApplication.getInstance().getUserinfo().getU_mobile());
		assertTrue(splash.isFinishing());
		guide.findViewById(R.id.btn_enter).performClick();
		opened(guide, MainActivity.class);

		SplashActivity again = start(SplashActivity.class);
		// The guide has been seen, so a second launch goes to the ads screen instead.
		AdsActivity ads = start(AdsActivity.class, next(again, AdsActivity.class));
		ads.findViewById(R.id.iv_ads).performClick();
		opened(ads, MainActivity.class);
		// Without a tap, the ads screen still moves on to the home screen.
		AdsActivity waiting = start(AdsActivity.class);
		next(waiting, MainActivity.class);
	}

	@Test
	public void splashShowsNetworkErrorAndRetriesOnTap() {
		server.stop();
		SplashActivity splash = start(SplashActivity.class);
		View error = splash.findViewById(R.id.iv_network_error);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertNull(shadowOf(splash).getNextStartedActivity());

		// A fresh server listens on a new port, so the proxy port property is updated for the
		// app's next requests.
		server = ShopServer.start();
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		error.performClick();
		// Tapping hides the error at once and retries, and this time the splash goes on to the
		// guide.
		assertEquals(View.GONE, error.getVisibility());
		next(splash, GuideActivity.class);
	}

	@Test
	public void splashLeftEarlyOpensNothing() {
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		// Waits until the splash has no request pending, then leaves it.
		waitFor(() -> c.get().mRequests.isEmpty());
		c.get().onBackPressed();
		c.pause().stop().destroy();
		// Two seconds of idling gives any delayed move a chance to fire; nothing may start after
		// the screen is gone.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void homeGuideOverlayOnceAndTitleButtons() {
		MainActivity main = home();
		View guide = main.findViewById(R.id.layout_guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// Tapping the overlay hides it and opens the right menu, as the title's right button does.
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		opened(main, RightMenuActivity.class);
		main.findViewById(R.id.btn_title_right).performClick();
		opened(main, RightMenuActivity.class);
		main.findViewById(R.id.btn_title_left).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());

		MainActivity later = start(MainActivity.class);
		// A second home screen must not show the overlay again.
		assertEquals(View.GONE, later.findViewById(R.id.layout_guide).getVisibility());
	}

	// ------------------------------------------------------------------ today's sales

	@Test
	public void todaySalesBannerListPagingAndDetails() {
		// a finger on the screen: touch mode, as pull-to-refresh needs the list's top row in view
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MainActivity main = home();
		ListView list = (ListView) main.findViewById(R.id.listView);
		assertEquals(List.of("碎花雪纺连衣裙", "真丝印花连衣裙", "纯棉条纹T恤", "修身牛津纺衬衫", "休闲直筒牛仔裤"), todayNames(list));

		android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) main.findViewById(R.id.autoScrollViewPager);
		// The banner adapter has three pages once the activity list has loaded.
		waitFor(() -> banner.getAdapter().getCount() == 3);
		banner.setCurrentItem(0);
		ShadowLooper.idleMainLooper();
		banner.getChildAt(0).performClick();
		Intent page = opened(main, WebViewActivity.class);
		assertEquals("活动详情", page.getStringExtra("title"));
		assertEquals("http://api.shop.example/activity/a1", page.getStringExtra("url"));

		// load more: the footer's "查看更多"
		ArrayList<View> more = new ArrayList<>();
		// The footer is the last adapter position; exactly one view in it must carry the load-more
		// text.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewsWithText(more, "查看更多", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, more.size());
		more.get(0).performClick();
		// Load more adds three rows to the first five.
		waitFor(() -> listCount(list) == 8);
		assertEquals("羊毛针织开衫", todayNames(list).get(7));

		pullDown(list);
		// Pulling down reloads from the first page, back to five rows.
		waitFor(() -> listCount(list) == 5);

		// The third data row after the headers is the third name in the list, expected to open
		// goods g3.
		int row = list.getHeaderViewsCount() + 2;
		list.performItemClick(null, row, list.getItemIdAtPosition(row));
		assertEquals("g3", opened(main, GoodsDetailsActivity.class).getStringExtra("goods_id"));
	}

	@Test
	public void todaySalesFailedRefreshEnds() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MainActivity main = home();
		server.stop();
		refreshFails(main, R.id.listView);
	}

	@Test
	public void todaySalesBannersOnceWhenTheViewIsRebuilt() {
		MainActivity main = home();
		Fragment today = page(main, TodaySaleFragment.class);
		// as a pager does with a page that leaves its range and comes back
		today.getFragmentManager().beginTransaction().detach(today).commit();
		today.getFragmentManager().executePendingTransactions();
		today.getFragmentManager().beginTransaction().attach(today).commit();
		today.getFragmentManager().executePendingTransactions();
		android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) today.getView().findViewById(R.id.autoScrollViewPager);
		ViewGroup dots = (ViewGroup) today.getView().findViewById(R.id.layout_indicator);
		waitFor(() -> dots.getChildCount() > 0);
		// After the rebuild the indicator and the banner must hold three entries each, not more.
		assertEquals(3, dots.getChildCount());
		assertEquals(3, banner.getAdapter().getCount());
	}

	@Test
	public void homeLeftBeforeItsAnswersCameDoesNotCrash() {
		// With the monitor held the server cannot answer, so every answer arrives after the screen
		// is destroyed.
		synchronized (server.shop) {
			// the server answers once the user has left the screen
			ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> left.get().findViewById(R.id.elv_upcomming) != null);
			left.pause().stop().destroy();
		}
		MainActivity again = home();
		ExpandableListView upcoming = (ExpandableListView) again.findViewById(R.id.elv_upcomming);
		// A fresh home screen must still load both upcoming groups.
		waitFor(() -> upcoming.getExpandableListAdapter().getGroupCount() == 2);
	}

	@Test
	public void homeTabsKeepOneFloatingBarWhenTheScreenIsRebuilt() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> screen.get().findViewById(R.id.elv_nearby) != null);
		// Recreating the activity also recreates its tab pages.
		screen.recreate();
		waitFor(() -> screen.get().findViewById(R.id.elv_nearby) != null);
		// Each of the three pages must have exactly one floating bar child after the rebuild.
		for (Class<? extends Fragment> kind : List.of(TodaySaleFragment.class, UpcomingSaleFragment.class, NearbySaleFragment.class))
			assertEquals(kind.getSimpleName(), 1, ((ViewGroup) page(screen.get(), kind).getView().findViewById(R.id.layout_floating)).getChildCount());
	}

	@Test
	public void todayTilesSignInFirstThenOpenTheirPages() {
		MainActivity main = home();
		main.findViewById(R.id.rel_sign).performClick();
		// Signed out, both tiles start the login screen for a result instead of their pages.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		main.findViewById(R.id.rel_point_gift).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

		signIn();
		main.findViewById(R.id.rel_sign).performClick();
		Intent sign = opened(main, WebNoTitleActivity.class);
		// The url ends with the signed-in user's id, 1.
		assertEquals("http://api.shop.example/point/sign/1", sign.getStringExtra("url"));
		WebNoTitleActivity web = start(WebNoTitleActivity.class, sign);
		// The web screen loads the url passed in its intent.
		assertEquals("http://api.shop.example/point/sign/1", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		main.findViewById(R.id.rel_point_gift).performClick();
		assertEquals("http://api.shop.example/point/gifts/1", opened(main, WebNoTitleActivity.class).getStringExtra("url"));
		main.findViewById(R.id.rel_weicard).performClick();
		opened(main, WeiCardBuyActivity.class);
	}

	// ------------------------------------------------------------------ upcoming sales

	@Test
	public void upcomingSalesTwoDaysTickingAndDetails() {
		MainActivity main = home();
		main.findViewById(R.id.rb_upcoming).performClick();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.elv_upcomming);
		// Waits until both groups exist and the second has expanded.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2 && list.isGroupExpanded(1));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		// Calendar months count from 0, hence the + 1: January gives MONTH 0, shown as "1月"; the
		// day after tomorrow is added below in the same way.
		assertEquals("明日(" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日)起售", list.getExpandableListAdapter().getGroup(0));
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals("后日(" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日)起售", list.getExpandableListAdapter().getGroup(1));
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
		assertEquals("高腰阔腿裤", ((UpcommingSale) list.getExpandableListAdapter().getChild(1, 0)).getGoods_name());

		// the start times tick: the row's "明日起售" turns into the time left
		TextView time = (TextView) list.findViewById(R.id.tv_time);
		// The row's countdown must show 22 or 23 hours left.
		waitFor(() -> time.getText().toString().matches("剩2[23]小时"));

		// Child 1 of group 1 is the second goods starting the day after tomorrow.
		click(list, ExpandableListView.getPackedPositionForChild(1, 1));
		assertEquals("g13", opened(main, GoodsDetailsActivity.class).getStringExtra("goods_id"));
	}

	@Test
	public void upcomingSalesFailedRefreshEndsAndOffersToReload() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MainActivity main = home();
		main.findViewById(R.id.rb_upcoming).performClick();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.elv_upcomming);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		server.stop();
		refreshFails(main, R.id.elv_upcomming);
		// After the failed refresh the empty tip next to the list offers a reload.
		assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.layout_empty_tip).getVisibility());
	}

	// ------------------------------------------------------------------ nearby sales

	@Test
	public void nearbySalesListMallsWithinTheRadius() {
		placeUserInHangzhou();
		MainActivity main = home();
		main.findViewById(R.id.rb_nearby).performClick();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.elv_nearby);
		// The widest radius lists three malls; the smallest keeps one.
		main.findViewById(R.id.rb_distance_all).performClick();
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		main.findViewById(R.id.rb_distance_half).performClick();
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		ShadowLooper.idleMainLooper();
		assertTrue(text(list), text(list).contains("西湖时尚广场"));
		assertTrue(text(list), text(list).contains("2家门店"));
		assertFalse(text(list), text(list).contains("城东购物中心"));

		// The group is expanded before its first child can be clicked.
		click(list, ExpandableListView.getPackedPositionForGroup(0));
		assertTrue(list.isGroupExpanded(0));
		click(list, ExpandableListView.getPackedPositionForChild(0, 0));
		assertEquals("g1", opened(main, GoodsDetailsActivity.class).getStringExtra("goods_id"));
	}

	@Test
	public void nearbySalesWithoutPositionAskForLocation() {
		// Clearing both coordinates leaves the app with no position.
		MainApplication.sMapX = null;
		MainApplication.sMapY = null;
		MainActivity main = home();
		main.findViewById(R.id.rb_nearby).performClick();
		main.findViewById(R.id.rb_distance_one).performClick();
		// Choosing a radius without a position only shows the toast and loads no groups.
		assertEquals("无法获取您的位置，请开启定位功能", toast());
		assertEquals(0, ((ExpandableListView) main.findViewById(R.id.elv_nearby)).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void nearbySalesFailedRefreshEndsAndOffersToReload() {
		placeUserInHangzhou();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MainActivity main = home();
		main.findViewById(R.id.rb_nearby).performClick();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.elv_nearby);
		main.findViewById(R.id.rb_distance_all).performClick();
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		server.stop();
		refreshFails(main, R.id.elv_nearby);
		assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.layout_empty_tip).getVisibility());
	}

	@Test
	public void nearbySalesPullWithoutPositionEnds() {
		MainApplication.sMapX = null;
		MainApplication.sMapY = null;
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MainActivity main = home();
		main.findViewById(R.id.rb_nearby).performClick();
		// Clears earlier toasts so the check below sees the one caused by the pull.
		ShadowToast.reset();
		pullDown(main.findViewById(R.id.elv_nearby));
		assertEquals("无法获取您的位置，请开启定位功能", toast());
		// The refresh text must be gone, so the pull has ended.
		assertFalse(text(main).contains("正在刷新"));
	}

	// ------------------------------------------------------------------ side menu

	@Test
	public void sideMenuSignedInShowsAccountAndNews() {
		signIn();
		synchronized (server.shop) {
			// Called on the server under its monitor before the home screen loads.
			server.shop.signPage(1);
		}
		MainActivity main = home();
		main.findViewById(R.id.btn_title_left).performClick();
		TextView points = (TextView) main.findViewById(R.id.tv_point_amount);
		// Account values come from the server once the menu opens; 5 points is the signal that
		// they have arrived.
		waitFor(() -> points.getText().toString().equals("5"));
		assertEquals(PHONE, ((TextView) main.findViewById(R.id.tv_tel)).getText().toString());
		assertEquals("￥1000", ((TextView) main.findViewById(R.id.tv_balance_amount)).getText().toString());
		assertTrue(((TextView) main.findViewById(R.id.tv_time)).getText().toString().startsWith("上次签到于"));
		assertEquals("已连续签到1天", ((TextView) main.findViewById(R.id.tv_sign_times)).getText().toString());

		ListView news = (ListView) main.findViewById(R.id.lv_news);
		waitFor(() -> listCount(news) == 3);
		// Header count + 1 is the second news row; the opened page must carry that item's url.
		int row = news.getHeaderViewsCount() + 1;
		news.performItemClick(null, row, news.getItemIdAtPosition(row));
		Intent page = opened(main, WebViewActivity.class);
		assertEquals("365基金使用说明", page.getStringExtra("title"));
		assertEquals(((News) news.getAdapter().getItem(row)).getUrl(), page.getStringExtra("url"));

		for (int id : new int[] { R.id.head_photo, R.id.rel_head, R.id.rel_body }) {
			// The menu is reopened each time because each tap must close it.
			main.getSlidingMenu().showMenu();
			main.findViewById(id).performClick();
			opened(main, UserCenterActivity.class);
			assertFalse(main.getSlidingMenu().isMenuShowing());
		}
	}

	@Test
	public void sideMenuSignedOutOffersLogin() {
		MainActivity main = home();
		// Signed out, the menu shows the placeholder photo and login button and hides the account
		// part.
		assertEquals(View.VISIBLE, main.findViewById(R.id.unlogin_head_photo).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rel_body).getVisibility());
		View login = main.findViewById(R.id.login_button);
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		opened(main, LoginActivity.class);
		main.findViewById(R.id.unlogin_head_photo).performClick();
		opened(main, UserCenterActivity.class);
	}

	// ------------------------------------------------------------------ floating shortcuts

	@Test
	public void floatingCartSignsInFirstThenOpensTheCart() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		main.findViewById(R.id.ibn_cart).performClick();
		assertEquals("尚未登录，请先登录..", toast());
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// which_start 1001 tells the login screen it was opened from the cart button.
		assertEquals(1001, login.getIntExtra("which_start", 0));
		// The home screen is stopped while the login screen runs, then receives RESULT_OK and
		// resumes, after which the cart opens.
		screen.pause().stop();
		signIn();
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
		screen.restart().start().resume();
		opened(main, ShoppingCartActivity.class);

		main.findViewById(R.id.ibn_user_center).performClick();
		opened(main, UserCenterActivity.class);
		main.findViewById(R.id.ibn_scan).performClick();
		opened(main, MipcaActivityCapture.class);
	}

	@Test
	public void floatingCartDotFollowsTheServerCart() {
		signIn();
		MainActivity main = home();
		View dot = main.findViewById(R.id.cart_dot);
		// The cart dot starts hidden for the seeded user.
		waitFor(() -> dot.getVisibility() != View.VISIBLE);
		synchronized (server.shop) {
			// Adds goods through the server's own handler; code 200 confirms it was accepted.
			assertEquals(200, server.shop.call("users/add_shopcart/post", Map.of("user_id", "1", "goods_id", "g7", "product_id", "g7p1")).code);
		}
		main = start(MainActivity.class);
		View shown = main.findViewById(R.id.cart_dot);
		// A new home screen reads the server cart and shows the dot.
		waitFor(() -> shown.getVisibility() == View.VISIBLE);
	}

	// ------------------------------------------------------------------ scanning

	/** A preview frame (NV21, the camera's preview size) showing a QR code of the text, or blank. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame is the Y plane plus half that size of chroma: 640x480 gives 640*480*3/2 =
		// 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Every byte is 255, so a frame without text is a blank light image.
		java.util.Arrays.fill(nv21, (byte) 255);
		if (text != null) {
			// Leaves a 20-pixel border each side and centers the code: for 640x480 the side is
			// 440, left 100 and top 20.
			int side = Math.min(size.width, size.height) - 40;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			int left = (size.width - side) / 2, top = (size.height - side) / 2;
			for (int y = 0; y < side; y++)
				for (int x = 0; x < side; x++)
					if (code.get(x, y)) nv21[(top + y) * size.width + left + x] = 0;
		}
		return nv21;
	}

	@Test
	public void scanOpensTheLinkOfACode() throws Exception {
		MipcaActivityCapture scan = start(MipcaActivityCapture.class);
		// The camera is read from the screen's mCamera field to feed it frames.
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		assertNotNull(camera);
		shadowOf(camera).invokePreviewCallback(frame(camera, "http://api.shop.example/activity/a2"));
		Intent page = opened(scan, WebViewActivity.class);
		assertEquals("http://api.shop.example/activity/a2", page.getStringExtra("url"));
		// A code holding a link opens it in a web page and closes the scan screen.
		assertTrue(scan.isFinishing());
	}

	@Test
	public void scanShowsPlainTextAndWaitsOnFramesWithoutCode() throws Exception {
		MipcaActivityCapture scan = start(MipcaActivityCapture.class);
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		TextView result = (TextView) scan.findViewById(R.id.tv_scan_result);
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		// A blank frame changes nothing: the result stays hidden and no screen starts.
		assertEquals(View.GONE, result.getVisibility());
		assertNull(shadowOf(scan).getNextStartedActivity());
		shadowOf(camera).invokePreviewCallback(frame(camera, "O2O-365-0001"));
		// A code holding plain text is shown in the result view and opens nothing.
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals("O2O-365-0001", result.getText().toString());
		assertNull(shadowOf(scan).getNextStartedActivity());
	}
}
