// Stand-in for the traffic site (TrafficRestService.TRAFFIC_IP and MYTRAFFIC_IP): a small server on
// 127.0.0.1 that answers the app's form POSTs in the {"errorCode","errorMsg","data"} envelope from
// its data file (/traffic_server_data.json) and from what the app sends while it runs.
package com.example.trafficserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class TrafficServer implements HttpHandler {
	private static final String[] LEVEL_NAMES = { "用户", "交警", "工作人员" };
	private static final String[] MEDIA = { "content", "xf_content", "audio", "img1", "img2", "img3" };
	private static final String VIDEO_PAGE = "<html><head><meta charset=\"utf-8\"><title>路况视频</title></head>"
			+ "<body><h3>路况视频</h3><p>暂无视频直播</p></body></html>";

	private final HttpServer mServer;
	private final String mUrl;
	private final JsonObject mSettings;
	private final List<JsonObject> mStreets = new ArrayList<JsonObject>();
	private final Map<String, JsonObject> mUsers = new HashMap<String, JsonObject>();
	private final List<JsonObject> mReports = new ArrayList<JsonObject>();
	private final List<JsonObject> mComments = new ArrayList<JsonObject>();
	private final List<JsonObject> mAccidents = new ArrayList<JsonObject>();
	private final Map<String, Set<String>> mFavorites = new HashMap<String, Set<String>>();
	private final Map<String, String> mPushClose = new HashMap<String, String>();
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	private byte[] mUpload;
	private final Map<String, Map<String, String>> mLastParams = new ConcurrentHashMap<String, Map<String, String>>();

	private TrafficServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
		JsonObject data = JsonParser.parseReader(new InputStreamReader(
				TrafficServer.class.getResourceAsStream("/traffic_server_data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		mSettings = data.getAsJsonObject("settings");
		data.getAsJsonArray("streets").forEach(e -> mStreets.add(e.getAsJsonObject()));
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject user = e.getAsJsonObject();
			String path = user.get("avatar").getAsString();
			mFiles.put(path, avatar(user.get("uid").getAsInt()));
			user.addProperty("avatar", mUrl + path);
			mUsers.put(user.get("uid").getAsString(), user);
		}
		for (JsonElement e : data.getAsJsonArray("reports")) {
			Map<String, String> p = new HashMap<String, String>();
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				p.put(f.getKey(), f.getValue().getAsString());
			}
			addReport(p, now() - Long.parseLong(p.remove("minutes_ago")) * 60);
		}
		mServer.createContext("/", this);
	}

	public static TrafficServer start() throws IOException {
		TrafficServer server = new TrafficServer();
		server.mServer.start();
		return server;
	}

	public String getUrl() {
		return mUrl;
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The form fields of the last POST to path (e.g. "api/traffic/sub_form"), or null; an upload's file field holds its file name. */
	public Map<String, String> lastParams(String path) {
		return mLastParams.get(path);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] out;
		String type = "application/json;charset=utf-8";
		int status = 200;
		if ("GET".equals(ex.getRequestMethod())) {
			out = "m/traffic/video".equals(path) ? VIDEO_PAGE.getBytes(StandardCharsets.UTF_8) : mFiles.get(path);
			type = "m/traffic/video".equals(path) ? "text/html;charset=utf-8" : URLConnection.guessContentTypeFromName(path);
			if (out == null) {
				out = new byte[0];
				status = 404;
			}
		} else {
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> p = ctype != null && ctype.startsWith("multipart/form-data")
					? multipart(body, ctype.substring(ctype.indexOf("boundary=") + 9))
					: form(new String(body, StandardCharsets.UTF_8));
			mLastParams.put(path, p);
			String answer;
			try {
				answer = answer(path, p);
			} catch (RuntimeException e) {
				answer = reply(1, "参数错误", null);
			}
			if (answer == null) {
				answer = reply(1, "接口不存在", null);
				status = 404;
			}
			out = answer.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private String answer(String path, Map<String, String> p) {
		String uid = p.getOrDefault("uid", "0");
		switch (path) {
		case "api/traffic/get_traffic_by_location": {
			double lat = Double.parseDouble(p.get("baidu_lat")), lng = Double.parseDouble(p.get("baidu_lng"));
			List<JsonObject> list = select(mReports, r -> inCate(r, p) && (p.get("long") == null
					|| distance(lat, lng, r) <= Double.parseDouble(p.get("long"))));
			JsonObject data = mSettings.deepCopy();
			data.add("list", array(list));
			data.addProperty("max_id", list.isEmpty() ? "0" : list.get(0).get("id").getAsString());
			if (p.containsKey("last_id")) {
				// no baseline yet (an empty last_id): nothing counts as unread
				long last = p.get("last_id").isEmpty() ? Long.MAX_VALUE : Long.parseLong(p.get("last_id"));
				data.addProperty("un_read_count", list.stream().filter(r -> r.get("id").getAsLong() > last).count());
			}
			return list.isEmpty() ? reply(4, "暂无数据", data) : reply(0, "获取成功", data);
		}
		case "api/traffic/get_traffic_by_street":
			return page(select(mReports, r -> inCate(r, p) && r.get("street_id").getAsString().equals(p.get("street_id"))), p, "list");
		case "api/traffic/get_my_traffic_list":
			return page(select(mReports, r -> r.get("uid").getAsString().equals(uid)), p, "list");
		case "api/traffic/sub_form": {
			String refused = refuse(p);
			return refused != null ? refused : reply(0, "提交成功", addReport(p, now()));
		}
		case "api/usercenter/file_upload": {
			String name = p.get("file");
			String key = "upload/" + (mFiles.size() + 1) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
			mFiles.put(key, mUpload);
			JsonObject data = new JsonObject();
			data.addProperty("url", mUrl + key);
			return reply(0, "上传成功", data);
		}
		case "api/traffic/get_traffic_info": {
			JsonObject report = find(mReports, p.get("traffic_id"));
			if (report == null) {
				return reply(4, "路况不存在", null);
			}
			JsonObject data = report.deepCopy();
			JsonObject page = pageData(select(mComments, c -> c.get("traffic_id").getAsString().equals(p.get("traffic_id"))), p, "comment_list");
			data.add("total", page.get("total"));
			data.add("comment_list", page.get("comment_list"));
			return reply(0, "获取成功", data);
		}
		case "api/traffic/add_comment": {
			JsonObject report = find(mReports, p.get("traffic_id"));
			String refused = report == null ? reply(4, "路况不存在", null) : refuse(p);
			if (refused != null) {
				return refused;
			}
			JsonObject sender = user(uid), comment = record(p, mComments);
			comment.addProperty("send_uid", uid);
			comment.addProperty("send_uid_name", sender.get("user_name").getAsString());
			comment.addProperty("send_uid_avatar", sender.get("avatar").getAsString());
			comment.addProperty("to_uid", report.get("uid").getAsString());
			comment.addProperty("to_uid_name", report.get("user_name").getAsString());
			comment.addProperty("to_uid_avatar", report.get("avatar").getAsString());
			comment.addProperty("status", "1");
			media(comment, p, "_source");
			comment.addProperty("audio_second", p.getOrDefault("audio_second", "0"));
			return reply(0, "评论成功", comment);
		}
		case "api/traffic/get_recommend_street": {
			List<JsonObject> list = ranked(mStreets, "id", "street_id");
			return reply(0, "获取成功", array(list.subList(0, Math.min(10, list.size()))));
		}
		case "api/traffic/search_street":
			return reply(0, "获取成功", array(mStreets.stream().filter(s -> s.get("name").getAsString().contains(p.getOrDefault("street_name", ""))).collect(Collectors.toList())));
		case "api/traffic/get_favorite_street":
			return reply(0, "获取成功", array(mStreets.stream().filter(s -> favorites(uid).contains(s.get("id").getAsString())).collect(Collectors.toList())));
		case "api/traffic/add_favorite_street":
			return favorites(uid).add(p.get("street_id")) ? reply(0, "收藏成功", null) : reply(1, "已经收藏过该道路", null);
		case "api/traffic/cancel_favorite_street":
			return favorites(uid).remove(p.get("street_id")) ? reply(0, "已取消收藏", null) : reply(1, "尚未收藏该道路", null);
		case "api/traffic/get_leaderboard":
			return reply(0, "获取成功", pageData(ranked(mUsers.values(), "uid", "uid"), p, "list").get("list"));
		case "api/traffic/set_push_close":
			mPushClose.put(uid, p.get("is_close"));
		case "api/traffic/get_user_setting": {
			JsonObject data = new JsonObject();
			data.addProperty("is_close", mPushClose.getOrDefault(uid, "0"));
			return reply(0, "成功", data);
		}
		case "api/accident/user_sub": {
			JsonObject accident = record(p, mAccidents);
			accident.addProperty("accident_no", "SG" + new SimpleDateFormat("yyyyMMdd").format(new Date())
					+ String.format("%04d", mAccidents.size()));
			accident.addProperty("google_lat", p.getOrDefault("gps_lat", ""));
			accident.addProperty("google_lng", p.getOrDefault("gps_lng", ""));
			accident.addProperty("status", "0");
			return reply(0, "提交成功", accident);
		}
		case "api/accident/user_history":
			return page(select(mAccidents, a -> a.get("uid").getAsString().equals(uid)), p, "list");
		case "api/accident/claims_list":
			return page(select(mAccidents, a -> "0".equals(a.get("status").getAsString())), p, "list");
		}
		return null;
	}

	/** Stores a report of p's fields, with the user's name and level and the street nearest its position. */
	private JsonObject addReport(Map<String, String> p, long time) {
		JsonObject report = record(p, mReports), user = user(p.get("uid"));
		report.addProperty("add_time", "" + time);
		report.addProperty("cate", Integer.parseInt(p.getOrDefault("cate", "1")));
		report.addProperty("audio_second", Integer.parseInt(p.getOrDefault("audio_second", "0")));
		media(report, p, "");
		int level = user.get("user_level").getAsInt();
		report.addProperty("user_name", user.get("user_name").getAsString());
		report.addProperty("user_level", level);
		report.addProperty("user_level_name", LEVEL_NAMES[level - 1]);
		report.addProperty("avatar", user.get("avatar").getAsString());
		report.addProperty("status", "1");
		double lat = Double.parseDouble(p.get("baidu_lat")), lng = Double.parseDouble(p.get("baidu_lng"));
		JsonObject nearest = null;
		for (JsonObject s : mStreets) {
			if (nearest == null || distance(lat, lng, s) < distance(lat, lng, nearest)) {
				nearest = s;
			}
		}
		report.addProperty("street_id", nearest.get("id").getAsString());
		report.addProperty("address", p.getOrDefault("address", nearest.get("name").getAsString()));
		return report;
	}

	/** The text, voice and picture fields of p on row ("" when not sent), voice and pictures named with suffix, pictures with a thumb too. */
	private static void media(JsonObject row, Map<String, String> p, String suffix) {
		for (String key : MEDIA) {
			String value = p.getOrDefault(key, "");
			row.addProperty(key.startsWith("img") || key.equals("audio") ? key + suffix : key, value);
			if (key.startsWith("img")) {
				row.addProperty(key + "_thumb", value);
			}
		}
	}

	/** Seconds of the wall clock: Robolectric's clock stands in for System.currentTimeMillis in the classes it loads. */
	private static long now() {
		return Instant.now().getEpochSecond();
	}

	/** A new row of rows with the next id, the sender's fields (without all_api_* and sign) and the time now. */
	private static JsonObject record(Map<String, String> p, List<JsonObject> rows) {
		JsonObject row = new JsonObject();
		row.addProperty("id", rows.size() + 1);
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().startsWith("all_api_") && !e.getKey().equals("sign")) {
				row.addProperty(e.getKey(), e.getValue());
			}
		}
		row.addProperty("add_time", "" + now());
		rows.add(row);
		return row;
	}

	private String refuse(Map<String, String> p) {
		if ("0".equals(p.getOrDefault("uid", "0"))) {
			return reply(1, "请先登录", null);
		}
		for (String key : MEDIA) {
			if (!p.getOrDefault(key, "").isEmpty()) {
				return null;
			}
		}
		return reply(1, "请输入文字、语音或图片", null);
	}

	private JsonObject user(String uid) {
		return mUsers.computeIfAbsent(uid, id -> {
			JsonObject user = new JsonObject();
			user.addProperty("uid", Integer.parseInt(id));
			user.addProperty("user_name", "用户" + id);
			user.addProperty("user_level", 1);
			user.addProperty("avatar", "");
			return user;
		});
	}

	private Set<String> favorites(String uid) {
		return mFavorites.computeIfAbsent(uid, id -> new LinkedHashSet<String>());
	}

	/** Copies of the items that have reports (a report's field equal to an item's key), each with their number as total, most first. */
	private List<JsonObject> ranked(Collection<JsonObject> items, String key, String field) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject item : items) {
			long count = mReports.stream().filter(r -> r.get(field).getAsString().equals(item.get(key).getAsString())).count();
			if (count > 0) {
				JsonObject row = item.deepCopy();
				row.addProperty("total", count);
				rows.add(row);
			}
		}
		rows.sort((a, b) -> Long.compare(b.get("total").getAsLong(), a.get("total").getAsLong()));
		return rows;
	}

	private static boolean inCate(JsonObject report, Map<String, String> p) {
		// a report without a category (cate 0) passes any filter
		return p.get("cate") == null || report.get("cate").getAsInt() == 0 || ("," + p.get("cate") + ",").contains("," + report.get("cate").getAsString() + ",");
	}

	/** Kilometres between (lat, lng) and the position of o. */
	private static double distance(double lat, double lng, JsonObject o) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(o.get("baidu_lat").getAsDouble());
		double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2)
				* Math.pow(Math.sin(Math.toRadians(o.get("baidu_lng").getAsDouble() - lng) / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	/** The rows that pass, newest first. */
	private static List<JsonObject> select(List<JsonObject> rows, Predicate<JsonObject> filter) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int i = rows.size() - 1; i >= 0; i--) {
			if (filter.test(rows.get(i))) {
				list.add(rows.get(i));
			}
		}
		return list;
	}

	private static JsonObject find(List<JsonObject> rows, String id) {
		return select(rows, r -> r.get("id").getAsString().equals(id)).stream().findFirst().orElse(null);
	}

	/** The page of rows that the page and size fields ask for (all of them without those), with total, page and size. */
	private static JsonObject pageData(List<JsonObject> rows, Map<String, String> p, String key) {
		int page = Integer.parseInt(p.getOrDefault("page", "1"));
		int size = Integer.parseInt(p.getOrDefault("size", "" + Math.max(1, rows.size())));
		JsonObject data = new JsonObject();
		data.addProperty("total", rows.size());
		data.addProperty("page", page);
		data.addProperty("size", size);
		data.add(key, array(rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size))));
		return data;
	}

	private static String page(List<JsonObject> rows, Map<String, String> p, String key) {
		return rows.isEmpty() ? reply(4, "暂无数据", pageData(rows, p, key)) : reply(0, "获取成功", pageData(rows, p, key));
	}

	private static JsonArray array(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		rows.forEach(array::add);
		return array;
	}

	/** The envelope. */
	private static String reply(int errorCode, String errorMsg, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", errorCode);
		o.addProperty("errorMsg", errorMsg);
		o.add("data", data);
		return o.toString();
	}

	private static Map<String, String> form(String body) {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	/** The fields of a multipart body; the file's bytes go to mUpload and its name to its field. */
	private Map<String, String> multipart(byte[] body, String boundary) {
		Map<String, String> p = new HashMap<String, String>();
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		int start = indexOf(all, delimiter, 0);
		while (start >= 0) {
			int from = start + delimiter.length + 2, end = indexOf(all, delimiter, from);
			if (end < 0) {
				break;
			}
			int split = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
			String head = new String(all, from, split - from, StandardCharsets.UTF_8);
			String name = head.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				p.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
				mUpload = Arrays.copyOfRange(all, split + 4, end);
			} else {
				p.put(name, new String(all, split + 4, end - split - 4, StandardCharsets.UTF_8));
			}
			start = end;
		}
		return p;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A small square in a colour of the user's own, the avatar that the data file names. */
	private static byte[] avatar(int uid) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(uid * 0.2f, 0.5f, 0.9f);
		for (int i = 0; i < 48 * 48; i++) {
			image.setRGB(i % 48, i / 48, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
