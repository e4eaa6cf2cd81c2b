/*
 * Stand-in for the road-info server (Const.SERVER_HOME) and the map server (the sisserver of
 * Const.ROADSTATUS_IMAGE_URL), which can't be had here. It answers the app's requests on 127.0.0.1
 * with XML computed from the data files below; the map renderer is not rebuilt: /sisserver answers a
 * plain PNG of the asked size.
 *
 *   java stubs/roadserver/RoadServer.java DATA_DIR PORT
 *
 * DATA_DIR holds tab-separated rows (lines starting with # are comments, a missing file has no rows):
 *   roads.tsv   main roads:  roadid  name  picture
 *   nodes.tsv   the nodes of each road in road order, with the state of the section at each:
 *               nodeid  roadid  name  picture  pile  entryStatus  exitStatus  status_start  status_end
 *               hasCon_start  hasCon_end  hasAcc_start  hasAcc_end
 *               (entry/exit: 018001 open, 018002 queueing, 018003 closed; status: ends in 1 free, 2 slow,
 *               3 jammed; hasCon/hasAcc: YES or NO for road works and accidents)
 *   gates.tsv   toll gates:  sid  name  locationx  locationy  entryStatus  exitStatus
 *   events.tsv  road works (007001) and accidents (007002):
 *               sid  eventType  locationx  locationy  subject  deal  startstake  endstake  starttime  endtime
 *   images/NAME.png   the pictures (00000000000 is the province map); a picture's update time is its
 *               file's last-modified time.
 * Locations are pixel offsets from the centre of the 1300x1250 traffic map.
 */
package roadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class RoadServer {

	private static final String OPEN = "018001";

	private final Path dir;

	RoadServer(Path dir) {
		this.dir = dir;
	}

	public static void main(String[] args) throws IOException {
		start(Paths.get(args[0]), Integer.parseInt(args[1]));
		System.out.println("RoadServer on http://127.0.0.1:" + args[1] + " serving " + args[0]);
	}

	public static HttpServer start(Path dataDir, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		RoadServer rs = new RoadServer(dataDir);
		server.createContext("/", rs::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "text/xml; charset=UTF-8";
		switch (path) {
		case "/iphone/getRoadInfo": body = xml(roads(rows("roads.tsv"), null)); break;
		case "/iphone/getNodeRoadInfo": body = xml(roads(nodesOf(q.get("pid")), q.get("pid"))); break;
		case "/iphone/GetRoadIdByName": body = xml(byName("start", q.get("start")) + byName("end", q.get("end"))); break;
		case "/iphoneTrafficStatus_new.do": body = xml(sections(q)); break;
		case "/iphoneGetTollGateInfo.do": body = xml(tollGates(q.get("method"))); break;
		case "/iphone/getImage": body = image(q.get("imageId")); type = "image/png"; break;
		case "/iphone/getImageUpdateTime": body = updateTime(q.get("imageId")); type = "text/plain"; break;
		case "/iphone/getImageNameByRoadId": body = pictureOf(q.get("roadId")); type = "text/plain"; break;
		case "/sisserver": body = map(q); type = "image/png"; break;
		default: body = null;
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
		ex.close();
	}

	private String roads(List<String[]> rows, String pid) throws IOException {
		StringBuilder sb = new StringBuilder("<array>");
		for (String[] r : rows) {
			String picture = pid == null ? r[2] : r[3];
			sb.append("<dict>").append(entry("roadid", r[0])).append(entry("roadname", pid == null ? r[1] : r[2]));
			if (!picture.isEmpty()) {
				sb.append(entry("picture", picture)).append(entry("updatetime", time(picture)));
			}
			if (pid != null) {
				sb.append(entry("pid", pid));
			}
			sb.append("</dict>");
		}
		return sb.append("</array>").toString();
	}

	// the nodes whose names contain the given text, as node id -> name
	private String byName(String key, String text) throws IOException {
		StringBuilder sb = new StringBuilder("<key>" + key + "</key><dict>");
		for (String[] n : rows("nodes.tsv")) {
			if (text != null && !text.isEmpty() && n[2].contains(text)) {
				sb.append(entry(n[0], n[2]));
			}
		}
		return sb.append("</dict>").toString();
	}

	private String sections(Map<String, String> q) throws IOException {
		List<String[]> list = new ArrayList<>();
		if ("statusByRoad".equals(q.get("method"))) {
			list = nodesOf(q.get("roadId"));
		} else if ("statusByStartAndEnd".equals(q.get("method"))) {
			String[] start = node(q.get("start"));
			String[] end = node(q.get("end"));
			if (start != null && end != null && start[1].equals(end[1])) {
				List<String[]> road = nodesOf(start[1]);
				int a = indexOf(road, start[0]);
				int b = indexOf(road, end[0]);
				list = new ArrayList<>(road.subList(Math.min(a, b), Math.max(a, b) + 1));
				if (a > b) {
					Collections.reverse(list);
				}
			}
		}
		StringBuilder sb = new StringBuilder("<array>");
		for (String[] n : list) {
			sb.append("<dict>").append(entry("roadname", n[2])).append(entry("stake", n[2])).append(entry("pile", n[4]))
					.append(entry("entryStatus", n[5])).append(entry("exitStatus", n[6]))
					.append(entry("sectionStartId", n[0] + "S")).append(entry("status_start", n[7]))
					.append(entry("sectionEndId", n[0] + "E")).append(entry("status_end", n[8]))
					.append(entry("hasCon_start", n[9])).append(entry("hasCon_end", n[10]))
					.append(entry("hasAcc_start", n[11])).append(entry("hasAcc_end", n[12])).append("</dict>");
		}
		return sb.append("</array>").toString();
	}

	private String tollGates(String method) throws IOException {
		StringBuilder sb = new StringBuilder();
		if ("getEvent".equals(method)) {
			String[] keys = { "eventType", "locationx", "locationy", "subject", "deal", "startstake", "endstake", "starttime", "endtime" };
			sb.append("<dict>");
			for (String[] e : rows("events.tsv")) {
				sb.append("<key>").append(esc(e[0])).append("</key><dict>");
				for (int i = 0; i < keys.length; i++) {
					sb.append(entry(keys[i], e[i + 1]));
				}
				sb.append("</dict>");
			}
			return sb.append("</dict>").toString();
		}
		sb.append("<array>");
		for (String[] g : rows("gates.tsv")) {
			if ("getTollGateInfo".equals(method)) {
				sb.append("<dict>").append(entry("sid", g[0])).append(entry("name", g[1]))
						.append(entry("locationx", g[2])).append(entry("locationy", g[3])).append("</dict>");
			} else if (!OPEN.equals(g[4]) || !OPEN.equals(g[5])) {
				String sid = "getTollGateForAndroidWidget".equals(method) ? g[1] : g[0];
				sb.append("<dict>").append(entry("sid", sid)).append(entry("eventType", g[4] + g[5])).append("</dict>");
			}
		}
		return sb.append("</array>").toString();
	}

	private byte[] image(String name) throws IOException {
		Path p = picture(name);
		return p == null ? null : Files.readAllBytes(p);
	}

	private byte[] updateTime(String name) throws IOException {
		Path p = picture(name);
		return p == null ? null : time(name).getBytes(StandardCharsets.UTF_8);
	}

	private byte[] pictureOf(String roadId) throws IOException {
		String picture = "";
		for (String[] r : rows("roads.tsv")) {
			if (r[0].equals(roadId)) {
				picture = r[2];
			}
		}
		String[] n = node(roadId);
		if (n != null) {
			picture = n[3];
		}
		return (picture.isEmpty() ? "CAN_NOT_FIND" : picture).getBytes(StandardCharsets.UTF_8);
	}

	private byte[] map(Map<String, String> q) throws IOException {
		int w = Integer.parseInt(q.getOrDefault("width", "1300"));
		int h = Integer.parseInt(q.getOrDefault("height", "1250"));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xF2EFE9));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private Path picture(String name) {
		if (name == null || !name.matches("[\\w-]+")) {
			return null;
		}
		Path p = dir.resolve("images").resolve(name + ".png");
		return Files.isRegularFile(p) ? p : null;
	}

	private String time(String name) throws IOException {
		Path p = picture(name);
		return p == null ? "" : String.valueOf(Files.getLastModifiedTime(p).toMillis());
	}

	private List<String[]> nodesOf(String roadId) throws IOException {
		List<String[]> list = new ArrayList<>();
		for (String[] n : rows("nodes.tsv")) {
			if (n[1].equals(roadId)) {
				list.add(n);
			}
		}
		return list;
	}

	private String[] node(String id) throws IOException {
		for (String[] n : rows("nodes.tsv")) {
			if (n[0].equals(id)) {
				return n;
			}
		}
		return null;
	}

	private static int indexOf(List<String[]> rows, String id) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i)[0].equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		Path p = dir.resolve(file);
		if (!Files.exists(p)) {
			return rows;
		}
		for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(Arrays.copyOf(line.split("\t", -1), 13));
			}
		}
		for (String[] r : rows) {
			for (int i = 0; i < r.length; i++) {
				r[i] = r[i] == null ? "" : r[i].trim();
			}
		}
		return rows;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static String entry(String key, String value) {
		return "<key>" + esc(key) + "</key><string>" + esc(value) + "</string>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] xml(String content) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\">" + content + "</plist>")
				.getBytes(StandardCharsets.UTF_8);
	}
}
