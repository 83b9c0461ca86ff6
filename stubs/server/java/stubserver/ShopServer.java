// Stands in for the shop's server: JDK HttpServer on 127.0.0.1 that the app reaches through the JVM proxy setting
// (api.mall.example: the JSON API; other hosts: web pages; /img/...: placeholder or uploaded pictures).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ShopServer {
	public static final String SEED = "stubs/server/shop.json";

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	/** The server's state; lock it while reading it from another thread. */
	public final Shop shop;

	private ShopServer(Shop shop) throws IOException {
		this.shop = shop;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	/** Starts on a free port with the seed stubs/server/shop.json (relative to the working directory). */
	public static ShopServer start() {
		return start(SEED);
	}

	public static ShopServer start(String seedPath) {
		try {
			return new ShopServer(Shop.load(Paths.get(seedPath)));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The last code the SMS gateway stand-in sent to this phone, or null. */
	public String lastSms(String phone) {
		synchronized (shop) {
			return shop.sms.get(phone);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			String path = uri.getPath();
			Map<String, String> params = new HashMap<>();
			form(uri.getRawQuery(), params);
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			if (path.startsWith("/img/") || path.matches(".*\\.(png|jpe?g)$")) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				byte[] up;
				synchronized (shop) {
					up = shop.images.get(name);
				}
				send(ex, up != null && up[0] != (byte) 0x89 ? "image/jpeg" : "image/png", up != null ? up : png(name));
			} else if (host.equals("api.mall.example") || host.equals("127.0.0.1") || host.equals("localhost")) {
				if (path.startsWith("/apk/")) {
					send(ex, "application/vnd.android.package-archive", "stand-in apk".getBytes(StandardCharsets.UTF_8));
					return;
				}
				Shop.Reply r;
				synchronized (shop) {
					r = shop.call(path.replaceFirst("^/+", ""), params);
				}
				Map<String, Object> body = new java.util.LinkedHashMap<>();
				body.put("status_code", r.code);
				body.put("data", r.data);
				send(ex, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
			} else {
				String[] page;
				synchronized (shop) {
					page = page(path);
				}
				String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page[0] + "</title></head><body><h3>" + page[0]
						+ "</h3><p>" + page[1] + "</p></body></html>";
				send(ex, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, "application/json; charset=utf-8", "{\"status_code\":400,\"data\":{}}".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static final Pattern SIGN = Pattern.compile("/point/sign/(\\d+)"), GIFTS = Pattern.compile("/point/gifts/(\\d+)"),
			FUND = Pattern.compile("/fund/change/(\\d+)"), GAME = Pattern.compile(".*/(\\d+)/(\\d+)/?"), ITEM = Pattern.compile("/(?:activity|news|ad)/([^/]+)");

	/** Title and text of the web page at this path; some pages act for the user in the path. */
	private String[] page(String path) {
		Matcher m;
		if ((m = SIGN.matcher(path)).matches()) return shop.signPage(Integer.parseInt(m.group(1)));
		if ((m = GIFTS.matcher(path)).matches()) return shop.pointsPage(Integer.parseInt(m.group(1)));
		if ((m = FUND.matcher(path)).matches()) return shop.fundPage(Integer.parseInt(m.group(1)));
		if (path.startsWith(URI.create(shop.rules.game_url).getPath()) && (m = GAME.matcher(path)).matches()) {
			return shop.gamePage(Integer.parseInt(m.group(1)), m.group(2));
		}
		Shop.Page p = (m = ITEM.matcher(path)).matches() ? shop.pageById(m.group(1)) : null;
		return p != null ? new String[] { p.title, p.content } : new String[] { "365商城", path };
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A 64x64 PNG of one colour taken from the name. */
	static byte[] png(String name) throws IOException {
		int size = 64, rgb = name.hashCode() & 0x7f7f7f | 0x404040;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0;
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
