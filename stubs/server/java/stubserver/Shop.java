// Stands in for the shop's server: its state in memory (seeded from stubs/server/shop.json) and what each API call does to it.
package stubserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Shop {
	public static final String API = "http://api.mall.example/", WEB = "http://api.shop.example/";
	static final long DAY = 86400;

	// ---- seed kinds (shop.json); times there are seconds from the server's start ----
	public static class Category { public String gc_id, gc_name, img; public List<String> brands = new ArrayList<>(); public List<Category> children = new ArrayList<>(); }
	public static class Brand { public String br_id, bd_name, bd_ename, logo; }
	public static class PropValue { public String gpv_id, gp_value; }
	public static class Prop { public String gp_type, gp_name; public List<PropValue> values = new ArrayList<>(); }
	/** One buyable choice of a goods (a gpv_id per prop) with its stock in each store (st_id -> count). */
	public static class Product { public String product_id; public List<String> props = new ArrayList<>(); public Map<String, Integer> stock = new LinkedHashMap<>(); }
	public static class Goods {
		public String goods_id, goods_name, cat_id, br_id, unit, material, origin, washing, intro;
		public int goods_price, sg_price;
		public long start, end;
		public List<String> imgs = new ArrayList<>();
		/** The stores that stock it: those named in its products' stock (set at start). */
		public transient List<String> stores = new ArrayList<>();
		public List<Prop> props = new ArrayList<>();
		public List<Product> products = new ArrayList<>();
	}
	public static class Store { public String st_id, st_name, st_address, st_tel; public double mapx, mapy; }
	public static class Mall { public String mall_id, mall_name, logo, image; public List<Store> stores = new ArrayList<>(); }
	/** A slide, news item or ad: a picture and a web page. */
	public static class Page { public String id, title, img, content; public long time; }
	public static class Version { public String build, url, describe; }
	public static class CardKind { public String type_id, wc_name, img; public int wc_price; }
	public static class CouponKind { public String cpt_id, cpt_name, cpt_sno, brand_id = "", img, cpt_info, position; public int cpt_val, cp_minmoney, days; }
	public static class Promotion { public String name, type, amount; public int min; }
	public static class Shipping { public int type, fee; public String ship_name; }
	public static class Payment { public String pmt_code, pmt_name, pmt_is_inst, pmt_is_online, logo; }
	public static class NewUser { public double balance, fund; public int points; public List<String> coupons = new ArrayList<>(); }
	public static class Rules {
		public int cart_hold, buy_limit, sign_points, points_per_yuan, pickup_days, send_expire_days, game_min;
		public double fund_grab;
		public String game_url, lottery_name;
		public List<String> lottery_items = new ArrayList<>();
	}

	// ---- what calls create ----
	public static class User {
		public int u_id, points, usign_number;
		public String u_mobile, u_pwd, u_avator = "", u_app_logintoken = "";
		/** The account's user name: the phone it was registered with; it stays when the account moves to another phone (u_mobile). */
		public String u_name;
		public double balance, fund;
		public long usign_time, cart_time, cart_validtime;
		public List<CartLine> cart = new ArrayList<>();
	}
	public static class CartLine { public String sc_id, product_id; public int number; }
	public static class Address { public String us_id, us_name, us_province, us_city, us_district, us_address, us_phone, us_zipcode; public int u_id; public boolean is_default; }
	public static class Favourite { public String ufg_id, goods_id; public int u_id; }
	public static class Coupon { public String cp_id, cp_no, cpt_id; public int u_id, isused; public long cp_stime, cp_etime, used_time; }
	/** from: the stores the goods were taken from (st_id -> count). */
	public static class OrderLine { public String product_id; public int price, number; public Map<String, Integer> from = new LinkedHashMap<>(); }
	public static class Order {
		public String order_id, order_sn, pay_type = "", payment_name = "", os_receiver = "", os_phone = "", os_address = "",
				store_id = "", store_name = "", dist_name = "", memo = "", opu_code = "", opu_time = "", invoice = "0", invoice_title = "";
		/** pay "0" unpaid / "2" paid; order "0" running / "1" cancelled / "2" done; ship and pickup "0" not yet / "1" done. */
		public String pay_status = "0", order_status = "0", ship_status = "0", pickup_status = "0";
		public int u_id, order_type;
		public long order_time;
		/** order_amount = goods + ship - discounts; account_amount = the part paid from the balance. */
		public double goods_amount, ship_fee, fund_discount, activity_discount, order_amount, account_amount;
		public List<OrderLine> lines = new ArrayList<>();
		public List<String> coupons = new ArrayList<>();
	}
	/** status "0" held, "1" being sent, "2" charged into the balance. */
	public static class Card { public String card_id, card_no, type_id, status = "0"; public int u_id; public long created; }
	/** status "0" waiting for payment, "1" paid, "-1" failed. */
	public static class CardOrder { public String order_sn, pay_type, status = "0"; public int u_id, amount; public Map<String, Integer> kinds = new LinkedHashMap<>(); }
	public static class Send { public String send_id, card_id, phone, note; public int from_u_id; public long time, expire; public boolean received; }
	/** A balance or points change: type "balance" / "points"; amount signed. */
	public static class Log { public int u_id; public String type, desc, amount; public long time; }
	public static class Lottery { public int u_id; public String order_id, lott_name, lott_item_name, lott_isused = "0"; public long lott_time; }
	public static class Reply { public final int code; public final Object data; Reply(int c, Object d) { code = c; data = d; } }
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code; final Object data;
		Fail(int c, Object d) { super(null, null, false, false); code = c; data = d; }
		Fail(int c) { this(c, new HashMap<>()); }
	}

	public List<Category> categories = new ArrayList<>();
	public List<Brand> brands = new ArrayList<>();
	public List<Goods> goods = new ArrayList<>();
	public List<Mall> malls = new ArrayList<>();
	public List<Page> slides = new ArrayList<>(), news = new ArrayList<>(), ads = new ArrayList<>();
	public Version version = new Version();
	public List<CardKind> card_kinds = new ArrayList<>();
	public List<CouponKind> coupon_kinds = new ArrayList<>();
	public List<Promotion> promotions = new ArrayList<>();
	public List<Shipping> shippings = new ArrayList<>();
	public List<Payment> payments = new ArrayList<>();
	public NewUser new_user = new NewUser();
	public Rules rules = new Rules();
	public List<User> users = new ArrayList<>();
	/** The SMS gateway stand-in: the last code sent to each phone. */
	public Map<String, String> sms = new HashMap<>();
	public List<Address> addresses = new ArrayList<>();
	public List<Favourite> favourites = new ArrayList<>();
	public List<Coupon> coupons = new ArrayList<>();
	public List<Order> orders = new ArrayList<>();
	public List<Card> cards = new ArrayList<>();
	public List<CardOrder> card_orders = new ArrayList<>();
	public List<Send> sends = new ArrayList<>();
	public List<Log> logs = new ArrayList<>();
	public List<Lottery> lotteries = new ArrayList<>();
	public List<Map<String, String>> feedback = new ArrayList<>();
	/** Uploaded pictures by file name, served under API + "img/" + name. */
	public Map<String, byte[]> images = new HashMap<>();
	/** The app's region table (src/main/res/raw/sw_region.csv): r_id -> {p_id, r_name}. */
	public Map<String, String[]> regions = new HashMap<>();

	private transient int seq = 1000;
	private transient final Random random = new SecureRandom();

	public static Shop load(Path seed) throws IOException {
		Shop s = new Gson().fromJson(Files.readString(seed, StandardCharsets.UTF_8), Shop.class);
		long now = now();
		for (Goods g : s.goods) {
			g.start += now;
			g.end += now;
			g.stores = new ArrayList<>(g.products.stream().flatMap(x -> x.stock.keySet().stream()).collect(Collectors.toCollection(LinkedHashSet::new)));
		}
		for (Page n : s.news) n.time += now;
		Path csv = Paths.get("src/main/res/raw/sw_region.csv");
		if (Files.exists(csv)) {
			for (String line : Files.readAllLines(csv, StandardCharsets.UTF_8)) {
				String[] f = line.trim().split(",", 3);
				if (f.length == 3 && f[0].matches("\\d+")) s.regions.put(f[0], new String[] { f[1], f[2] });
			}
		}
		List<User> seeded = s.users;
		s.users = new ArrayList<>();
		for (User u : seeded) s.addUser(u);
		return s;
	}

	// ---------------------------------------------------------------- dispatch
	public Reply call(String path, Map<String, String> p) {
		try {
			return new Reply(200, route(path, p));
		} catch (Fail f) {
			return new Reply(f.code, f.data);
		}
	}

	private Object route(String path, Map<String, String> p) {
		switch (path) {
		// account
		case "users/sms/get": return sendSms(p);
		case "users/reg/post": return register(p);
		case "users/login/post": return login(p);
		case "users/find/post": return find(p);
		case "users/captcha/post": checkSms(s(p, "u_mobile"), s(p, "captcha")); return map();
		case "users/avator/post": return avatar(p);
		// catalogue
		case "goods/activities/get": return page(slides, p, 5).stream().map(a -> map("sl_file", img(a.img), "sl_url", WEB + "activity/" + a.id)).collect(Collectors.toList());
		case "goods/sale_today_lists/get": return page(filter(goods, g -> state(g) == 1), p, 5).stream().map(this::sale).collect(Collectors.toList());
		case "goods/sale_coming_lists/get": return upcoming(p);
		case "goods/sale_stores/get": return nearby(p);
		case "goods/brands/get": return brandGroups();
		case "goods/brand_sale/get": return brandSales(p);
		case "goods/category/get": return categories(s(p, "cat_id"));
		case "goods/category_sale/get": return categorySales(p);
		case "goods/salegood_detail/get": return details(need(goodsById(s(p, "goods_id"))));
		case "goods/salegood_props_stock/get": return propsStock(p);
		// cart
		case "users/add_shopcart/post": return cartAdd(p);
		case "users/shopcart/get": { User u = user(p, "user_id"); return u.cart.stream().map(c -> cartGoods(u, c)).collect(Collectors.toList()); }
		case "users/shopcart_goods/get": return cartNumber(user(p, "user_id"));
		case "users/shopcart_goods_number/post": return cartChange(p);
		case "users/del_shopcart/get": need(user(p, "user_id").cart.removeIf(c -> c.sc_id.equals(s(p, "sc_id")))); return map();
		case "users/disable_shopcart/post": user(p, "user_id").cart.clear(); return map();
		case "users/reladd_shopcart/post": return cartReAdd(user(p, "user_id"));
		// promotions, coupons, fund
		case "promotion/shopcart_info/get": return promotion(lines(s(p, "goods"), null));
		case "promotion/coupons/get": return couponsForGoods(p);
		case "orders/goods_coupon/get": return brandCoupons(p);
		case "users/coupons/get": return userCoupons(p);
		case "users/coupons_detail/get": return couponDetails(need(find(coupons, c -> c.cp_id.equals(s(p, "cp_id")))));
		case "fund/fund_disabled/get": { User u = user(p, "user_id"); return map("status", u.fund > 0 ? 1 : 0, "amount", money(u.fund)); }
		// orders
		case "orders/shippings/get": return shippings(s(p, "goods_ids"));
		case "webcards/payment/get": return payments.stream().map(m -> map("pmt_code", m.pmt_code, "pmt_name", m.pmt_name, "pmt_is_inst", m.pmt_is_inst, "pmt_is_online", m.pmt_is_online, "pmt_logo", img(m.logo))).collect(Collectors.toList());
		case "stores/mall/get": return storeList(p);
		case "orders/pay_info/get": return payInfo(p);
		case "orders/re_pay/get": return rePay(p);
		case "orders/update_order/post": return orderPaid(p);
		case "orders/order_cancel/get": return cancel(unpaid(s(p, "order_sn")));
		case "orders/update_invoice/post": { Order o = need(order(s(p, "order_sn"))); o.invoice = s(p, "order_isinvoice"); o.invoice_title = s(p, "invoice_title"); return map(); }
		case "orders/lists/get": return orderList(p);
		case "orders/detail/get": return orderDetails(need(find(orders, o -> o.order_id.equals(s(p, "order_id")))));
		// addresses
		case "users/save_shipping/post": return saveAddress(p);
		case "users/shipping/get": return addressList(user(p, "u_id"));
		case "users/shipping_detail/get": return addressDetails(address(s(p, "us_id")));
		case "users/del_shipping/get": return deleteAddress(address(s(p, "us_id")));
		case "users/shipping_setting/post": { Address a = address(s(p, "us_id")); need(a.u_id == user(p, "u_id").u_id); setDefault(a); return map(); }
		// favourites
		case "users/add_favgoods/post": return favAdd(p);
		case "users/favgoods_cancel/get": { User u = user(p, "user_id"); favourites.removeIf(f -> f.u_id == u.u_id && f.goods_id.equals(s(p, "goods_id"))); return map("status", 0); }
		case "users/is_favgoods/get": { User u = user(p, "user_id"); return map("status", find(favourites, f -> f.u_id == u.u_id && f.goods_id.equals(s(p, "goods_id"))) != null ? 1 : 0); }
		case "users/favgoods/get": return favList(user(p, "user_id"));
		case "users/del_favgoods/get": { User u = user(p, "user_id"); Set<String> ids = new HashSet<>(Arrays.asList(s(p, "ufg_id").split(","))); favourites.removeIf(f -> f.u_id == u.u_id && ids.contains(f.ufg_id)); return map(); }
		// wallet
		case "users/sign_account/get": { User u = user(p, "u_id"); return map("uc_balance", money(u.balance), "uc_points", String.valueOf(u.points), "usign_time", u.usign_time == 0 ? "" : String.valueOf(u.usign_time), "usign_number", String.valueOf(u.usign_number)); }
		case "users/wallet/get": return wallet(user(p, "u_id"));
		case "users/account_log/get": return accountLog(user(p, "u_id"), s(p, "type"));
		case "users/lotterys/get": { User u = user(p, "user_id"); return reversed(filter(lotteries, l -> l.u_id == u.u_id)).stream().map(l -> map("lott_name", l.lott_name, "lott_item_name", l.lott_item_name, "lott_time", String.valueOf(l.lott_time), "lott_isused", l.lott_isused)).collect(Collectors.toList()); }
		// gift cards
		case "webcards/lists/get": return card_kinds.stream().map(k -> map("type_id", k.type_id, "wc_name", k.wc_name, "wc_price", String.valueOf(k.wc_price), "wc_img_s", img(k.img))).collect(Collectors.toList());
		case "webcards/pay/post": return cardBuy(p);
		case "webcards/update_pay/post": return cardPaid(p);
		case "webcards/my_list/get": return myCards(user(p, "u_id"));
		case "webcards/info/get": { User u = user(p, "u_id"); Card c = need(find(cards, x -> x.card_id.equals(s(p, "card_id")) && x.u_id == u.u_id)); return cardDetails(c); }
		case "webcards/send/post": return cardSend(p);
		case "webcards/receive_list/get": return receiveList(user(p, "receive_u_id"));
		case "webcards/receive/post": return cardReceive(s(p, "send_id"));
		case "webcards/add/post": return cardCharge(p);
		// others
		case "feedback/add/post": feedback.add(new LinkedHashMap<>(p)); return map();
		case "version/info/get": return map("build", version.build, "url", version.url, "describe", version.describe);
		case "version/news/get": return news.stream().map(n -> map("news_id", n.id, "news_title", n.title, "news_time", String.valueOf(n.time), "url", WEB + "news/" + n.id)).collect(Collectors.toList());
		case "version/app_ads/get": { Page a = need(ads.isEmpty() ? null : ads.get(0)); return map("ad_id", a.id, "ad_title", a.title, "ad_file", img(a.img), "ad_url", WEB + "ad/" + a.id); }
		default: throw new Fail(400);
		}
	}

	// ---------------------------------------------------------------- account
	private Object sendSms(Map<String, String> p) {
		String phone = s(p, "u_mobile");
		need(!phone.isEmpty());
		if ("1".equals(p.get("is_exist")) && userByMobile(phone) != null) throw new Fail(12);
		sms.put(phone, String.format("%06d", random.nextInt(1000000)));
		return map();
	}

	private void checkSms(String phone, String code) {
		if (code.isEmpty() || !code.equals(sms.get(phone))) throw new Fail(16);
		sms.remove(phone);
	}

	private Object register(Map<String, String> p) {
		String phone = s(p, "u_mobile");
		if (userByMobile(phone) != null) throw new Fail(12);
		if (find(users, x -> phone.equals(x.u_name)) != null) throw new Fail(10);
		checkSms(phone, s(p, "captcha"));
		User u = new User();
		u.u_id = users.stream().mapToInt(x -> x.u_id).max().orElse(0) + 1;
		u.u_mobile = phone;
		u.u_pwd = s(p, "u_pwd");
		addUser(u);
		return map();
	}

	/** Adds a user with the new-user gifts of shop.json. */
	private void addUser(User u) {
		users.add(u);
		if (u.u_name == null) u.u_name = u.u_mobile;
		u.balance = new_user.balance;
		u.points = new_user.points;
		u.fund = new_user.fund;
		if (u.balance > 0) log(u, "balance", "新用户注册赠送", u.balance);
		if (u.points > 0) log(u, "points", "新用户注册赠送", u.points);
		for (String kind : new_user.coupons) giveCoupon(u, kind);
	}

	private Object login(Map<String, String> p) {
		User u = userByMobile(s(p, "u_name"));
		if (u == null || !u.u_pwd.equalsIgnoreCase(s(p, "u_pwd"))) throw new Fail(11);
		u.u_app_logintoken = hex(16);
		return map("u_id", u.u_id, "u_mobile", u.u_mobile, "u_avator", u.u_avator, "u_app_logintoken", u.u_app_logintoken);
	}

	private Object find(Map<String, String> p) {
		User u = need(userByMobile(s(p, "u_mobile")));
		checkSms(u.u_mobile, s(p, "captcha"));
		u.u_pwd = s(p, "u_pwd");
		return map();
	}

	private Object avatar(Map<String, String> p) {
		User u = user(p, "u_id");
		byte[] bytes = Base64.getMimeDecoder().decode(s(p, "u_avator"));
		need(bytes.length > 0);
		String name = "avatar_" + u.u_id + "_" + next() + (bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
		images.put(name, bytes);
		u.u_avator = API + "img/" + name;
		return map("avator", u.u_avator);
	}

	// ---------------------------------------------------------------- catalogue
	/** 0 not started, 1 on sale, 2 ended. */
	public int state(Goods g) {
		long now = now();
		return now < g.start ? 0 : now < g.end ? 1 : 2;
	}

	private Map<String, Object> sale(Goods g) {
		int st = state(g);
		return map("goods_id", g.goods_id, "goods_name", g.goods_name, "img_url", img(g.imgs.get(0)), "discount", discount(g),
				"stock", String.valueOf(stock(g)), "is_start", st, "time", String.valueOf(st == 0 ? g.start : g.end));
	}

	private Object upcoming(Map<String, String> p) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, intOr(s(p, "day"), 1));
		long from = c.getTimeInMillis() / 1000;
		c.add(Calendar.DAY_OF_MONTH, 1);
		long to = c.getTimeInMillis() / 1000;
		return filter(goods, g -> g.start >= from && g.start < to).stream().map(this::sale).collect(Collectors.toList());
	}

	private Object nearby(Map<String, String> p) {
		Double x = dbl(p.get("mapx")), y = dbl(p.get("mapy")), max = dbl(p.get("distance"));
		need(x != null && y != null && max != null);
		List<Map<String, Object>> out = new ArrayList<>();
		List<Mall> sorted = new ArrayList<>(malls);
		sorted.sort(Comparator.comparingDouble(m -> nearest(m.stores, x, y)));
		for (Mall m : sorted) {
			List<Store> near = filter(m.stores, st -> km(st, x, y) <= max);
			near.sort(Comparator.comparingDouble(st -> km(st, x, y)));
			if (near.isEmpty()) continue;
			List<Map<String, Object>> group = new ArrayList<>();
			for (Goods g : goods) {
				Store st = find(near, n -> g.stores.contains(n.st_id));
				if (st == null || state(g) == 2) continue;
				Map<String, Object> m2 = sale(g);
				m2.put("st_name", st.st_name);
				m2.put("st_address", st.st_address);
				group.add(m2);
			}
			out.add(map("mall_id", m.mall_id, "mall_name", m.mall_name, "st_nums", near.size(), "mall_distance", distance(km(near.get(0), x, y)),
					"mall_logo", img(m.logo), "mall_image", img(m.image), "mall_group", group));
		}
		return out;
	}

	private Object brandGroups() {
		Map<String, List<Object>> letters = new java.util.TreeMap<>();
		for (Brand b : brands) letters.computeIfAbsent(b.bd_ename.substring(0, 1).toUpperCase(), k -> new ArrayList<>()).add(brand(b));
		return letters.entrySet().stream().map(e -> map("letter", e.getKey(), "group", e.getValue())).collect(Collectors.toList());
	}

	private Map<String, Object> brand(Brand b) {
		return map("br_id", b.br_id, "bd_name", b.bd_name, "bd_ename", b.bd_ename, "bd_logo", img(b.logo));
	}

	private Object brandSales(Map<String, String> p) {
		Double x = dbl(p.get("mapx")), y = dbl(p.get("mapy"));
		List<Goods> list = filter(goods, g -> g.br_id.equals(s(p, "br_id")) && state(g) != 2);
		Comparator<Goods> order = "distance".equals(p.get("type")) && x != null && y != null
				? Comparator.comparingDouble(g -> nearest(stores(g), x, y)) : Comparator.comparingInt(g -> g.sg_price);
		list.sort("desc".equals(p.get("sort")) ? order.reversed() : order);
		List<Object> out = new ArrayList<>();
		for (Goods g : page(list, p, 10)) {
			Map<String, Object> s = sale(g);
			List<Store> st = stores(g);
			if (x != null && y != null) st.sort(Comparator.comparingDouble(n -> km(n, x, y)));
			s.put("bd_logo", img(brandById(g.br_id).logo));
			s.put("st_name", st.isEmpty() ? "" : st.get(0).st_name);
			s.put("st_address", st.isEmpty() ? "" : st.get(0).st_address);
			s.put("distance", st.isEmpty() || x == null || y == null ? "" : distance(km(st.get(0), x, y)));
			out.add(s);
		}
		return out;
	}

	private Object categories(String catId) {
		if (catId.isEmpty()) {
			return categories.stream().map(c -> map("gc_id", c.gc_id, "gc_name", c.gc_name, "gc_image", img(c.img),
					"brands", c.brands.stream().map(b -> brand(brandById(b))).collect(Collectors.toList()))).collect(Collectors.toList());
		}
		Category c = find(categories, x -> x.gc_id.equals(catId));
		return c == null ? List.of() : c.children.stream().map(x -> map("gc_id", x.gc_id, "gc_name", x.gc_name)).collect(Collectors.toList());
	}

	private Object categorySales(Map<String, String> p) {
		String id = s(p, "cat_id");
		Category top = find(categories, c -> c.gc_id.equals(id));
		Set<String> ids = new LinkedHashSet<>();
		ids.add(id);
		if (top != null) top.children.forEach(c -> ids.add(c.gc_id));
		return page(filter(goods, g -> (id.isEmpty() || ids.contains(g.cat_id)) && state(g) != 2), p, 10).stream().map(this::sale).collect(Collectors.toList());
	}

	private Object details(Goods g) {
		Map<String, Object> d = sale(g);
		Brand b = brandById(g.br_id);
		int sold = orders.stream().filter(o -> !o.order_status.equals("1")).flatMap(o -> o.lines.stream()).filter(l -> goodsOf(l.product_id) == g).mapToInt(l -> l.number).sum();
		d.putAll(map("goods_price", String.valueOf(g.goods_price), "sg_price", String.valueOf(g.sg_price), "buy", String.valueOf(sold),
				"bd_name", b.bd_name, "br_id", b.br_id, "bd_logo", img(b.logo), "goods_unit", g.unit, "goods_washing", g.washing, "goods_origin", g.origin,
				"goods_material", g.material, "gp_id", g.goods_id, "goods_bn", "七天无理由退换", "goods_remark", "", "goods_intro", g.intro, "goods_info", g.intro));
		List<Object> props = new ArrayList<>();
		for (Prop pr : g.props) {
			props.add(map("gp_type", pr.gp_type, "gp_name", pr.gp_name, "gp_group", pr.values.stream().map(v -> map("gpv_id", v.gpv_id, "gp_value", v.gp_value,
					"gp_stock", g.products.stream().filter(x -> x.props.contains(v.gpv_id)).mapToInt(Shop::stock).sum())).collect(Collectors.toList())));
		}
		d.put("props", props);
		List<Object> imgs = new ArrayList<>();
		for (int i = 0; i < g.imgs.size(); i++) imgs.add(map("gimg_id", g.goods_id + "_" + i, "gimg_url", img(g.imgs.get(i))));
		d.put("imgs", imgs);
		return d;
	}

	/**
	 * Params besides goods_id name a prop by its gp_type (or gp_name) with a gpv_id (or gp_value); answers the product they pick
	 * ("" while more than one fits), the stock of what fits, and that stock per store.
	 */
	private Object propsStock(Map<String, String> p) {
		Goods g = need(goodsById(s(p, "goods_id")));
		List<Product> match = new ArrayList<>(g.products);
		for (Prop pr : g.props) {
			String v = p.containsKey(pr.gp_type) ? p.get(pr.gp_type) : p.get(pr.gp_name);
			PropValue pv = v == null ? null : find(pr.values, x -> x.gpv_id.equals(v) || x.gp_value.equals(v));
			if (pv != null) match.removeIf(x -> !x.props.contains(pv.gpv_id));
		}
		return map("product_id", match.size() == 1 ? match.get(0).product_id : "", "stock", match.stream().mapToInt(Shop::stock).sum(),
				"stores", stores(g).stream().map(st -> map("st_name", st.st_name, "stock_num", String.valueOf(match.stream().mapToInt(x -> x.stock.getOrDefault(st.st_id, 0)).sum())))
						.collect(Collectors.toList()));
	}

	// ---------------------------------------------------------------- cart
	private Object cartAdd(Map<String, String> p) {
		User u = user(p, "user_id");
		Goods g = need(goodsById(s(p, "goods_id")));
		Product pr = s(p, "product_id").isEmpty() && g.products.size() == 1 ? g.products.get(0) : need(find(g.products, x -> x.product_id.equals(s(p, "product_id"))));
		if (state(g) != 1) throw new Fail(400, map("status", 0, "msg", state(g) == 0 ? "特卖未开始" : "特卖已结束"));
		CartLine line = find(u.cart, c -> c.product_id.equals(pr.product_id));
		int n = (line == null ? 0 : line.number) + 1;
		if (n > rules.buy_limit) throw new Fail(400, map("status", 0, "msg", "每人限购" + rules.buy_limit + "件"));
		if (n > stock(pr)) throw new Fail(400, map("status", 0, "msg", "库存不足"));
		if (line == null) {
			line = new CartLine();
			line.sc_id = next();
			line.product_id = pr.product_id;
			u.cart.add(line);
		}
		line.number = n;
		u.cart_time = now();
		u.cart_validtime = u.cart_time + rules.cart_hold;
		return map("status", 1, "msg", "", "num", cartCount(u));
	}

	private Object cartChange(Map<String, String> p) {
		User u = user(p, "user_id");
		CartLine line = need(find(u.cart, c -> c.product_id.equals(s(p, "product_id"))));
		int n = intOr(s(p, "goods_number"), 0);
		if (n < 1 || n > rules.buy_limit || n > stock(product(line.product_id))) return map("status", 0);
		line.number = n;
		return map("status", 1);
	}

	private Object cartNumber(User u) {
		return map("num", cartCount(u), "cart_time", String.valueOf(u.cart_time), "cart_validtime", String.valueOf(u.cart_validtime));
	}

	private int cartCount(User u) {
		return u.cart.stream().mapToInt(c -> c.number).sum();
	}

	/** Holds the expired cart again; lines no longer on sale or in stock leave it, and msg says which. */
	private Object cartReAdd(User u) {
		List<String> gone = new ArrayList<>();
		u.cart.removeIf(c -> {
			Goods g = goodsOf(c.product_id);
			boolean out = state(g) != 1 || stock(product(c.product_id)) < c.number;
			if (out) gone.add(g.goods_name);
			return out;
		});
		if (!u.cart.isEmpty()) {
			u.cart_time = now();
			u.cart_validtime = u.cart_time + rules.cart_hold;
		}
		return map("msg", gone.isEmpty() ? "" : String.join("、", gone) + " 已售完或特卖已结束，已移出购物车");
	}

	private Map<String, Object> cartGoods(User u, CartLine c) {
		Goods g = goodsOf(c.product_id);
		Product pr = product(c.product_id);
		return map("sc_id", c.sc_id, "goods_id", g.goods_id, "product_id", pr.product_id, "goods_name", g.goods_name, "color", propValue(g, pr, "color"),
				"size", propValue(g, pr, "size"), "goods_price", String.valueOf(g.goods_price), "sg_price", String.valueOf(g.sg_price),
				"goods_number", String.valueOf(c.number), "goods_image", img(g.imgs.get(0)), "brand_id", g.br_id, "bd_name", brandById(g.br_id).bd_name,
				"coupon_num", String.valueOf(filter(coupons, cp -> cp.u_id == u.u_id && usable(cp) && kind(cp).brand_id.equals(g.br_id)).size()));
	}

	// ---------------------------------------------------------------- promotions and coupons
	/** The goods JSON (a list of PayGoods: sc_id, goods_id, product_id, goods_number) as order lines priced by the server. */
	List<OrderLine> lines(String json, User u) {
		List<OrderLine> out = new ArrayList<>();
		if (json.isEmpty()) return out;
		for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			String sc = str(o, "sc_id"), pid = str(o, "product_id");
			CartLine c = null;
			for (User x : users) for (CartLine l : x.cart) if (l.sc_id.equals(sc) || u == x && l.product_id.equals(pid)) c = l;
			if (c != null) pid = c.product_id;
			if (product(pid) == null) pid = need(goodsById(str(o, "goods_id"))).products.get(0).product_id;
			OrderLine l = new OrderLine();
			l.product_id = pid;
			l.price = goodsOf(pid).sg_price;
			l.number = intOr(str(o, "goods_number"), c != null ? c.number : 1);
			out.add(l);
		}
		return out;
	}

	private static double total(List<OrderLine> lines) {
		return lines.stream().mapToDouble(l -> l.price * l.number).sum();
	}

	/** The promotion that saves most on this total, or null. */
	private Promotion bestPromotion(double total) {
		return promotions.stream().filter(x -> total >= x.min).max(Comparator.comparingDouble(x -> saving(x, total))).orElse(null);
	}

	private static double saving(Promotion x, double total) {
		if (x == null) return 0;
		return "discount".equals(x.type) ? Double.parseDouble(x.amount) : "percent".equals(x.type) ? r2((1 - Double.parseDouble(x.amount)) * total) : 0;
	}

	private Object promotion(List<OrderLine> lines) {
		Promotion x = bestPromotion(total(lines));
		return x == null ? List.of() : map("name", x.name, "type", x.type, "amount", x.amount);
	}

	private void giveCoupon(User u, String kindId) {
		CouponKind k = need(find(coupon_kinds, x -> x.cpt_id.equals(kindId)));
		Coupon c = new Coupon();
		c.cp_id = next();
		c.cp_no = "CP" + c.cp_id;
		c.cpt_id = k.cpt_id;
		c.u_id = u.u_id;
		c.cp_stime = now();
		c.cp_etime = c.cp_stime + k.days * DAY;
		coupons.add(c);
	}

	CouponKind kind(Coupon c) {
		return find(coupon_kinds, k -> k.cpt_id.equals(c.cpt_id));
	}

	private boolean usable(Coupon c) {
		long now = now();
		return c.isused == 0 && c.cp_stime <= now && now <= c.cp_etime;
	}

	/** Usable on these lines: a shop coupon on the whole total, a brand coupon on its brand's lines. */
	private boolean usable(Coupon c, List<OrderLine> lines) {
		CouponKind k = kind(c);
		double base = total(filter(lines, l -> k.brand_id.isEmpty() || goodsOf(l.product_id).br_id.equals(k.brand_id)));
		return usable(c) && base > 0 && base >= k.cp_minmoney;
	}

	private Map<String, Object> coupon(Coupon c) {
		CouponKind k = kind(c);
		return map("cp_id", c.cp_id, "cp_no", c.cp_no, "cpt_name", k.cpt_name, "cpt_sno", k.cpt_sno, "cpt_val", String.valueOf(k.cpt_val),
				"cp_minmoney", String.valueOf(k.cp_minmoney), "cp_stime", String.valueOf(c.cp_stime), "cp_etime", String.valueOf(c.cp_etime),
				"cpt_bgimg", img(k.img), "cp_position", k.position);
	}

	private Object couponsForGoods(Map<String, String> p) {
		User u = user(p, "user_id");
		List<OrderLine> lines = lines(s(p, "goods"), u);
		return filter(coupons, c -> c.u_id == u.u_id && kind(c).brand_id.isEmpty() && usable(c, lines)).stream().map(this::coupon).collect(Collectors.toList());
	}

	private Object brandCoupons(Map<String, String> p) {
		User u = user(p, "u_id");
		Set<String> taken = new HashSet<>(Arrays.asList(s(p, "cp_id").split(",")));
		return filter(coupons, c -> c.u_id == u.u_id && usable(c) && !kind(c).brand_id.isEmpty() && kind(c).brand_id.equals(s(p, "brand_id")) && !taken.contains(c.cp_id))
				.stream().map(this::coupon).collect(Collectors.toList());
	}

	private Object userCoupons(Map<String, String> p) {
		User u = user(p, "u_id");
		int used = intOr(s(p, "isused"), 0);
		return filter(coupons, c -> c.u_id == u.u_id && c.isused == used).stream().map(this::coupon).collect(Collectors.toList());
	}

	private Object couponDetails(Coupon c) {
		return map("cp_no", c.cp_no, "cp_stime", String.valueOf(c.cp_stime), "cp_etime", String.valueOf(c.cp_etime), "cpt_info", kind(c).cpt_info,
				"cp_isused", c.isused, "cp_used_time", c.isused == 0 ? "" : String.valueOf(c.used_time));
	}

	// ---------------------------------------------------------------- orders
	private Object shippings(String goodsIds) {
		List<Goods> list = new ArrayList<>();
		for (String id : goodsIds.split(",")) if (goodsById(id) != null) list.add(goodsById(id));
		return shippings.stream().map(s -> map("type", s.type, "ship_name", s.ship_name,
				"is_disabled", s.type == 2 && list.stream().anyMatch(g -> g.stores.isEmpty()) ? 1 : 0)).collect(Collectors.toList());
	}

	private Object storeList(Map<String, String> p) {
		Double x = dbl(p.get("mapx")), y = dbl(p.get("mapy"));
		boolean located = x != null && y != null && (x != 0 || y != 0);
		List<Mall> list = new ArrayList<>(malls);
		if (located) list.sort(Comparator.comparingDouble(m -> nearest(m.stores, x, y)));
		return list.stream().map(m -> {
			String d = located ? distance(nearest(m.stores, x, y)) : "";
			return map("mall_id", m.mall_id, "mall_name", m.mall_name, "mall_distance", d, "mall_group", m.stores.stream().map(st -> map("st_id", st.st_id,
					"st_name", st.st_name, "st_address", st.st_address, "st_tel", st.st_tel, "mall_name", m.mall_name, "mall_distance", d)).collect(Collectors.toList()));
		}).collect(Collectors.toList());
	}

	/** Makes an unpaid order from the goods sent; pays it at once when the balance covers what is left. */
	private Object payInfo(Map<String, String> p) {
		User u = user(p, "u_id");
		List<OrderLine> lines = lines(s(p, "goods"), u);
		need(!lines.isEmpty());
		Order o = new Order();
		o.order_type = intOr(s(p, "order_type"), 1);
		Shipping ship = need(find(shippings, x -> x.type == o.order_type));
		if (o.order_type == 2) {
			Store st = need(store(s(p, "store_id")));
			o.store_id = st.st_id;
			o.store_name = st.st_name;
			o.os_address = st.st_address;
			o.os_phone = st.st_tel;
		} else {
			o.os_address = s(p, "os_address");
			o.os_receiver = s(p, "os_receiver");
			o.os_phone = s(p, "os_phone");
			need(!o.os_address.isEmpty());
		}
		for (OrderLine l : lines) {
			Product pr = product(l.product_id);
			need(state(goodsOf(l.product_id)) == 1 && (o.store_id.isEmpty() ? stock(pr) : pr.stock.getOrDefault(o.store_id, 0)) >= l.number);
		}
		Set<String> ids = new LinkedHashSet<>();
		String cj = s(p, "coupons");
		if (!cj.isEmpty()) for (JsonElement e : JsonParser.parseString(cj).getAsJsonArray()) ids.add(str(e.getAsJsonObject(), "cp_id"));
		List<Coupon> used = new ArrayList<>();
		for (String id : ids) {
			Coupon c = need(find(coupons, x -> x.cp_id.equals(id)));
			need(c.u_id == u.u_id && usable(c, lines));
			used.add(c);
		}
		double total = total(lines);
		double fund = Math.min(Math.max(0, dblOr(s(p, "fund"))), u.fund);
		double off = saving(bestPromotion(total), total) + used.stream().mapToInt(c -> kind(c).cpt_val).sum();
		double due = r2(Math.max(0, total + ship.fee - off - fund));
		double balance = r2(Math.min(Math.min(Math.max(0, dblOr(s(p, "balance"))), u.balance), due));

		o.order_id = next();
		o.order_sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.order_id;
		o.u_id = u.u_id;
		o.order_time = now();
		o.lines = lines;
		o.memo = s(p, "memo");
		o.dist_name = ship.ship_name;
		o.pay_type = s(p, "pay_type");
		o.payment_name = paymentName(o.pay_type);
		o.goods_amount = total;
		o.ship_fee = ship.fee;
		o.fund_discount = fund;
		o.activity_discount = r2(off);
		o.order_amount = due;
		o.account_amount = balance;
		used.forEach(c -> { c.isused = 1; c.used_time = o.order_time; o.coupons.add(c.cp_id); });
		for (OrderLine l : lines) take(product(l.product_id), o.store_id, l.number, l.from);
		u.cart.removeIf(c -> lines.stream().anyMatch(l -> l.product_id.equals(c.product_id)));
		u.fund = r2(u.fund - fund);
		if (balance > 0) {
			u.balance = r2(u.balance - balance);
			log(u, "balance", "订单" + o.order_sn + "余额支付", -balance);
		}
		orders.add(o);
		if (online(o) <= 0) {
			o.payment_name = "余额支付";
			pay(o);
		}
		return payInfo(o);
	}

	private static double online(Order o) {
		return r2(o.order_amount - o.account_amount);
	}

	private Map<String, Object> payInfo(Order o) {
		// Here the sign is 32 random hex digits, not a signature computed over the order fields as
		// Alipay requires.
		Map<String, Object> m = map("order_sn", o.order_sn, "amount", money(online(o)), "alipay_info", map("notifyURL", API + "pay/notify/alipay", "sign", hex(16)));
		m.put("weixin_info", wxInfo(o.order_sn));
		return m;
	}

	private Map<String, Object> wxInfo(String sn) {
		// Every field except prepayId, nonceStr and timeStamp is fixed. The prepayId is "wx" plus
		// the order number, not an id issued by WeChat Pay. The sign is random hex, not the
		// signature WeChat Pay computes over the other fields.
		return map("appId", "wx0000000000000000", "partnerId", "1900000000", "prepayId", "wx" + sn, "package_value", "Sign=WXPay",
				"nonceStr", hex(8), "timeStamp", String.valueOf(now()), "sign", hex(16));
	}

	private String paymentName(String code) {
		Payment m = find(payments, x -> x.pmt_code.equals(code));
		return m != null ? m.pmt_name : "余额支付";
	}

	/** Marks the order paid: a pickup code for self-pickup, points for the goods. */
	private void pay(Order o) {
		o.pay_status = "2";
		if (o.order_type == 2) {
			o.opu_code = String.format("%06d", random.nextInt(1000000));
			o.opu_time = new SimpleDateFormat("yyyy-MM-dd").format(new Date((now() + rules.pickup_days * DAY) * 1000));
		}
		int points = (int) (o.goods_amount * rules.points_per_yuan);
		User u = userById(o.u_id);
		if (points > 0) {
			u.points += points;
			log(u, "points", "订单" + o.order_sn + "购物积分", points);
		}
	}

	private Order unpaid(String sn) {
		Order o = need(order(sn));
		need(o.pay_status.equals("0") && o.order_status.equals("0"));
		return o;
	}

	private Object rePay(Map<String, String> p) {
		Order o = unpaid(s(p, "order_sn"));
		o.pay_type = s(p, "pay_type");
		o.payment_name = paymentName(o.pay_type);
		return payInfo(o);
	}

	private Object orderPaid(Map<String, String> p) {
		Order o = need(order(s(p, "order_sn")));
		if (o.pay_status.equals("0") && o.order_status.equals("0") && !"0".equals(s(p, "pay_status"))) pay(o);
		boolean game = o.pay_status.equals("2") && o.goods_amount >= rules.game_min;
		return map("order_id", o.order_id, "type", game ? "playgames" : "", "status", game ? 1 : 0, "info", game ? rules.game_url : "");
	}

	/** Cancels an unpaid order: stock, balance, fund and coupons go back. */
	private Object cancel(Order o) {
		User u = userById(o.u_id);
		o.order_status = "1";
		for (OrderLine l : o.lines) l.from.forEach((st, n) -> product(l.product_id).stock.merge(st, n, Integer::sum));
		if (o.account_amount > 0) {
			u.balance = r2(u.balance + o.account_amount);
			log(u, "balance", "订单" + o.order_sn + "取消退回", o.account_amount);
		}
		u.fund = r2(u.fund + o.fund_discount);
		coupons.stream().filter(c -> o.coupons.contains(c.cp_id)).forEach(c -> { c.isused = 0; c.used_time = 0; });
		return map();
	}

	private Object orderList(Map<String, String> p) {
		User u = user(p, "u_id");
		String type = s(p, "type");
		Predicate<Order> f = o -> o.u_id == u.u_id && ("2".equals(type) ? o.pay_status.equals("0") && o.order_status.equals("0")
				: !"1".equals(type) || o.pay_status.equals("2") && o.order_status.equals("0") && (o.order_type == 2 ? o.pickup_status : o.ship_status).equals("0"));
		return page(reversed(filter(orders, f)), p, 10).stream().map(o -> {
			Goods g = goodsOf(o.lines.get(0).product_id);
			return map("order_id", o.order_id, "order_sn", o.order_sn, "pay_status", o.pay_status, "order_status", o.order_status,
					"goods_name", o.lines.stream().map(l -> goodsOf(l.product_id).goods_name).collect(Collectors.joining("，")), "good_image", img(g.imgs.get(0)),
					"order_time", String.valueOf(o.order_time), "order_amount", money(o.order_amount), "bd_name", brandById(g.br_id).bd_name,
					"ship_id", o.order_type == 2 ? "" : String.valueOf(o.order_type), "ship_status", o.ship_status, "pickup_status", o.pickup_status);
		}).collect(Collectors.toList());
	}

	private Object orderDetails(Order o) {
		Map<String, Object> d = map("order_id", o.order_id, "order_sn", o.order_sn, "goods_amount", money(o.goods_amount), "ship_fee", money(o.ship_fee),
				"fund_discount", money(o.fund_discount), "activity_discount", money(o.activity_discount), "account_amount", money(o.account_amount),
				"order_amount", money(o.order_amount), "memo", o.memo, "payment_name", o.payment_name, "is_pickup", o.order_type == 2 ? "1" : "0",
				"os_receiver", o.os_receiver, "os_phone", o.os_phone, "os_address", o.os_address, "dist_name", o.dist_name, "ship_status", o.ship_status,
				"pickup_status", o.pickup_status, "opu_code", o.opu_code, "opu_time", o.opu_time, "store_name", o.store_name,
				"order_status", o.order_status, "pay_status", o.pay_status, "order_time", String.valueOf(o.order_time),
				"order_isinvoice", o.invoice, "invoice_title", o.invoice_title);
		d.put("goods", o.lines.stream().map(l -> {
			Goods g = goodsOf(l.product_id);
			Product pr = product(l.product_id);
			return map("goods_id", g.goods_id, "goods_name", g.goods_name, "color", propValue(g, pr, "color"), "size", propValue(g, pr, "size"),
					"goods_order_price", String.valueOf(l.price), "goods_number", String.valueOf(l.number), "goods_image", img(g.imgs.get(0)));
		}).collect(Collectors.toList()));
		return d;
	}

	// ---------------------------------------------------------------- addresses
	private Object saveAddress(Map<String, String> p) {
		User u = user(p, "u_id");
		String pv = s(p, "us_province"), ct = s(p, "us_city"), ds = s(p, "us_district");
		if (!regions.isEmpty()) need(parent(pv).equals("1") && parent(ct).equals(pv) && parent(ds).equals(ct));
		String id = s(p, "us_id");
		Address a;
		if (id.isEmpty() || id.equals("0")) {
			a = new Address();
			a.us_id = next();
			a.u_id = u.u_id;
			a.is_default = find(addresses, x -> x.u_id == u.u_id) == null;
			addresses.add(a);
		} else {
			a = address(id);
			need(a.u_id == u.u_id);
		}
		a.us_name = s(p, "us_name");
		a.us_province = pv;
		a.us_city = ct;
		a.us_district = ds;
		a.us_address = s(p, "us_address");
		a.us_phone = s(p, "us_phone");
		a.us_zipcode = s(p, "us_zipcode");
		return map("us_id", a.us_id);
	}

	private String parent(String rid) {
		String[] r = regions.get(rid);
		return r == null ? "" : r[0];
	}

	private String regionName(String rid) {
		String[] r = regions.get(rid);
		return r == null ? "" : r[1];
	}

	private Object addressList(User u) {
		List<Address> list = filter(addresses, a -> a.u_id == u.u_id);
		list.sort(Comparator.comparing(a -> !a.is_default));
		return list.stream().map(a -> map("us_id", a.us_id, "us_name", a.us_name, "us_phone", a.us_phone, "us_zipcode", a.us_zipcode,
				"us_address", regionName(a.us_province) + regionName(a.us_city) + regionName(a.us_district) + a.us_address,
				"us_is_default", a.is_default ? "1" : "0")).collect(Collectors.toList());
	}

	private Object addressDetails(Address a) {
		return map("us_id", a.us_id, "u_id", a.u_id, "us_name", a.us_name, "us_province", a.us_province, "us_city", a.us_city,
				"us_district", a.us_district, "us_address", a.us_address, "us_phone", a.us_phone, "us_zipcode", a.us_zipcode);
	}

	private Object deleteAddress(Address a) {
		addresses.remove(a);
		Address next = find(addresses, x -> x.u_id == a.u_id);
		if (a.is_default && next != null) next.is_default = true;
		return map();
	}

	private void setDefault(Address a) {
		addresses.forEach(x -> { if (x.u_id == a.u_id) x.is_default = x == a; });
	}

	private Address address(String id) {
		return need(find(addresses, a -> a.us_id.equals(id)));
	}

	// ---------------------------------------------------------------- favourites
	private Object favAdd(Map<String, String> p) {
		User u = user(p, "user_id");
		Goods g = need(goodsById(s(p, "goods_id")));
		Favourite f = find(favourites, x -> x.u_id == u.u_id && x.goods_id.equals(g.goods_id));
		if (f == null) {
			f = new Favourite();
			f.ufg_id = next();
			f.u_id = u.u_id;
			f.goods_id = g.goods_id;
			favourites.add(f);
		}
		return map("status", 1, "ufg_id", f.ufg_id);
	}

	private Object favList(User u) {
		return reversed(filter(favourites, f -> f.u_id == u.u_id)).stream().map(f -> {
			Goods g = goodsById(f.goods_id);
			Map<String, Object> s = sale(g);
			s.putAll(map("ufg_id", f.ufg_id, "goods_image", img(g.imgs.get(0)), "bd_name", brandById(g.br_id).bd_name));
			return s;
		}).collect(Collectors.toList());
	}

	// ---------------------------------------------------------------- wallet
	private Object wallet(User u) {
		return map("uc_balance", money(u.balance), "uc_points", String.valueOf(u.points),
				"coupon", String.valueOf(filter(coupons, c -> c.u_id == u.u_id && c.isused == 0).size()),
				"webcards", String.valueOf(filter(cards, c -> c.u_id == u.u_id && !c.status.equals("2")).size()));
	}

	private void log(User u, String type, String desc, double amount) {
		Log l = new Log();
		l.u_id = u.u_id;
		l.type = type;
		l.desc = desc;
		l.amount = (amount >= 0 ? "+" : "-") + money(Math.abs(amount));
		l.time = now();
		logs.add(l);
	}

	private Object accountLog(User u, String type) {
		return reversed(filter(logs, l -> l.u_id == u.u_id && l.type.equals(type))).stream()
				.map(l -> map("change_desc", l.desc, "change_amount", l.amount, "change_time", String.valueOf(l.time))).collect(Collectors.toList());
	}

	// ---------------------------------------------------------------- gift cards
	private Object cardBuy(Map<String, String> p) {
		CardOrder o = new CardOrder();
		String json = s(p, "webcards");
		need(!json.isEmpty());
		for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
			JsonObject line = e.getAsJsonObject();
			CardKind k = need(find(card_kinds, x -> x.type_id.equals(str(line, "type_id"))));
			int n = intOr(str(line, "wc_num"), 0);
			if (n <= 0) continue;
			o.u_id = need(userById(intOr(str(line, "u_id"), 0))).u_id;
			o.kinds.merge(k.type_id, n, Integer::sum);
			o.amount += k.wc_price * n;
		}
		need(o.amount > 0);
		o.order_sn = "WC" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + next();
		o.pay_type = s(p, "pay_type");
		card_orders.add(o);
		Map<String, Object> m = map("order_sn", o.order_sn, "amount", String.valueOf(o.amount), "alipay_info", map("notifyURL", API + "pay/notify/alipay", "sign", hex(16)));
		m.put("weixin_info", wxInfo(o.order_sn));
		return m;
	}

	/** pay_status 1: the user's latest waiting card order is paid and its cards are issued; otherwise it failed. */
	private Object cardPaid(Map<String, String> p) {
		User u = user(p, "u_id");
		CardOrder o = need(reversed(card_orders).stream().filter(x -> x.u_id == u.u_id && x.status.equals("0")).findFirst().orElse(null));
		o.status = "1".equals(s(p, "pay_status")) ? "1" : "-1";
		if (o.status.equals("1")) {
			o.kinds.forEach((type, n) -> {
				for (int i = 0; i < n; i++) {
					Card c = new Card();
					c.card_id = next();
					c.card_no = "8800" + String.format("%08d", Integer.parseInt(c.card_id));
					c.type_id = type;
					c.u_id = u.u_id;
					c.created = now();
					cards.add(c);
				}
			});
		}
		return map();
	}

	private CardKind cardKind(Card c) {
		return find(card_kinds, k -> k.type_id.equals(c.type_id));
	}

	private List<Send> pendingSends(User u) {
		return filter(sends, x -> !x.received && x.phone.equals(u.u_mobile) && x.expire > now());
	}

	private Object myCards(User u) {
		return map("num", String.valueOf(pendingSends(u).size()), "list", reversed(filter(cards, c -> c.u_id == u.u_id && !c.status.equals("2"))).stream().map(c -> {
			CardKind k = cardKind(c);
			return map("card_id", c.card_id, "wc_img_s", img(k.img), "type_id", c.type_id, "wc_name", k.wc_name, "card_no", c.card_no,
					"card_createtime", String.valueOf(c.created), "card_status", c.status, "wc_price", String.valueOf(k.wc_price), "u_id", String.valueOf(c.u_id));
		}).collect(Collectors.toList()));
	}

	private Object cardDetails(Card c) {
		CardKind k = cardKind(c);
		return map("u_id", String.valueOf(c.u_id), "wc_img_b", img(k.img), "type_id", c.type_id, "card_no", c.card_no, "card_id", c.card_id,
				"card_createtime", String.valueOf(c.created), "card_charge_status", "1", "card_send_status", c.status.equals("1") ? "1" : "0",
				"card_isvalid", c.status.equals("2") ? "0" : "1", "wc_price", String.valueOf(k.wc_price), "wc_type_id", "", "wc_name", k.wc_name,
				"wc_isdisabled", "0", "card_status", c.status);
	}

	private Object cardSend(Map<String, String> p) {
		User u = user(p, "u_id");
		Card c = need(find(cards, x -> x.card_id.equals(s(p, "card_id")) && x.u_id == u.u_id && x.status.equals("0")));
		String phone = s(p, "phone");
		need(phone.matches("\\d{11}") && !phone.equals(u.u_mobile));
		c.status = "1";
		Send sd = new Send();
		sd.send_id = next();
		sd.card_id = c.card_id;
		sd.from_u_id = u.u_id;
		sd.phone = phone;
		sd.note = s(p, "send_note");
		sd.time = now();
		sd.expire = sd.time + rules.send_expire_days * DAY;
		sends.add(sd);
		return map("send_id", sd.send_id);
	}

	private Object receiveList(User u) {
		return pendingSends(u).stream().map(s -> {
			Card c = find(cards, x -> x.card_id.equals(s.card_id));
			CardKind k = cardKind(c);
			return map("wc_name", k.wc_name, "wc_price", String.valueOf(k.wc_price), "send_note", s.note,
					"expire_day", String.valueOf(Math.max(0, (s.expire - now() + DAY - 1) / DAY)), "expire_time", String.valueOf(s.expire), "type_id", c.type_id,
					"card_no", c.card_no, "card_id", c.card_id, "send_u_id", String.valueOf(s.from_u_id), "send_id", s.send_id,
					"send_u_mobile", userById(s.from_u_id).u_mobile);
		}).collect(Collectors.toList());
	}

	/** send_id: a comma list; repeats and "0" are ignored. Each card moves to the user of the phone it was sent to. */
	private Object cardReceive(String ids) {
		int n = 0;
		for (String id : new LinkedHashSet<>(List.of(ids.split(",")))) {
			Send s = find(sends, x -> x.send_id.equals(id) && !x.received);
			User to = s == null ? null : userByMobile(s.phone);
			if (to == null) continue;
			Card c = find(cards, x -> x.card_id.equals(s.card_id));
			c.u_id = to.u_id;
			c.status = "0";
			s.received = true;
			n++;
		}
		need(n > 0);
		return map();
	}

	private Object cardCharge(Map<String, String> p) {
		User u = user(p, "u_id");
		Card c = need(find(cards, x -> x.card_id.equals(s(p, "card_id")) && x.u_id == u.u_id && x.status.equals("0")));
		CardKind k = cardKind(c);
		c.status = "2";
		u.balance = r2(u.balance + k.wc_price);
		log(u, "balance", k.wc_name + "充值", k.wc_price);
		return map();
	}

	// ---------------------------------------------------------------- web pages on api.shop.example (title and text)
	/** The daily sign-in page: points once a day, counting days in a row. */
	public String[] signPage(int uid) {
		User u = userById(uid);
		if (u == null) return new String[] { "签到", "请先登录" };
		long today = dayStart(now());
		if (u.usign_time >= today) return new String[] { "签到", "今日已签到，已连续签到" + u.usign_number + "天" };
		u.usign_number = u.usign_time >= today - DAY ? u.usign_number + 1 : 1;
		u.usign_time = now();
		u.points += rules.sign_points;
		log(u, "points", "每日签到", rules.sign_points);
		return new String[] { "签到", "签到成功，获得" + rules.sign_points + "积分，已连续签到" + u.usign_number + "天" };
	}

	/** The 365 fund page: grabs the fund once while the user has none. */
	public String[] fundPage(int uid) {
		User u = userById(uid);
		if (u == null) return new String[] { "365基金", "请先登录" };
		if (u.fund <= 0) {
			u.fund = rules.fund_grab;
			return new String[] { "365基金", "恭喜抢到" + money(u.fund) + "元365基金，结算时可直接抵扣" };
		}
		return new String[] { "365基金", "您已有" + money(u.fund) + "元365基金" };
	}

	/** The balloon game after a paid order: one draw per order, kept as a lottery record. */
	public String[] gamePage(int uid, String orderId) {
		Order o = find(orders, x -> x.order_id.equals(orderId) && x.u_id == uid && x.pay_status.equals("2"));
		if (o == null) return new String[] { rules.lottery_name, "没有可参与的订单" };
		Lottery l = find(lotteries, x -> orderId.equals(x.order_id));
		if (l == null) {
			l = new Lottery();
			l.u_id = uid;
			l.order_id = orderId;
			l.lott_name = rules.lottery_name;
			l.lott_item_name = rules.lottery_items.get(filter(lotteries, x -> x.u_id == uid).size() % rules.lottery_items.size());
			l.lott_time = now();
			lotteries.add(l);
		}
		return new String[] { rules.lottery_name, "恭喜获得：" + l.lott_item_name };
	}

	public String[] pointsPage(int uid) {
		User u = userById(uid);
		return new String[] { "积分兑换", u == null ? "请先登录" : "您的积分：" + u.points };
	}

	public Page pageById(String id) {
		for (List<Page> l : List.of(slides, news, ads)) for (Page x : l) if (x.id.equals(id)) return x;
		return null;
	}

	// ---------------------------------------------------------------- lookups and helpers
	public User userById(int id) {
		return find(users, u -> u.u_id == id);
	}

	public User userByMobile(String phone) {
		return find(users, u -> u.u_mobile.equals(phone));
	}

	private User user(Map<String, String> p, String key) {
		return need(userById(intOr(s(p, key), -1)));
	}

	public Goods goodsById(String id) {
		return find(goods, g -> g.goods_id.equals(id));
	}

	public Product product(String id) {
		for (Goods g : goods) for (Product x : g.products) if (x.product_id.equals(id)) return x;
		return null;
	}

	public Goods goodsOf(String productId) {
		return find(goods, g -> g.products.stream().anyMatch(x -> x.product_id.equals(productId)));
	}

	public Order order(String sn) {
		return find(orders, o -> o.order_sn.equals(sn));
	}

	private Brand brandById(String id) {
		return find(brands, b -> b.br_id.equals(id));
	}

	private Store store(String id) {
		for (Mall m : malls) for (Store s : m.stores) if (s.st_id.equals(id)) return s;
		return null;
	}

	private List<Store> stores(Goods g) {
		List<Store> l = new ArrayList<>();
		for (String id : g.stores) l.add(store(id));
		return l;
	}

	public static int stock(Goods g) {
		return g.products.stream().mapToInt(Shop::stock).sum();
	}

	public static int stock(Product pr) {
		return pr.stock.values().stream().mapToInt(Integer::intValue).sum();
	}

	/** Takes n from the store named, or else from the stores that hold most; notes where they came from. */
	private static void take(Product pr, String storeId, int n, Map<String, Integer> from) {
		List<String> order = new ArrayList<>(pr.stock.keySet());
		order.sort(Comparator.comparing(k -> -pr.stock.get(k)));
		for (String st : storeId.isEmpty() ? order : List.of(storeId)) {
			int t = Math.min(n, pr.stock.getOrDefault(st, 0));
			if (t <= 0) continue;
			pr.stock.merge(st, -t, Integer::sum);
			from.merge(st, t, Integer::sum);
			n -= t;
		}
	}

	private static String propValue(Goods g, Product pr, String type) {
		for (Prop p : g.props) if (p.gp_type.equals(type)) for (PropValue v : p.values) if (pr.props.contains(v.gpv_id)) return v.gp_value;
		return "";
	}

	/** The sale price as tenths of the original, as shown before "折": 199 of 399 gives "5". */
	private static String discount(Goods g) {
		return BigDecimal.valueOf(g.sg_price * 10.0 / g.goods_price).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** Kilometres between a store and (mapx = longitude, mapy = latitude). */
	static double km(Store s, double x, double y) {
		double la1 = Math.toRadians(y), la2 = Math.toRadians(s.mapy), dla = la2 - la1, dlo = Math.toRadians(s.mapx - x);
		double a = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double nearest(List<Store> l, double x, double y) {
		return l.stream().mapToDouble(s -> km(s, x, y)).min().orElse(Double.MAX_VALUE);
	}

	static String distance(double km) {
		return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
	}

	static String img(String name) {
		return API + "img/" + name + ".png";
	}

	static String money(double d) {
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	static double r2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static long dayStart(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t * 1000);
		c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	private String next() {
		return String.valueOf(++seq);
	}

	private String hex(int bytes) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < bytes; i++) b.append(String.format("%02x", random.nextInt(256)));
		return b.toString();
	}

	static <T> T need(T v) {
		if (v == null) throw new Fail(400);
		return v;
	}

	static void need(boolean ok) {
		if (!ok) throw new Fail(400);
	}

	static <T> T find(List<T> l, Predicate<T> f) {
		for (T x : l) if (f.test(x)) return x;
		return null;
	}

	static <T> List<T> filter(List<T> l, Predicate<T> f) {
		return l.stream().filter(f).collect(Collectors.toCollection(ArrayList::new));
	}

	static <T> List<T> reversed(List<T> l) {
		List<T> r = new ArrayList<>(l);
		Collections.reverse(r);
		return r;
	}

	/** page (1-based) and per_page from the params. */
	static <T> List<T> page(List<T> l, Map<String, String> p, int per) {
		int n = Math.max(1, intOr(s(p, "per_page"), per)), from = (Math.max(1, intOr(s(p, "page"), 1)) - 1) * n;
		return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + n)));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return m;
	}

	static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int intOr(String v, int d) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return d;
		}
	}

	static Double dbl(String v) {
		try {
			return Double.valueOf(v.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	static double dblOr(String v) {
		Double d = dbl(v);
		return d == null ? 0 : d;
	}
}
