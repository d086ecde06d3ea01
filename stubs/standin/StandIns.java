/*
 * Stand-ins for the servers the app talks to, started in-process by the tests and the start
 * (stubs/hosts points the app's host names at loopback addresses, where these answer):
 * - config server: GET /getConfig on port 8080 serves the file named in configFile;
 * - report receiver: POST /uploadReport on port 8080 keeps each report body in reports;
 * - IP lookup page on port 80: the caller's address and, from stubs/iptable.txt, its country,
 *   province, city, carrier and LDNS, under the labels the app reads; asked as ip.qq.com, the IP,
 *   country and carrier in the shape of the app's fallback reader; a test may set ipPageText to
 *   serve that text instead, under both names;
 * - game servers: each port that stubs/config.json names accepts TCP connections.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandIns {
	public static final String CONFIG = "stubs/config.json";
	/** The file that GET /getConfig serves. */
	public static volatile String configFile = CONFIG;
	/** Each report body received, in arrival order. */
	public static final List<String> reports = new CopyOnWriteArrayList<String>();
	/** When set, the IP lookup page's whole text, whatever the caller or host name. */
	public static volatile String ipPageText = null;
	private static boolean started = false;

	private StandIns() {
	}

	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(8080), 0);
		server.createContext("/getConfig", exchange -> reply(exchange,
				"application/json; charset=utf-8", Files.readAllBytes(Paths.get(configFile))));
		server.createContext("/uploadReport", exchange -> {
			reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			reply(exchange, "text/plain", new byte[0]);
		});
		server.start();

		HttpServer ipPage = HttpServer.create(new InetSocketAddress(80), 0);
		ipPage.createContext("/", exchange -> reply(exchange, "text/html; charset=utf-8",
				ipPageText != null ? ipPageText.getBytes(StandardCharsets.UTF_8)
						: ipPage(exchange.getRemoteAddress().getAddress().getHostAddress(),
								exchange.getRequestHeaders().getFirst("Host"))));
		ipPage.start();

		Matcher port = Pattern.compile("\"Port\"\\s*:\\s*\"(\\d+)\"").matcher(
				new String(Files.readAllBytes(Paths.get(CONFIG)), StandardCharsets.UTF_8));
		TreeSet<Integer> ports = new TreeSet<Integer>();
		while (port.find()) {
			ports.add(Integer.valueOf(port.group(1)));
		}
		for (int p : ports) {
			ServerSocket game = new ServerSocket(p);
			Thread accept = new Thread(() -> {
				while (true) {
					try {
						game.accept().close();
					} catch (IOException e) {
						return;
					}
				}
			});
			accept.setDaemon(true);
			accept.start();
		}
		started = true;
	}

	private static byte[] ipPage(String caller, String host) throws IOException {
		String[] row = { caller, "未知", "未知", "未知", "未知", "未知" };
		for (String line : Files.readAllLines(Paths.get("stubs/iptable.txt"), StandardCharsets.UTF_8)) {
			if (line.startsWith(caller + "\t")) {
				row = line.split("\t");
			}
		}
		if (host != null && host.startsWith("ip.qq.com")) {
			// The fallback reads characters 55 to 110 of the text, from "IP为：" to " 如果", and splits
			// the place at a no-break space, which Jsoup's text() keeps only inside <pre>.
			return ("<html><body><pre>IP地址查询：本机IP查询替身页面，按调用方的地址在stubs/iptable.txt中查出国家与运营商。"
					+ "您的IP为：" + row[0] + " 该IP所在地为：" + row[1] + "\u00a0" + row[4]
					+ " 如果地址不对，请检查手机的网络设置，或者换一个网络之后再来本页面重新查询一次。</pre></body></html>").getBytes(StandardCharsets.UTF_8);
		}
		return ("<html><body><p>你的IP：" + row[0] + " 国家：" + row[1] + " 省：" + row[2]
				+ " 城市：" + row[3] + " 运营商：" + row[4] + " source：stand-in LDNS：" + row[5]
				+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
