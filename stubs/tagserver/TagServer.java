/*
 * Stands in for the app's tag server: the PHP scripts behind tagserver.example, warparty.example,
 * warserver.example, geotag-server.example (and the older clique-server.example, server.example,
 * geotag.example). It keeps handles, geotags and cliques in memory and answers every endpoint on
 * any Host name, by GET or POST, reading parameters from the query string and from an
 * application/x-www-form-urlencoded or multipart/form-data body.
 *
 * Run: java stubs/tagserver/TagServer.java [port]      (port default 80)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TagServer {

	static class Handle {
		int id;
		String name, password;
		Set<Integer> clique = new LinkedHashSet<>();
		Set<Integer> pings = new LinkedHashSet<>();
	}

	static class Tag {
		int id, owner;
		String title, web, message, sky;
		double lat, lng, high;
		byte[] image;
	}

	static final Map<Integer, Handle> handles = new LinkedHashMap<>();
	static final Map<Integer, Tag> tags = new LinkedHashMap<>();
	static int nextHandle = 100, nextTag = 1;
	static String base;

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		base = "http://tagserver.example" + (port == 80 ? "" : ":" + port);
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", TagServer::serve);
		server.start();
		System.out.println("Tag server stub listening on port " + port);
	}

	static void serve(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/images/")) {
				byte[] img = stored(path);
				if (img == null) send(ex, 404, "text/plain", "no such image".getBytes());
				else send(ex, 200, "image/jpeg", img);
			} else if (name.equals("androidimage3.php")) {
				byte[] img = scaled(stored(p.getOrDefault("imgurl", "")));
				if (img == null) send(ex, 404, "text/plain", "no such image".getBytes());
				else send(ex, 200, "image/jpeg", img);
			} else {
				String answer = answer(name, p);
				if (answer == null) send(ex, 404, "text/plain", "not found".getBytes());
				else send(ex, 200, answer.startsWith("{") ? "application/json" : "text/html; charset=utf-8",
						answer.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes());
		} finally {
			ex.close();
		}
	}

	static synchronized String answer(String name, Map<String, String> p) {
		switch (name) {
		case "gethandle.php": return logon(p.getOrDefault("login", "").trim(), p.getOrDefault("password", ""));
		case "tagupsplash2.php":
		case "tagupmobn2.php": return upload(p);
		case "warcry.php": return warcry();
		case "deltags.php": return userTags(num(p.get("numhandle")));
		case "deltag.php": return "{\"Flag\":" + (tags.remove(num(p.get("tagid"))) != null ? 1 : 0) + "}";
		case "addmember3.php": return addMember(handles.get(num(p.get("User"))), byName(p.get("Member")));
		case "delmember3.php": return delMember(handles.get(num(p.get("User"))), byName(p.get("Member")));
		case "pingmember.php": return ping(num(p.get("User")), byName(p.get("Member")));
		case "listcrew.php": return list("members", "idmembers", clique(num(p.get("owner"))));
		case "listpings.php": return list("pings", "sender", pings(num(p.get("owner"))));
		case "delpings.php": pings(num(p.get("User"))).clear(); return "{\"Flag\":0}";
		case "converthandle.php": Handle h = byName(p.get("Member")); return "{\"Flag\":" + (h == null ? 0 : h.id) + "}";
		case "getmyodd.php": return imageList(num(p.get("hide")), 0);
		case "getmyeven.php": return imageList(num(p.get("hide")), 1);
		case "worldtagsdown.php": return worldTags();
		case "artags.php": return arTags(num(p.get("user")));
		case "comments.php": return comments("Public geotags", 0);
		case "comments2.php": return comments("Geotags of your clique", num(p.get("user")));
		case "worldtags6.php":
		case "worldtags7.php": return worldPage();
		case "tutorial.php": return TUTORIAL;
		case "desktop.php": return page("W.A.R. desktop", "<p>" + handles.size() + " handles, " + tags.size() + " geotags.</p>"
				+ "<p><a href=\"worldtags7.php\">Public geotags</a> | <a href=\"comments.php\">Comments</a></p>");
		case "getup4.php": return page("Upload a geotag", "<p>Geotags are uploaded from the app: open the geotag screen, "
				+ "take or choose a photo, give it a title and press upload.</p>");
		default: return null;
		}
	}

	static String logon(String login, String password) {
		if (login.isEmpty() || password.isEmpty()) return "{\"Flag\":9,\"Handle\":0}";
		Handle h = byName(login);
		if (h == null) {
			h = new Handle();
			h.id = nextHandle++;
			h.name = login;
			h.password = password;
			handles.put(h.id, h);
			return "{\"Flag\":3,\"Handle\":" + h.id + "}";
		}
		if (!h.password.equals(password)) return "{\"Flag\":2,\"Handle\":0}";
		return "{\"Flag\":0,\"Handle\":" + h.id + "}";
	}

	static String upload(Map<String, String> p) {
		if (!p.containsKey("User")) return "{\"Flag\":0}";
		Tag t = new Tag();
		t.id = nextTag++;
		t.owner = num(p.get("User"));
		t.title = p.getOrDefault("Title", "");
		t.web = p.getOrDefault("webPage", "");
		t.message = p.getOrDefault("message", "");
		t.sky = p.getOrDefault("Sky", "0").trim();
		t.high = dbl(p.get("howHigh"));
		t.lat = dbl(p.get("Lat"));
		t.lng = dbl(p.get("Lng"));
		t.image = picture(p.get("fileUpload"));
		tags.put(t.id, t);
		return "{\"Flag\":1,\"idtags\":" + t.id + "}";
	}

	static String warcry() {
		String cry = "WAR cry: " + handles.size() + " handles, " + tags.size() + " geotags.";
		Tag newest = null;
		for (Tag t : tags.values()) newest = t;
		cry += newest == null ? " Be the first to geotag!" : " Newest geotag: " + newest.title + " by " + nameOf(newest.owner) + ".";
		return "{\"cryout\":" + q(cry) + "}";
	}

	static String userTags(int user) {
		List<String> rows = new ArrayList<>();
		for (Tag t : tags.values())
			if (t.owner == user) rows.add("{\"idtags\":" + t.id + ",\"title\":" + q(t.title) + "}");
		return "{\"deltags\":[" + String.join(",", rows) + "]}";
	}

	static String addMember(Handle user, Handle member) {
		if (user == null || member == null) return "{\"Flag\":2}";
		if (!user.clique.add(member.id)) return "{\"Flag\":1}";
		return "{\"Flag\":0}";
	}

	static String delMember(Handle user, Handle member) {
		if (user == null || member == null) return "{\"Flag\":5}";
		if (!user.clique.remove(member.id)) return "{\"Flag\":3}";
		return "{\"Flag\":0}";
	}

	static String ping(int sender, Handle member) {
		if (member == null) return "{\"Flag\":2}";
		member.pings.add(sender);
		return "{\"Flag\":0}";
	}

	static String list(String key, String idKey, Set<Integer> ids) {
		List<String> rows = new ArrayList<>();
		for (int id : ids) rows.add("{\"" + idKey + "\":" + id + ",\"handle\":" + q(nameOf(id)) + "}");
		return "{\"" + key + "\":[" + String.join(",", rows) + "]}";
	}

	// public geotags with an image of the handle and its clique; odd = 1st, 3rd, ...; even = 2nd, 4th, ...
	static String imageList(int user, int parity) {
		List<String> rows = new ArrayList<>();
		int n = 0;
		for (Tag t : tags.values()) {
			if (!isPublic(t) || t.image == null || (t.owner != user && !clique(user).contains(t.owner))) continue;
			if (n++ % 2 != parity) continue;
			rows.add("{\"handleid\":" + t.owner + ",\"url\":" + q(imageUrl(t)) + ",\"title\":" + q(t.title)
					+ ",\"web\":" + q(t.web) + ",\"lat\":" + t.lat + ",\"lng\":" + t.lng + "}");
		}
		return "{\"imagelist\":[" + String.join(",", rows) + "]}";
	}

	static String worldTags() {
		List<String> rows = new ArrayList<>();
		for (Tag t : tags.values())
			if (isPublic(t) && t.image != null)
				rows.add("{\"image\":" + q(imageUrl(t)) + ",\"map\":" + q(mapUrl(t)) + ",\"more\":" + q(t.web) + "}");
		return "{\"urllist\":[" + String.join(",", rows) + "]}";
	}

	static String arTags(int user) {
		List<String> rows = new ArrayList<>();
		for (Tag t : tags.values()) {
			if (!isPublic(t) && !related(user, t.owner)) continue;
			rows.add("{\"id\":" + t.id + ",\"handle\":" + q(nameOf(t.owner)) + ",\"title\":" + q(t.title)
					+ ",\"lat\":" + t.lat + ",\"lng\":" + t.lng + ",\"elevation\":" + t.high
					+ ",\"webpage\":" + q(t.web) + ",\"colour\":" + q(isPublic(t) ? "#00C853" : "#FF6D00")
					+ ",\"imageurl\":" + q(t.image == null ? "" : imageUrl(t)) + "}");
		}
		return "{\"status\":\"OK\",\"num_results\":" + rows.size() + ",\"results\":[" + String.join(",", rows) + "]}";
	}

	// user 0: public geotags; otherwise every geotag of the user's clique, clique-only ones included
	static String comments(String title, int user) {
		StringBuilder sb = new StringBuilder("<ul>");
		for (Tag t : tags.values())
			if (user == 0 ? isPublic(t) : related(user, t.owner))
				sb.append("<li><b>").append(h(t.title)).append("</b> by ").append(h(nameOf(t.owner)))
						.append("<br>").append(h(t.message)).append("</li>");
		return page(title, sb.append("</ul>").toString());
	}

	static String worldPage() {
		StringBuilder sb = new StringBuilder("<ul>");
		for (Tag t : tags.values()) {
			if (!isPublic(t)) continue;
			sb.append("<li>");
			if (t.image != null) sb.append("<img src=\"").append(h(imageUrl(t))).append("\" width=\"150\"><br>");
			sb.append("<b>").append(h(t.title)).append("</b> by ").append(h(nameOf(t.owner)))
					.append(" <a href=\"").append(h(mapUrl(t))).append("\">map</a>");
			if (!t.web.isEmpty()) sb.append(" <a href=\"").append(h(t.web)).append("\">more</a>");
			sb.append("</li>");
		}
		return page("WAR parties: public geotags", sb.append("</ul>").toString());
	}

	static final String TUTORIAL = page("W.A.R. tutorial",
			"<p>Widespread Augmented Reality puts geotags in the sky around you.</p>"
			+ "<ol><li>Start and sign in with a handle and password. A new handle is created the first time.</li>"
			+ "<li>Geotag: take or choose a photo, give it a title, a web page, a height and a message, and upload it. "
			+ "Public geotags are seen by everybody, clique geotags only by your clique.</li>"
			+ "<li>Clique: add, remove or ping other handles, and see who pinged you.</li>"
			+ "<li>Scope: point the camera around to see the geotags near you.</li>"
			+ "<li>Delete: remove your own geotags.</li></ol>");

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + h(title) + "</title></head><body><h2>"
				+ h(title) + "</h2>" + body + "</body></html>";
	}

	// store helpers

	static Handle byName(String name) {
		if (name == null) return null;
		for (Handle h : handles.values())
			if (h.name.equalsIgnoreCase(name.trim())) return h;
		return null;
	}

	static String nameOf(int id) {
		Handle h = handles.get(id);
		return h == null ? "user" + id : h.name;
	}

	static Set<Integer> clique(int id) {
		Handle h = handles.get(id);
		return h == null ? new LinkedHashSet<>() : h.clique;
	}

	static Set<Integer> pings(int id) {
		Handle h = handles.get(id);
		return h == null ? new LinkedHashSet<>() : h.pings;
	}

	static boolean isPublic(Tag t) {
		return !t.sky.equals("1");
	}

	static boolean related(int user, int owner) {
		return user != 0 && (owner == user || clique(user).contains(owner) || clique(owner).contains(user));
	}

	static String imageUrl(Tag t) {
		return base + "/images/" + t.id + ".jpg";
	}

	static String mapUrl(Tag t) {
		return "https://maps.google.com/maps?q=" + t.lat + "," + t.lng;
	}

	static synchronized byte[] stored(String url) {
		Matcher m = Pattern.compile("/images/(\\d+)\\.jpg").matcher(url);
		if (!m.find()) return null;
		Tag t = tags.get(num(m.group(1)));
		return t == null ? null : t.image;
	}

	static byte[] picture(String s) {
		if (s == null || s.isEmpty()) return null;
		if (s.startsWith("\u00ff\u00d8")) return s.getBytes(StandardCharsets.ISO_8859_1);
		try {
			return Base64.getMimeDecoder().decode(s.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	static byte[] scaled(byte[] src) throws IOException {
		BufferedImage img = src == null ? null : ImageIO.read(new ByteArrayInputStream(src));
		if (img == null) return null;
		int w = Math.min(300, img.getWidth()), h = Math.max(1, img.getHeight() * w / img.getWidth());
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", bos);
		return bos.toByteArray();
	}

	// request and response helpers

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) form(query, StandardCharsets.UTF_8, p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || body.length == 0) return p;
		Matcher cs = Pattern.compile("charset=\"?([\\w-]+)").matcher(type);
		Charset charset = cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8;
		if (type.startsWith("multipart/form-data")) multipart(body, type, p);
		else form(new String(body, StandardCharsets.ISO_8859_1), charset, p);
		return p;
	}

	static void form(String s, Charset charset, Map<String, String> p) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String key = i < 0 ? pair : pair.substring(0, i), value = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
		}
	}

	// text parts are read as UTF-8, file parts are kept byte for byte (ISO-8859-1)
	static void multipart(byte[] body, String type, Map<String, String> p) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!b.find()) return;
		String s = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : s.split(Pattern.quote("--" + b.group(1)))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) continue;
			String head = part.substring(0, end);
			Matcher m = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
			if (!m.find()) continue;
			String value = part.substring(end + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			p.put(m.group(1), head.contains("filename=") ? value
					: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// JSON string, non-ASCII as \\u escapes (the app reads answers as ISO-8859-1)
	static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	static String h(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
