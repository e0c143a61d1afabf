// Stands in for the app's backend "AppServer2" (a server that can't be had here): a small working
// replacement on the JDK's HTTP server, data in memory, loaded from a JSON seed. Reached through the
// JVM proxy setting, so requests come in absolute form and are routed by path, whatever the host.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** HTTP side: parses requests (query, form and multipart bodies), hands them to Api, writes answers. */
public class StubServer implements HttpHandler {
	private static final String ROOT = "/AppServer2/";
	private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");

	private final HttpServer http;
	private volatile Api api;

	public StubServer(int port, File seed) throws IOException {
		load(seed);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.start();
	}

	/** (Re)loads the seed: all data goes back to what the file says. */
	public synchronized void load(File seed) throws IOException {
		api = new Api(JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The in-memory data (see Api). */
	public JSONObject data() {
		return api.db;
	}

	public void stop() {
		http.stop(0);
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			int i = path.indexOf(ROOT);
			String route = i < 0 ? "" : path.substring(i + ROOT.length());
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			parseQuery(x.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(x);
			String type = x.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, files);
			} else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseQuery(new String(body, StandardCharsets.UTF_8), p);
			}
			synchronized (this) {
				Api a = api;
				if (route.startsWith("upload/")) {
					byte[] img = a.file(route.substring(7));
					send(x, img == null ? 404 : 200, route.endsWith(".png") ? "image/png" : "image/jpeg",
							img == null ? new byte[0] : img, null);
				} else if (route.startsWith("staticPage/")) {
					String page = a.db.getJSONObject("pages").getString(route.substring(11));
					send(x, page == null ? 404 : 200, "text/html;charset=UTF-8",
							page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8), null);
				} else if (route.equals("app/downloadLastApk.action")) {
					JSONObject v = a.lastVersion();
					String name = v.getString("apkName");
					send(x, 200, "application/vnd.android.package-archive", a.file("apk/" + name),
							"attachment;filename=" + name);
				} else {
					JSONObject answer = a.call(route, p, files);
					send(x, answer == null ? 404 : 200, "application/json;charset=UTF-8",
							JSON.toJSONBytes(answer == null ? Api.fail("no such action: " + route) : answer,
									SerializerFeature.DisableCircularReferenceDetect), null);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, "application/json;charset=UTF-8", JSON.toJSONBytes(Api.fail(String.valueOf(e))), null);
		}
	}

	private static void send(HttpExchange x, int code, String type, byte[] b, String disposition) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		if (disposition != null) x.getResponseHeaders().set("Content-Disposition", disposition);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(b);
		}
	}

	private static byte[] readAll(HttpExchange x) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = x.getRequestBody().read(buf)) > 0) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void parseQuery(String q, Map<String, String> p) throws IOException {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int e = kv.indexOf('=');
			String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8");
			p.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
		}
	}

	/** multipart/form-data: text parts go to p, parts with a filename to files. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(body, dash, 0);
		while (i >= 0) {
			int s = i + dash.length;
			if (s + 1 < body.length && body[s] == '-' && body[s + 1] == '-') break;
			int he = indexOf(body, crlf2, s);
			int next = he < 0 ? -1 : indexOf(body, dash, he + 4);
			if (next < 0) break;
			String head = new String(body, s, he - s, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, he + 4, Math.max(he + 4, next - 2));
			Matcher m = NAME.matcher(head);
			if (m.find()) {
				if (head.toLowerCase().contains("filename=")) files.put(m.group(1), content);
				else p.put(m.group(1), new String(content, StandardCharsets.UTF_8));
			}
			i = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A plain one-colour PNG (RGB, 8 bit). */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + 3 * w];
				for (int x = 0; x < w; x++) {
					row[1 + 3 * x] = (byte) (rgb >> 16);
					row[2 + 3 * x] = (byte) (rgb >> 8);
					row[3 + 3 * x] = (byte) rgb;
				}
				for (int y = 0; y < h; y++) z.write(row);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/** args: port, seed file */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
		StubServer s = new StubServer(port, seed);
		System.out.println("AppServer2 stand-in on 127.0.0.1:" + s.port() + " (seed " + seed + ")");
	}
}
