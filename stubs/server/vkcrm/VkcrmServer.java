/*
 * Stand-in for the app's backend: the vkcrm servlets the app calls at http://<vkcrm.host>/vkcrm/W...Servlet.
 * It keeps real state in memory, made from the callers' parameters (users, verification codes, wish and flower
 * favourites, addresses, orders, uploaded avatars and recordings, sent wishes); the catalogue comes from seed.json
 * beside this file, placeholder images and sounds from files/. Image fields are answered as absolute URLs on this
 * server, sound paths fp relative to its root. The SMS gateway (the code is printed), the delivery of wishes by
 * phone call (a send is recorded, not dialled) and the payment provider (nothing is ever paid) are plain stand-ins.
 * In tests: new VkcrmServer().start(port) listens on loopback at that port.
 */
package vkcrm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class VkcrmServer implements HttpHandler {
	static final int PAGE = 6;
	static final Set<String> IMAGES = Set.of("im", "sg", "bg", "li", "img", "ip");

	/** The newest app versionCode this server offers, and its apk. */
	public int versionCode;
	public File apk;
	/** While set, every request gets an error status and no body, as when the network fails. */
	public volatile boolean down;

	private final JsonObject seed;
	private final Map<String, JsonObject> wishes = new LinkedHashMap<>(), flowers = new LinkedHashMap<>();
	private final Map<String, JsonObject> categories = new LinkedHashMap<>(), users = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Set<String> songCategories = new LinkedHashSet<>(), wishFavs = new LinkedHashSet<>(), flowerFavs = new LinkedHashSet<>();
	private final List<JsonObject> addresses = new ArrayList<>(), orders = new ArrayList<>(), sends = new ArrayList<>();
	private final List<String[]> suggestions = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private final Path upDir;
	private int ids;

	public VkcrmServer() throws IOException {
		try (InputStream in = VkcrmServer.class.getResourceAsStream("seed.json")) {
			seed = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
		}
		for (JsonObject w : objs("wishes"))
			wishes.put(str(w, "bi"), w);
		for (JsonObject f : objs("flowers"))
			flowers.put(str(f, "fd"), f);
		for (JsonObject g : objs("groups"))
			for (JsonElement c : g.getAsJsonArray("cl")) {
				categories.put(str(c.getAsJsonObject(), "ci"), c.getAsJsonObject());
				songCategories.add(str(c.getAsJsonObject(), "ci"));
			}
		for (JsonObject c : objs("before"))
			categories.put(str(c, "ci"), c);
		upDir = Files.createTempDirectory("vkcrm-up");
	}

	/** Listens on the loopback address at this port. */
	public void start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.start();
	}

	/** The last verification code made for this phone (what the SMS would have carried). */
	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	/** Moves an order to a status the stand-in payment never reaches (待发货, 待收货 ...). */
	public synchronized void setOrderStatus(String oi, String st) {
		for (JsonObject o : orders)
			if (oi.equals(str(o, "oi")))
				o.addProperty("st", st);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), root = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		byte[] body = ex.getRequestBody().readAllBytes();
		if (down) {
			send(ex, 503, "text/plain", new byte[0]);
			return;
		}
		try {
			if (!path.startsWith("/vkcrm/")) {
				byte[] b = null;
				if (path.startsWith("/files/"))
					try (InputStream in = VkcrmServer.class.getResourceAsStream(path.substring(1))) {
						b = in == null ? null : in.readAllBytes();
					}
				else if (path.startsWith("/up/")) {
					Path f = upDir.resolve(Path.of(path.substring(4)).getFileName().toString());
					b = Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
				}
				send(ex, b == null ? 404 : 200, path.endsWith(".png") ? "image/png" : path.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream", b == null ? new byte[0] : b);
				return;
			}
			String servlet = path.substring(7);
			if (servlet.equals("WDownMobileServlet")) {
				boolean has = apk != null && apk.isFile();
				send(ex, has ? 200 : 404, "application/vnd.android.package-archive", has ? Files.readAllBytes(apk.toPath()) : new byte[0]);
				return;
			}
			Map<String, String> p = new HashMap<>();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] file = null;
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (type.startsWith("multipart/form-data") && m.find())
				file = multipart(body, m.group(1), p);
			else
				form(new String(body, UTF_8), p);
			JsonObject r = call(servlet, p, file);
			if (r == null)
				send(ex, 404, "text/plain", new byte[0]);
			else
				send(ex, 200, "application/json;charset=UTF-8", new Gson().toJson(abs(r.deepCopy(), root)).getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 200, "application/json;charset=UTF-8", "{\"rs\":\"500\"}".getBytes(UTF_8));
		}
	}

	private JsonObject call(String servlet, Map<String, String> p, byte[] file) throws IOException {
		String ui = p.get("ui");
		JsonObject u = ui == null ? null : users.get(ui), o;
		switch (servlet) {
		case "WLoginServlet":
			o = byPhone(p.get("ln"));
			return o != null && str(o, "pw").equals(p.get("pw")) ? with(o, "1") : rs("0");
		case "WVerifyCodeServlet": {
			String ln = p.get("ln");
			if (blank(ln))
				return rs("0");
			codes.put(ln, String.format("%06d", random.nextInt(1000000)));
			System.out.println("[vkcrm] SMS stand-in: code " + codes.get(ln) + " for " + ln + " (" + p.get("ic") + ")");
			return rs("1");
		}
		case "WRegisterServlet": {
			String ln = p.get("ln");
			if (blank(ln) || blank(p.get("pw")) || byPhone(ln) != null)
				return rs("0");
			if (p.get("vc") == null || !p.get("vc").equals(codes.get(ln)))
				return rs("-2");
			codes.remove(ln);
			o = new JsonObject();
			o.addProperty("ui", id(""));
			o.addProperty("ph", ln);
			o.addProperty("pw", p.get("pw"));
			o.addProperty("un", "");
			o.addProperty("im", "files/icon.png");
			users.put(str(o, "ui"), o);
			return with(o, "1");
		}
		case "WEditUserInfoServlet":
			if (u == null || p.get("un") == null)
				return rs("0");
			u.addProperty("un", p.get("un"));
			return rs("1");
		case "WUpLoadUserImgServlet":
			if (u == null || file == null)
				return rs("0");
			u.addProperty("im", save(file, ".png"));
			o = rs("1");
			o.add("im", u.get("im"));
			return o;
		case "WSuggestServlet":
			if (u == null || blank(p.get("ct")))
				return rs("0");
			suggestions.add(new String[] { ui, p.get("ct") });
			return rs("1");
		case "WCheckUpdateServlet":
			return rs(versionCode > num(p.get("vc"), 0) ? "1" : "0");
		case "WWishTopImageServlet":
			return list(objs("ads"), null);
		case "WFirstMiddleServlet": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement ci : seed.getAsJsonArray("middle"))
				l.add(categories.get(ci.getAsString()));
			return list(l, null);
		}
		case "WFirstBottomServlet": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : objs("classics")) {
				JsonObject x = c.deepCopy();
				for (String k : new String[] { "sbi", "bi", "ebi" })
					if (wishes.containsKey(str(c, k)))
						x.add(k, wish(wishes.get(str(c, k)), null));
				l.add(x);
			}
			return list(l, null);
		}
		case "WHotWishServlet": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject w : wishes.values())
				if ("true".equals(str(w, "ih")))
					l.add(wish(w, ui));
			return list(l, null);
		}
		case "WCategoryServlet":
			return list(objs("groups"), null);
		case "WBeforeCategoryServlet":
			return list(objs("before"), null);
		case "WCategoryWishServlet": {
			JsonObject c = categories.get(String.valueOf(p.get("ci")));
			if (c == null)
				return list(List.of(), "1", "0");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject w : wishes.values())
				if (p.get("ci").equals(str(w, "ci")))
					l.add(wish(w, ui));
			o = list(l, p.get("cp"));
			for (String k : c.keySet())
				o.add(k, c.get(k));
			return o;
		}
		case "WAddFavoritesServlet":
			return fav(wishFavs, u, p.get("bi"), wishes, p.get("tp"), true);
		case "WFlowerFavoritesServlet":
			return fav(flowerFavs, u, p.get("fd"), flowers, p.get("tp"), false);
		case "WMyWishServlet": {
			if (u == null)
				return list(List.of(), "1", "0");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject w : wishes.values())
				if ("private".equals(p.get("tp")) ? ui.equals(str(w, "ui")) : wishFavs.contains(ui + " " + str(w, "bi")))
					l.add(wish(w, ui));
			return list(l, p.get("cp"));
		}
		case "WDeleteMyWishServlet":
			o = wishes.get(String.valueOf(p.get("bi")));
			if (u == null || o == null || !ui.equals(str(o, "ui")))
				return rs("0");
			wishes.remove(p.get("bi"));
			return rs("1");
		case "WUpLoadSoundFileServlet": {
			if (u == null)
				return rs("-1");
			if (file == null)
				return rs("0");
			int itl = num(p.get("tl"), 0);
			o = new JsonObject();
			o.addProperty("bi", id("p"));
			o.addProperty("ci", "mywish");
			o.addProperty("cn", "专属");
			o.addProperty("bn", "专属祝福" + (blank(p.get("fn")) ? "" : " " + p.get("fn")));
			o.addProperty("tl", String.format("%02d:%02d", itl / 60, itl % 60));
			o.addProperty("itl", itl);
			o.addProperty("fp", save(file, ".mp3"));
			o.addProperty("im", "");
			o.addProperty("md", "0");
			o.addProperty("ih", "false");
			o.addProperty("ui", ui);
			wishes.put(str(o, "bi"), o);
			return with(wish(o, ui), "1");
		}
		case "WSendWishServlet":
			return sendWish(u, p);
		case "WMySendWishServlet":
		case "WMyReceiveWishServlet": {
			if (u == null)
				return list(List.of(), "1", "0");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject h : sends)
				if (servlet.equals("WMySendWishServlet")) {
					if (ui.equals(str(h, "ui")))
						l.add(h);
				} else
					for (JsonElement c : h.getAsJsonArray("cl"))
						if (str(u, "ph").equals(str(c.getAsJsonObject(), "ph"))) {
							JsonObject x = h.deepCopy();
							x.add("tl", c.getAsJsonObject().get("tl"));
							x.add("su", c.getAsJsonObject().get("su"));
							l.add(x);
							break;
						}
			return list(l, p.get("cp"));
		}
		case "WSuggestFlowerServlet": {
			List<JsonObject> l = flowerList(ui, null, null);
			l.sort(Comparator.comparingInt((JsonObject f) -> -num(str(f, "st"), 0)));
			return list(l.subList(0, Math.min(4, l.size())), null);
		}
		case "WSuggestWishServlet": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject w : wishes.values())
				if (songCategories.contains(str(w, "ci")))
					l.add(wish(w, ui));
			l.sort(Comparator.comparingInt((JsonObject w) -> -num(str(w, "md"), 0)));
			return list(l.subList(0, Math.min(4, l.size())), null);
		}
		case "WFirstFlowerServlet": {
			List<JsonObject> l = flowerList(ui, null, null);
			l.removeIf(f -> !"true".equals(str(f, "ih")));
			return list(l, p.get("cp"));
		}
		case "WGetFlowerServlet": {
			List<JsonObject> l = flowerList(ui, p.get("sc"), p.get("cr"));
			if ("销量".equals(p.get("ob")))
				l.sort(Comparator.comparingDouble(f -> Double.parseDouble(str(f, "st"))));
			else if ("价格".equals(p.get("ob")))
				l.sort(Comparator.comparingDouble(f -> Double.parseDouble(str(f, "pr"))));
			return list(l, p.get("cp"));
		}
		case "WFlowerDetailServlet": {
			o = flowers.get(String.valueOf(p.get("fd")));
			if (o == null)
				return rs("0");
			o = with(flower(o, ui), "1");
			List<JsonObject> cm = comments(p.get("fd"));
			o.add("cm", list(cm.subList(0, Math.min(3, cm.size())), null).get("list"));
			return o;
		}
		case "WGetCommentServlet":
			return list(comments(p.get("fd")), p.get("cp"));
		case "WMyFlowerFavoServlet": {
			if (u == null)
				return list(List.of(), "1", "0");
			List<JsonObject> l = flowerList(ui, null, null);
			l.removeIf(f -> !flowerFavs.contains(ui + " " + str(f, "fd")));
			return list(l, p.get("cp"));
		}
		case "WGetAddressServlet": {
			if (u == null)
				return list(List.of(), "1", "0");
			List<JsonObject> l = new ArrayList<>(addresses);
			l.removeIf(a -> !ui.equals(str(a, "ui")));
			return list(l, null);
		}
		case "WAddressSubmitServlet":
			if (u == null)
				return rs("0");
			o = p.get("ai") == null ? new JsonObject() : address(ui, p.get("ai"));
			if (o == null)
				return rs("0");
			if (p.get("ai") == null) {
				o.addProperty("ai", id("a"));
				o.addProperty("ui", ui);
				addresses.add(o);
			}
			for (String k : new String[] { "rn", "rp", "rq", "rd" })
				o.addProperty(k, p.get(k));
			return with(o, "1");
		case "WOrderSubmitServlet":
			return submitOrder(u, p);
		case "WOrderDetailServlet":
			o = order(ui, p.get("oi"));
			return o == null ? rs("0") : with(o, "1");
		case "WGetOrderServlet": {
			if (u == null)
				return list(List.of(), "1", "0");
			List<JsonObject> l = new ArrayList<>(orders);
			l.removeIf(x -> !ui.equals(str(x, "ui")) || p.get("st") != null && !p.get("st").equals(str(x, "st")));
			return list(l, p.get("cp"));
		}
		case "WOrderOperateServlet": {
			o = order(ui, p.get("oi"));
			String st = o == null ? "" : str(o, "st"), tp = String.valueOf(p.get("tp"));
			if (tp.equals("cancel") && st.equals("待付款"))
				o.addProperty("st", "已取消");
			else if (tp.equals("confirmreceive") && st.equals("待收货"))
				o.addProperty("st", "待评价");
			else if (tp.equals("delete") && st.equals("已取消"))
				orders.remove(o);
			else
				return rs("0");
			return rs("1");
		}
		case "WRequestPayServlet":
			o = order(ui, p.get("oi"));
			if (o == null || !str(o, "st").equals("待付款") && !str(o, "st").equals("付款中"))
				return rs("0");
			o.addProperty("st", "付款中");
			System.out.println("[vkcrm] payment stand-in: order " + str(o, "oi") + " waits for " + o.get("am") + " (never paid)");
			JsonObject r = rs("1");
			r.add("am", o.get("am"));
			return r;
		case "WCancelPayServlet":
			o = order(ui, p.get("oi"));
			if (o == null || !str(o, "st").equals("付款中"))
				return rs("0");
			o.addProperty("st", "待付款");
			return rs("1");
		default:
			return null;
		}
	}

	private JsonObject sendWish(JsonObject u, Map<String, String> p) {
		JsonObject r = rs("0"), w = wishes.get(String.valueOf(p.get("bi")));
		r.addProperty("wi", "");
		if (u == null)
			return r;
		if (w == null) {
			r.addProperty("rs", "-2");
			return r;
		}
		JsonArray cl = new JsonArray();
		for (JsonElement c : JsonParser.parseString(p.get("cl")).getAsJsonArray()) {
			JsonObject x = new JsonObject();
			x.add("nm", c.getAsJsonObject().get("nm"));
			x.add("ph", c.getAsJsonObject().get("ph"));
			x.addProperty("tl", "0");
			x.addProperty("su", "已发送");
			x.addProperty("im", "");
			cl.add(x);
			System.out.println("[vkcrm] delivery stand-in: wish " + str(w, "bi") + " for " + str(x, "ph") + " recorded, not dialled");
		}
		JsonObject h = new JsonObject();
		h.addProperty("wi", id("s"));
		h.addProperty("ui", str(u, "ui"));
		h.addProperty("un", blank(str(u, "un")) ? str(u, "ph") : str(u, "un"));
		h.addProperty("st", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(p.get("ft")))));
		h.addProperty("su", "已发送");
		h.addProperty("tl", "0");
		h.add("im", w.get("im"));
		for (String k : new String[] { "s", "", "e" }) {
			JsonObject x = wishes.get(String.valueOf(p.get(k + "bi")));
			if (x != null) {
				h.add(k + "bi", x.get("bi"));
				h.add(k + "bn", x.get("bn"));
				h.add(k + "fp", x.get("fp"));
				if (k.equals("s"))
					h.add("sci", x.get("ci"));
			}
		}
		h.add("cl", cl);
		sends.add(0, h);
		w.addProperty("md", String.valueOf(num(str(w, "md"), 0) + cl.size()));
		r.addProperty("rs", "1");
		r.add("wi", h.get("wi"));
		return r;
	}

	private JsonObject submitOrder(JsonObject u, Map<String, String> p) {
		if (u == null)
			return rs("-1");
		String ui = str(u, "ui");
		JsonObject f = flowers.get(String.valueOf(p.get("fd"))), ad = address(ui, p.get("ai")), style = null, o = new JsonObject();
		if (f == null)
			return rs("-2");
		if (ad == null)
			return rs("-3");
		if (p.get("oi") != null) {
			o = order(ui, p.get("oi"));
			if (o == null)
				return rs("-4");
			if (!str(o, "st").equals("待付款"))
				return rs("-5");
		}
		for (JsonElement c : f.getAsJsonArray("co"))
			if (str(c.getAsJsonObject(), "name").equals(p.get("co")))
				style = c.getAsJsonObject();
		int ct = num(p.get("ct"), 0);
		if (style == null || ct < 1)
			return rs("0");
		if (p.get("oi") == null) {
			o.addProperty("oi", id("o"));
			o.addProperty("ui", ui);
			o.addProperty("st", "待付款");
			o.addProperty("od", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			orders.add(0, o);
		}
		double sm = "true".equals(str(f, "ie")) ? 0 : f.get("sm").getAsDouble();
		o.add("on", f.get("nm"));
		o.addProperty("ct", ct);
		o.addProperty("sm", sm);
		o.addProperty("am", Math.round((Double.parseDouble(str(style, "price")) * ct + sm) * 100) / 100.0);
		o.addProperty("rm", p.getOrDefault("rm", ""));
		o.addProperty("sd", p.get("sd"));
		o.addProperty("sp", p.get("sp"));
		JsonObject fl = new JsonObject();
		fl.add("fd", f.get("fd"));
		fl.add("nm", f.get("nm"));
		fl.add("li", f.get("li"));
		fl.add("op", f.get("op"));
		fl.add("pr", style.get("price"));
		fl.add("co", style.get("name"));
		fl.addProperty("ac", ct);
		JsonArray a = new JsonArray();
		a.add(fl);
		o.add("fl", a);
		o.add("ad", ad.deepCopy());
		o.remove("hk");
		if (p.get("wn") != null || p.get("wc") != null) {
			JsonObject hk = new JsonObject();
			hk.addProperty("wn", p.get("wn"));
			hk.addProperty("wc", p.get("wc"));
			o.add("hk", hk);
		}
		return with(o, "1");
	}

	private JsonObject fav(Set<String> favs, JsonObject u, String id, Map<String, JsonObject> items, String tp, boolean wish) {
		if (u == null || id == null || !items.containsKey(id))
			return rs("0");
		String k = str(u, "ui") + " " + id;
		if ("favorites".equals(tp))
			return rs(favs.add(k) || wish ? "1" : "-1");
		if (!"cancel".equals(tp))
			return rs("0");
		favs.remove(k);
		return rs(wish ? "-1" : "1");
	}

	private JsonObject wish(JsonObject w, String ui) {
		JsonObject c = w.deepCopy(), cat = categories.get(str(w, "ci"));
		c.addProperty("it", String.valueOf(wishFavs.contains(ui + " " + str(w, "bi"))));
		if (cat != null)
			c.add("cn", cat.get("cn"));
		return c;
	}

	private List<JsonObject> flowerList(String ui, String sc, String cr) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject f : flowers.values())
			if (sc == null && cr == null || sc != null && sc.equals(str(f, "sc")) || cr != null && cr.equals(str(f, "cr")))
				l.add(flower(f, ui));
		return l;
	}

	private JsonObject flower(JsonObject f, String ui) {
		JsonObject c = f.deepCopy();
		c.addProperty("it", String.valueOf(flowerFavs.contains(ui + " " + str(f, "fd"))));
		return c;
	}

	private List<JsonObject> comments(String fd) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : objs("comments"))
			if (str(c, "fd").equals(fd))
				l.add(c);
		return l;
	}

	private JsonObject address(String ui, String ai) {
		for (JsonObject a : addresses)
			if (str(a, "ai").equals(ai) && str(a, "ui").equals(ui))
				return a;
		return null;
	}

	private JsonObject order(String ui, String oi) {
		for (JsonObject o : orders)
			if (str(o, "oi").equals(oi) && str(o, "ui").equals(ui))
				return o;
		return null;
	}

	private JsonObject byPhone(String ln) {
		for (JsonObject u : users.values())
			if (str(u, "ph").equals(ln))
				return u;
		return null;
	}

	private List<JsonObject> objs(String key) {
		List<JsonObject> l = new ArrayList<>();
		seed.getAsJsonArray(key).forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	private String save(byte[] b, String ext) throws IOException {
		String name = id("f") + ext;
		Files.write(upDir.resolve(name), b);
		return "up/" + name;
	}

	private String id(String prefix) {
		return prefix + ++ids;
	}

	/** rs and the page cp (all when cp is null) of the list. */
	private static JsonObject list(List<JsonObject> l, String cp, String... rs) {
		int from = cp == null ? 0 : Math.min(l.size(), (Math.max(1, num(cp, 1)) - 1) * PAGE);
		JsonObject r = rs(rs.length > 0 ? rs[0] : "1");
		JsonArray a = new JsonArray();
		l.subList(from, cp == null ? l.size() : Math.min(l.size(), from + PAGE)).forEach(a::add);
		r.add("list", a);
		return r;
	}

	private static JsonObject rs(String rs) {
		JsonObject r = new JsonObject();
		r.addProperty("rs", rs);
		return r;
	}

	private static JsonObject with(JsonObject o, String rs) {
		JsonObject r = o.deepCopy();
		r.addProperty("rs", rs);
		return r;
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int num(String s, int d) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return d;
		}
	}

	/** Makes every image field (";"-separated lists too) and image in dt an absolute URL under root. */
	private static JsonElement abs(JsonElement e, String root) {
		if (e.isJsonArray())
			e.getAsJsonArray().forEach(x -> abs(x, root));
		else if (e.isJsonObject())
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
				JsonElement v = x.getValue();
				if (v.isJsonPrimitive() && IMAGES.contains(x.getKey())) {
					String[] s = v.getAsString().split(";", -1);
					for (int i = 0; i < s.length; i++)
						if (!s[i].isEmpty() && !s[i].startsWith("http"))
							s[i] = root + s[i];
					x.setValue(new JsonPrimitive(String.join(";", s)));
				} else if (v.isJsonPrimitive() && x.getKey().equals("dt"))
					x.setValue(new JsonPrimitive(v.getAsString().replace("src=\"files/", "src=\"" + root + "files/")));
				else
					abs(v, root);
			}
		return e;
	}

	private static void form(String s, Map<String, String> p) {
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	/** Puts the text parts into p and returns the first file part. */
	private static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
		String s = new String(body, ISO_8859_1), d = "--" + boundary;
		byte[] file = null;
		for (int i = s.indexOf(d), next; i >= 0; i = next + 2) {
			next = s.indexOf("\r\n" + d, i + d.length());
			if (next < 0)
				break;
			String part = s.substring(i + d.length(), next);
			int e = part.indexOf("\r\n\r\n");
			if (e < 0)
				continue;
			String head = part.substring(0, e);
			byte[] data = part.substring(e + 4).getBytes(ISO_8859_1);
			Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
			if (head.contains("filename=")) {
				if (file == null)
					file = data;
			} else if (m.find())
				p.put(m.group(1), new String(data, UTF_8));
		}
		return file;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
