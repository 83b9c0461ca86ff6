/*
 * Robolectric tests that drive the shop app's category and brand sales, goods details, favourites
 * and push-notification opening against a stub server whose shop data the tests edit while holding
 * the lock on server.shop. The static helpers read the view tree and lists. find walks visible
 * views depth-first. rows, names and more build adapter views per position, so they also see rows
 * that are not laid out, while row looks only at laid-out children. Each test starts screens
 * through inherited helpers, waits on asynchronous loads with waitFor, then checks shown text,
 * opened intents, toasts and the stub shop's state. Stopping the server is how load failures are
 * forced.
 */
package com.android.xwtech.o2o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.xwtech.o2o.activity.BrandSalesActivity;
import com.android.xwtech.o2o.activity.CategorySalesActivity;
import com.android.xwtech.o2o.activity.GoodsDetailsActivity;
import com.android.xwtech.o2o.activity.LoginActivity;
import com.android.xwtech.o2o.activity.MyFavoriteActivity;
import com.android.xwtech.o2o.activity.RightMenuActivity;
import com.android.xwtech.o2o.fragment.MyFavoriteFragment;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import cn.jpush.android.api.JPushInterface;
import stubserver.Shop;

public class GoodsTest extends AppTestBase {

	/** The first view under root that the test accepts, or null. */
	private static View find(View root, Predicate<View> test) {
		// A hidden view prunes its whole subtree, so a match under an invisible or gone ancestor
		// is not returned. The root is tested before its children, and children are tried in index
		// order.
		if (root.getVisibility() != View.VISIBLE) return null;
		if (test.test(root)) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), test);
				if (v != null) return v;
			}
		return null;
	}

	private static View withText(Activity activity, String text) {
		// This is an exact match on the characters of the text, not a substring match, so a label
		// with extra text around it is not found.
		return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
	}

	/** The texts of the data rows of the list (as if scrolled to each), rows without text left out. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		// Headers and footers are skipped. For example, with 1 header, 5 data rows and 1 footer
		// the count is 7, so i runs from 1 to 5. A null convertView makes the adapter build a
		// fresh row for each position.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			String t = text(list.getAdapter().getView(i, null, list));
			if (!t.isEmpty()) out.add(t);
		}
		return out;
	}

	/** The shown row of the list that holds this text. */
	private static View row(ListView list, String text) {
		// Unlike rows and names, only rows currently laid out are searched, and a substring is
		// enough to match.
		for (int i = 0; i < list.getChildCount(); i++)
			if (text(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		return null;
	}

	/** The names of the goods rows in the list, in order. */
	private static List<String> names(AbsListView list, int nameId) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Positions whose view lacks the name id, such as headers and footers, give null and
			// are left out, so only goods rows are counted.
			TextView tv = list.getAdapter().getView(i, null, list).findViewById(nameId);
			if (tv != null) out.add(tv.getText().toString());
		}
		return out;
	}

	/** The load-more footer's hint while it shows. */
	private static View more(AbsListView list) {
		// Only the last adapter position is examined. Once that view no longer carries the hint,
		// for example after the last page has loaded, the result is null.
		return find(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), v -> v instanceof TextView && "查看更多".contentEquals(((TextView) v).getText()));
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void categoriesOpenTheirSalesWithSubCategoriesAndPaging() {
		synchronized (server.shop) {
			// seven more tops under 上衣, so the category 女装 has two pages
			Shop.Goods t = server.shop.goodsById("g3");
			for (int i = 1; i <= 7; i++) {
				// A Gson round trip gives g3 a separate copy, so changing the id and name leaves
				// g3 intact. stores is then pointed back at g3's own list.
				Shop.Goods g = new Gson().fromJson(new Gson().toJson(t), Shop.Goods.class);
				g.goods_id = "t" + i;
				g.goods_name = "条纹T恤" + i;
				g.stores = t.stores;
				server.shop.goods.add(g);
			}
		}
		RightMenuActivity menu = start(RightMenuActivity.class);
		waitFor(() -> text(menu).contains("鞋包"));
		assertTrue(text(menu).contains("女装\n男装\n鞋包"));
		AbsListView cats = menu.findViewById(R.id.lv_category);
		// Position 0 is 女装, the first category in the shown order.
		cats.performItemClick(cats.getChildAt(0), 0, 0);
		Intent intent = opened(menu, CategorySalesActivity.class);

		// A controller is built here instead of using start, so the same activity can be recreated
		// and destroyed later.
		ActivityController<CategorySalesActivity> controller = Robolectric.buildActivity(CategorySalesActivity.class, intent).setup();
		CategorySalesActivity sales = controller.get();
		AbsListView list = sales.findViewById(R.id.listView);
		// The first page holds 10 goods. The two left of the 12 arrive only after the footer is
		// tapped.
		waitFor(() -> names(list, R.id.tv_name).size() == 10);
		assertEquals("女装", ((TextView) sales.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(names(list, R.id.tv_name).contains("碎花雪纺连衣裙"));
		more(list).performClick();
		waitFor(() -> names(list, R.id.tv_name).size() == 12);
		assertNull(more(list));

		// the title shows the sub-categories; 连衣裙 lists its own goods
		View subs = sales.findViewById(R.id.lv_category);
		assertEquals(View.INVISIBLE, subs.getVisibility());
		tap(sales, R.id.tv_title);
		assertEquals(View.VISIBLE, subs.getVisibility());
		waitFor(() -> text(subs).equals("全部\n连衣裙\n上衣\n"));
		((AbsListView) subs).performItemClick(null, 1, 1);
		assertEquals(View.INVISIBLE, subs.getVisibility());
		waitFor(() -> names(list, R.id.tv_name).size() == 3);
		assertEquals(List.of("碎花雪纺连衣裙", "真丝印花连衣裙", "法式方领连衣裙"), names(list, R.id.tv_name));

		// This item position maps to goods g2 among the three dresses.
		list.performItemClick(null, 2, 0);
		assertEquals("g2", opened(sales, GoodsDetailsActivity.class).getStringExtra("goods_id"));

		// turning the screen keeps the one page it restores, and its countdowns tick on as its rows load again
		controller.recreate();
		// The fragment list may hold nulls, so they are filtered out before counting the fragments
		// placed in the container.
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream().filter(f -> f != null && f.getId() == R.id.container).count());
		AbsListView again = controller.get().findViewById(R.id.listView);
		waitFor(() -> names(again, R.id.tv_name).size() == 10);

		// leaving the screen takes its floating window away
		Fragment page = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
		// The lifecycle is run in its normal order down to destroy, and the page fragment is kept
		// so its child manager can be checked afterwards.
		controller.pause().stop().destroy();
		assertNull(page.getChildFragmentManager().findFragmentByTag("category"));
	}

	@Test
	public void categorySalesThatCannotLoadShowTheTipAndEndTheRefresh() {
		// The server is stopped before the screen starts, so its very first load fails.
		server.stop();
		CategorySalesActivity sales = start(CategorySalesActivity.class, new Intent().putExtra("BUNDLE_KEY_CAT_ID", "1").putExtra("BUNDLE_KEY_TITLE", "女装"));
		waitFor(() -> sales.findViewById(R.id.layout_empty_tip).getVisibility() == View.VISIBLE);
		refreshFails(sales, R.id.listView);
	}

	@Test
	public void brandsByLetterOpenTheBrandSalesSortedByPriceOrDistance() {
		RightMenuActivity menu = start(RightMenuActivity.class);
		tap(menu, R.id.rb_brand);
		// The wait lasts until some grid under the brand layout has two children, which shows that
		// the brand rows have been laid out.
		waitFor(() -> find(menu.findViewById(R.id.layout_brand), v -> v instanceof GridView && ((GridView) v).getChildCount() == 2) != null);
		assertEquals(List.of("A\n", "B\n", "C\n", "D\n", "E\n"), rows((ListView) menu.findViewById(R.id.listview_brand)));
		// The first grid in depth-first order belongs to the first letter row, A.
		GridView letterA = (GridView) find(menu.findViewById(R.id.layout_brand), v -> v instanceof GridView);
		letterA.getChildAt(0).findViewById(R.id.iv_brand).performClick();
		Intent intent = opened(menu, BrandSalesActivity.class);
		assertEquals("b1", intent.getStringExtra("brand_id"));

		// where the user is, as the home screen's location client finds it
		Application app = RuntimeEnvironment.getApplication();
		// A permission grant and a last known GPS fix on the shadow LocationManager give the app's
		// location client a position to report.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(120.17);
		here.setLatitude(30.26);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		LocationClient location = MainApplication.getInstance().getLocationClient();
		location.start();
		// Running the main looper delivers any queued location callbacks before the brand screen
		// starts.
		ShadowLooper.idleMainLooper();
		// The finally block stops the client and clears the static coordinates, so a later test
		// does not start with this location.
		try {
			BrandSalesActivity brand = start(BrandSalesActivity.class, intent);
			assertEquals("艾米专场", ((TextView) brand.findViewById(R.id.tv_title)).getText().toString());
			AbsListView list = brand.findViewById(R.id.listView);
			waitFor(() -> names(list, R.id.tv_name).size() == 3);
			assertEquals(List.of("羊毛针织开衫", "碎花雪纺连衣裙", "法式方领连衣裙"), names(list, R.id.tv_name));

			// Tapping the discount header reorders the list, so the wait is on the new first name.
			tap(brand, R.id.layout_discount);
			waitFor(() -> names(list, R.id.tv_name).get(0).equals("碎花雪纺连衣裙"));
			assertEquals(List.of("碎花雪纺连衣裙", "法式方领连衣裙", "羊毛针织开衫"), names(list, R.id.tv_name));
			assertTrue(text(list).contains("西湖时尚广场一楼店(湖滨路18号一楼)"));

			// This position maps to goods g8 in the reordered list.
			list.performItemClick(null, 3, 0);
			assertEquals("g8", opened(brand, GoodsDetailsActivity.class).getStringExtra("goods_id"));

			// a refresh that fails ends, and the tip to try again takes the list's place
			server.stop();
			pullDown(list); // brings the top of the list in view
			refresh(brand, R.id.listView);
			// The first adapter view, where the pull header sits, must no longer show the
			// refreshing text.
			assertFalse(text(list.getAdapter().getView(0, null, list)).contains("正在刷新"));
			assertEquals(View.GONE, brand.findViewById(R.id.layout_content).getVisibility());
		} finally {
			location.stop();
			MainApplication.sMapX = null;
			MainApplication.sMapY = null;
		}
	}

	@Test
	public void brandsEndARefreshThatFindsNoneOrFails() {
		RightMenuActivity menu = start(RightMenuActivity.class);
		tap(menu, R.id.rb_brand);
		// The brand list may not exist until the brand tab has been built.
		waitFor(() -> menu.findViewById(R.id.listview_brand) != null);
		ListView brands = menu.findViewById(R.id.listview_brand);
		waitFor(() -> rows(brands).size() == 5);
		synchronized (server.shop) {
			// Emptying the shop's brands makes the next refresh succeed with no rows.
			server.shop.brands.clear();
		}
		refresh(menu, R.id.listview_brand);
		assertTrue(rows(brands).isEmpty());
		server.stop();
		refreshFails(menu, R.id.listview_brand);
	}

	private GoodsDetailsActivity details(String goodsId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra("goods_id", goodsId);
		GoodsDetailsActivity details = start(GoodsDetailsActivity.class, intent);
		// A non-empty goods name is taken as the sign that the details have loaded.
		waitFor(() -> ((TextView) details.findViewById(R.id.tv_goods_name)).length() > 0);
		return details;
	}

	private static void choose(Activity activity, String... values) {
		// Values are tapped in the order given, each found by its exact visible text. A value with
		// no matching view throws a NullPointerException.
		for (String value : values) withText(activity, value).performClick();
	}

	@Test
	public void goodsDetailsShowStockPerChoiceFavouriteAndCart() {
		signIn();
		GoodsDetailsActivity details = details("g1");
		String shown = text(details);
		// Passing the shown text as the message puts the actual screen text in the failure report.
		assertTrue(shown, shown.contains("1/2\n碎花雪纺连衣裙\n艾米\n￥199\n￥399\n5折\n特卖中\n剩23小时\n"));
		tap(details, R.id.btn_add_cart);
		// Without a chosen spec, the cart button only shows this toast.
		assertEquals("请选择商品规格", toast());

		choose(details, "红色", "S");
		// The stock of 5 is the sum of the two per-store counts checked next, 3 and 2.
		waitFor(() -> text(details).contains("库存：5件"));
		assertTrue(text(details).contains("西湖时尚广场一楼店：3件\n城东购物中心店：2件"));

		Button favourite = details.findViewById(R.id.btn_favorite);
		favourite.performClick();
		waitFor(() -> "已收藏".contentEquals(favourite.getText()));
		assertEquals("收藏成功", toast());
		synchronized (server.shop) {
			assertEquals("g1", server.shop.favourites.get(0).goods_id);
		}
		// A second tap removes the favourite again on the server.
		favourite.performClick();
		waitFor(() -> "收藏".contentEquals(favourite.getText()));
		synchronized (server.shop) {
			assertTrue(server.shop.favourites.isEmpty());
		}

		tap(details, R.id.btn_add_cart);
		waitFor(() -> ((TextView) details.findViewById(R.id.btn_cart)).getText().toString().equals("购物车(1)"));
		assertEquals("已加入购物车", toast());
		synchronized (server.shop) {
			// The red and S choice resolves to product g1p1 in the stub shop.
			assertEquals("g1p1", server.shop.users.get(0).cart.get(0).product_id);
		}
	}

	@Test
	public void signedOutGoodsDetailsSignInFirstAndComeBack() {
		// No one is signed in, so adding to the cart has to detour through login.
		GoodsDetailsActivity details = details("g1");
		choose(details, "蓝色", "M");
		waitFor(() -> text(details).contains("库存：5件"));
		tap(details, R.id.btn_add_cart);
		assertEquals("尚未登录，请先登录..", toast());
		// The intent that was opened is reused to start the login screen, so its result can be
		// matched to the request.
		Intent toLogin = opened(details, LoginActivity.class);

		LoginActivity login = start(LoginActivity.class, toLogin);
		type(login, R.id.login_username_edittext, PHONE);
		type(login, R.id.login_password_edittext, PASSWORD);
		tap(login, R.id.login_button);
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Robolectric does not pass the result back by itself, so it is handed to the details
		// screen here. That lets the cart add resume after login.
		shadowOf(details).receiveResult(toLogin, Activity.RESULT_OK, null);
		waitFor(() -> ((TextView) details.findViewById(R.id.btn_cart)).getText().toString().equals("购物车(1)"));
		synchronized (server.shop) {
			// The blue and M choice resolves to product g1p5, so the resumed add keeps the spec
			// chosen before login.
			assertEquals("g1p5", server.shop.users.get(0).cart.get(0).product_id);
		}
	}

	@Test
	public void favouritesOpenGoodsAndDeleteTicked() {
		signIn();
		synchronized (server.shop) {
			for (String id : new String[] { "g1", "g4", "g6" }) {
				Shop.Favourite f = new Shop.Favourite();
				f.ufg_id = "f" + id;
				f.goods_id = id;
				f.u_id = 1;
				server.shop.favourites.add(f);
			}
		}
		// the list loads before the screen shows, so the countdown's ticks find its rows laid out
		ActivityController<MyFavoriteActivity> screen = Robolectric.buildActivity(MyFavoriteActivity.class).create();
		ListView list = screen.get().findViewById(R.id.listView);
		// The wait lasts until at least one data row exists between the headers and footers.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		MyFavoriteActivity favourites = screen.start().postCreate(null).resume().visible().get();
		waitFor(() -> names(list, R.id.tv_goods_name).size() == 3);
		// The goods are shown in the reverse of the order they were added.
		assertEquals(List.of("羊皮尖头单鞋", "修身牛津纺衬衫", "碎花雪纺连衣裙"), names(list, R.id.tv_goods_name));
		// Position 2 lands on the second goods row, 修身牛津纺衬衫, which is g4.
		list.performItemClick(null, 2, 0);
		assertEquals("g4", opened(favourites, GoodsDetailsActivity.class).getStringExtra("goods_id"));

		// The title's right area switches the list into delete mode and shows the check-all bar.
		tap(favourites, R.id.layout_title_right);
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.layout_check_all).getVisibility());
		tap(favourites, R.id.btn_delete);
		assertEquals("请选择要删除的收藏商品", toast());

		// The tick is made on the laid-out row, so the shown checkbox is the one marked.
		row(list, "修身牛津纺衬衫").findViewById(R.id.cb_delete).performClick();
		tap(favourites, R.id.btn_delete);
		waitFor(() -> names(list, R.id.tv_goods_name).size() == 2);
		assertEquals("删除成功", toast());
		assertEquals(View.GONE, favourites.findViewById(R.id.layout_check_all).getVisibility());
		synchronized (server.shop) {
			assertEquals(2, server.shop.favourites.size());
			assertFalse(server.shop.favourites.stream().anyMatch(f -> f.goods_id.equals("g4")));
		}

		tap(favourites, R.id.layout_title_right);
		((CheckBox) favourites.findViewById(R.id.cb_check_all)).performClick();
		tap(favourites, R.id.btn_delete);
		waitFor(() -> favourites.findViewById(R.id.layout_empty_tip).getVisibility() == View.VISIBLE);
		assertTrue(names(list, R.id.tv_goods_name).isEmpty());
		synchronized (server.shop) {
			assertTrue(server.shop.favourites.isEmpty());
		}
	}

	@Test
	public void favouritesEndARefreshThatFails() {
		signIn();
		MyFavoriteActivity favourites = start(MyFavoriteActivity.class);
		// A plain host carries the fragment alone, so the fragment's own refresh handling is
		// tested outside MyFavoriteActivity.
		FragmentActivity host = start(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFavoriteFragment()).commit();
		for (Activity screen : new Activity[] { favourites, host }) {
			// With no favourites on the server, both screens settle on the empty tip before the
			// server stops.
			waitFor(() -> screen.findViewById(R.id.layout_empty_tip).getVisibility() == View.VISIBLE);
		}
		server.stop();
		refreshFails(favourites, R.id.listView);
		refreshFails(host, R.id.listView);
	}

	@Test
	public void openedNotificationWithGoodsOpensItsDetails() {
		Application app = RuntimeEnvironment.getApplication();
		// The package-name category lets the app's receiver match the broadcast. The JSON extra
		// names the goods to open.
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"goodstype\":\"goods\",\"goods_id\":\"g6\"}");
		app.sendBroadcast(push);
		// peek leaves the intent queued, and getNextStartedActivity then takes it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("g6", next.getStringExtra("goods_id"));
		// The new-task flag is checked because the start comes from the receiver's context rather
		// than from an activity.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		GoodsDetailsActivity details = start(GoodsDetailsActivity.class, next);
		waitFor(() -> text(details).contains("羊皮尖头单鞋"));
	}
}
