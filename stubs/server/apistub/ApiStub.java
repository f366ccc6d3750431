package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's server (network/HttpWork posts every action to it): a small HTTP server on
 * 127.0.0.1 that answers each action of network/HttpWork from data.json beside this file and from what
 * the app sent before, and serves the placeholder images, pages and package files its answers link to.
 * Tests call {@link #start()} before the app's network.HttpWork is first used; a manual run uses main.
 */
public final class ApiStub {

	/** The setting that network.HttpWork.httpUrl reads. */
	public static final String URL_PROPERTY = "marry.api.url";
	/** The port of this JVM's stand-in, for copies of this class in other class loaders. */
	private static final String PORT_PROPERTY = "apistub.port";

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static String baseUrl;
	private static ApiActions actions;
	private static byte[] placeholder;
	private static volatile boolean answering = true;

	private ApiStub() {
	}

	/**
	 * Starts the stand-in once per JVM, on 127.0.0.1 and a free port, points the app at it (system
	 * property marry.api.url) and returns its base URL, http://127.0.0.1:PORT.
	 */
	public static synchronized String start() {
		if (baseUrl == null) {
			// Under Robolectric this class is loaded again by each sandbox: the server lives in the copy
			// that the system class loader holds (plain time, one state), else in the first that starts.
			Object url = null;
			ClassLoader system = ClassLoader.getSystemClassLoader();
			if (ApiStub.class.getClassLoader() != system) {
				try {
					url = Class.forName(ApiStub.class.getName(), true, system).getMethod("start").invoke(null);
				} catch (Exception e) {
					url = null;
				}
			}
			String port = System.getProperty(PORT_PROPERTY);
			if (url != null) {
				baseUrl = (String) url;
			} else if (port != null && answers("http://127.0.0.1:" + port)) {
				baseUrl = "http://127.0.0.1:" + port;
			} else {
				baseUrl = open();
			}
		}
		System.setProperty(URL_PROPERTY, baseUrl);
		return baseUrl;
	}

	/**
	 * Makes the stand-in stop answering the app's actions (false: each gets HTTP 503, which the app reads
	 * as no answer) or answer again (true); reset() answers again too.
	 */
	public static void setAnswering(boolean answer) {
		request("POST", start() + "/stub/" + (answer ? "up" : "down"), null);
	}

	/** Forgets what the app has sent (codes, registrations, favourites, push bindings); the data stays. */
	public static void reset() {
		request("POST", start() + "/stub/reset", null);
	}

	/** The last verification code sent to that phone (verify_phone), as its owner reads it in the SMS. */
	public static String sentCode(String phone) {
		return request("GET", start() + "/stub/code?phone=" + encode(phone), null);
	}

	/**
	 * Sends one action to the stand-in as the app does (a form POST, actionType = MD5 of the name) and
	 * returns its answer, for a test to set up what it needs, e.g. a registration.
	 */
	public static String post(String action, String jsonString) {
		return request("POST", start(), "actionType=" + encode(ApiActions.md5(action)) + "&jsonString="
				+ encode(jsonString) + "&IMEI=000000000000000&phone=android&pkg_name=xlk.marry.business");
	}

	/** Runs the stand-in until the process is stopped, printing each action it answers. */
	public static void main(String[] args) throws InterruptedException {
		System.setProperty("apistub.log", "true");
		System.out.println("API stand-in at " + start() + " (system property " + URL_PROPERTY + ")");
		Object forever = new Object();
		synchronized (forever) {
			while (true) {
				forever.wait();
			}
		}
	}

	private static String open() {
		try {
			String dataJson = readAll(ApiStub.class.getResourceAsStream("data.json"));
			final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			actions = new ApiActions(url, dataJson);
			placeholder = png(96, 72, 0xE8C4CF);
			server.createContext("/", new Handler());
			final ThreadFactory daemons = new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "apistub");
					thread.setDaemon(true);
					return thread;
				}
			};
			server.setExecutor(Executors.newCachedThreadPool(daemons));
			// The server's own thread takes its daemon flag from the thread that starts it: a daemon, so
			// that the stand-in never keeps a run or a test JVM alive.
			Thread starter = daemons.newThread(new Runnable() {
				public void run() {
					server.start();
				}
			});
			starter.start();
			starter.join();
			System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
			return url;
		} catch (Exception e) {
			throw new IllegalStateException("API stand-in cannot start", e);
		}
	}

	private static boolean answers(String url) {
		return request("GET", url + "/stub/ping", null) != null;
	}

	/** The answer's body, or null when the stand-in does not answer. */
	private static String request(String method, String url, String form) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(2000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod(method);
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() != 200) {
				return null;
			}
			return readAll(connection.getInputStream());
		} catch (IOException e) {
			return null;
		}
	}

	private static class Handler implements HttpHandler {

		public void handle(HttpExchange exchange) throws IOException {
			try {
				String path = exchange.getRequestURI().getPath();
				String method = exchange.getRequestMethod();
				if (path.equals("/") && method.equals("POST") && !answering) {
					send(exchange, 503, "text/plain; charset=UTF-8", "down".getBytes("UTF-8"));
				} else if (path.equals("/") && method.equals("POST")) {
					api(exchange);
				} else if ((path.equals("/stub/down") || path.equals("/stub/up")) && method.equals("POST")) {
					answering = path.equals("/stub/up");
					send(exchange, 200, "text/plain; charset=UTF-8", "ok".getBytes("UTF-8"));
				} else if (path.equals("/stub/reset") && method.equals("POST")) {
					answering = true;
					actions.reset();
					send(exchange, 200, "text/plain; charset=UTF-8", "reset".getBytes("UTF-8"));
				} else if (path.equals("/stub/code")) {
					String code = actions.sentCode(form(exchange.getRequestURI().getRawQuery()).get("phone"));
					send(exchange, code == null ? 404 : 200, "text/plain; charset=UTF-8", String.valueOf(code).getBytes("UTF-8"));
				} else if (path.equals("/stub/ping")) {
					send(exchange, 200, "text/plain; charset=UTF-8", "ok".getBytes("UTF-8"));
				} else if (path.startsWith("/img/") && path.endsWith(".png")) {
					send(exchange, 200, "image/png", placeholder);
				} else if (path.startsWith("/download/") && path.endsWith(".apk")
						&& actions.packageNote(path.substring(10, path.length() - 4)) != null) {
					send(exchange, 200, "application/vnd.android.package-archive",
							zip(actions.packageNote(path.substring(10, path.length() - 4))));
				} else if (path.startsWith("/page/")
						&& actions.page(path, form(exchange.getRequestURI().getRawQuery())) != null) {
					send(exchange, 200, "text/html; charset=UTF-8",
							actions.page(path, form(exchange.getRequestURI().getRawQuery())).getBytes("UTF-8"));
				} else if (path.equals("/")) {
					send(exchange, 200, "text/plain; charset=UTF-8",
							"Stand-in for the app's server: POST actionType and jsonString.".getBytes("UTF-8"));
				} else {
					send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes("UTF-8"));
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
			} finally {
				exchange.close();
			}
		}

		/** One action: a form POST of actionType, jsonString and the common fields; a JSON answer. */
		private void api(HttpExchange exchange) throws IOException {
			String body = readAll(exchange.getRequestBody());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			JsonObject answer;
			Map<String, String> fields = null;
			if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
				fields = form(body);
			}
			if (fields == null) {
				answer = new JsonObject();
				answer.addProperty("type", "0");
			} else {
				answer = actions.answer(fields.get("actionType"), fields.get("jsonString"), fields.get("IMEI"));
			}
			String json = GSON.toJson(answer);
			if ("true".equals(System.getProperty("apistub.log"))) {
				System.out.println("apistub " + (fields == null ? "?" : fields.get("jsonString")) + " -> "
						+ (json.length() > 300 ? json.substring(0, 300) + "..." : json));
			}
			send(exchange, 200, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
		}
	}

	/** The fields of a form or query string; null when it cannot be read. */
	private static Map<String, String> form(String text) {
		Map<String, String> fields = new HashMap<String, String>();
		if (text == null || text.length() == 0) {
			return fields;
		}
		try {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		} catch (Exception e) {
			return null;
		}
		return fields;
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A PNG of one solid colour (0xRRGGBB), the placeholder behind every image URL. */
	private static byte[] png(int width, int height, int rgb) throws IOException {
		byte[] rows = new byte[(width * 3 + 1) * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int at = y * (width * 3 + 1) + 1 + x * 3;
				rows[at] = (byte) (rgb >> 16);
				rows[at + 1] = (byte) (rgb >> 8);
				rows[at + 2] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(rows);
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			packed.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", packed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(content.length);
		byte[] name = type.getBytes("US-ASCII");
		d.write(name);
		d.write(content);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(content);
		d.writeInt((int) crc.getValue());
	}

	/** A small package file: a zip holding one note of what it stands in for. */
	private static byte[] zip(String note) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("stand-in.txt"));
		zip.write(note.getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
