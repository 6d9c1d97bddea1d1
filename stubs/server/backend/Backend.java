/*
 * Stand-in for the app's back-end server (the Vpm service), for runs and tests on this machine.
 * It listens on 127.0.0.1, speaks the app's envelope (form field requestParam holding the
 * encrypted request XML, its PACKAGEMAC, an encrypted XML answer), routes on the transaction code
 * in the URL and keeps its state in memory. Each part of the app's business has its own class
 * here; GET pages come from stubs/server/pages. Start it alone with: java backend.Backend [port].
 */
package backend;

import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

public final class Backend {
	static final String DYNAMIC = "dynamicode";
	static final String SHARED = "SHARED_KEY_PLACEHOLDER";
	static final String REPLACE = "REPLACE_WITH_KEY_SEED";

	/** One transaction: the request's fields in, the answer out. */
	public interface Route {
		Reply handle(Map<String, String> request);
	}

	/** An answer: flat fields, then list records (each sent as a TRANDETAIL element). */
	public static final class Reply {
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		final List<Map<String, String>> records = new ArrayList<Map<String, String>>();

		public static Reply ok() {
			return new Reply().put("RSPCOD", "00").put("RSPMSG", "成功");
		}

		public static Reply fail(String code, String message) {
			return new Reply().put("RSPCOD", code).put("RSPMSG", message);
		}

		public Reply put(String name, String value) {
			fields.put(name, value);
			return this;
		}

		public Reply record(Map<String, String> record) {
			records.add(record);
			return this;
		}
	}

	/** A plain form call (.tran, not encrypted): the form's fields in, the answer's text out. */
	public interface PlainRoute {
		String handle(Map<String, String> form);
	}

	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, PlainRoute> plainRoutes = new HashMap<String, PlainRoute>();
	private final Map<String, String[]> seeds = new HashMap<String, String[]>();
	private final Map<String, String[]> seedChoices = new HashMap<String, String[]>();
	private final HttpServer server;

	public final Versions versions = new Versions(this);
	public final Users users = new Users();
	public final Accounts accounts = new Accounts(this, users);
	public final Ledger ledger = new Ledger(this, users);
	public final Merchants merchants = new Merchants(this, users, ledger);
	public final Feedback feedback = new Feedback(this);
	public final Terminals terminals = new Terminals(this, users);
	public final Payments payments = new Payments(this, users, ledger, terminals);
	public final RealName realName = new RealName(this, users, terminals, payments);

	private Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/Vpm/", this::exchange);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static Backend start(int port) throws IOException {
		return new Backend(port);
	}

	public static void main(String[] args) throws IOException {
		Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
		System.out.println("back-end stand-in at " + backend.url());
	}

	/** The address to give the app's server.url setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/Vpm/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Registers a transaction code with the key seeds its request and its answer use. */
	void route(String code, String requestSeed, String answerSeed, Route route) {
		routes.put(code, route);
		seeds.put(code, new String[] {requestSeed, answerSeed});
	}

	void plain(String code, PlainRoute route) {
		plainRoutes.put(code, route);
	}

	void route(String code, Route route) {
		route(code, DYNAMIC, DYNAMIC, route);
	}

	/** Registers a code that callers send under any of these seeds; the answer uses the one that opened it. */
	void routeAnySeed(String code, Route route, String... choices) {
		route(code, choices[0], choices[0], route);
		seedChoices.put(code, choices);
	}

	private void exchange(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/Vpm/".length());
		String code = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
		byte[] body;
		int status = 200;
		if (name.endsWith(".tran") && plainRoutes.containsKey(code)) {
			Map<String, String> form = form(exchange);
			body = plainRoutes.get(code).handle(form).getBytes(StandardCharsets.UTF_8);
			System.out.println("[backend] " + code + " " + form.keySet() + " -> " + new String(body, StandardCharsets.UTF_8));
		} else if (name.endsWith(".tran")) {
			Path page = Path.of("stubs", "server", "pages", code + ".html");
			if (Files.exists(page)) {
				body = Files.readAllBytes(page);
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			} else {
				status = 404;
				body = new byte[0];
			}
		} else if (routes.containsKey(code)) {
			body = answer(code, form(exchange).getOrDefault("requestParam", "")).getBytes(StandardCharsets.US_ASCII);
		} else {
			status = 404;
			body = new byte[0];
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The request body's form fields, URL-decoded. */
	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			form.put(URLDecoder.decode(pair.substring(0, Math.max(eq, 0)), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	private String answer(String code, String cipher) {
		String[] seed = seeds.get(code);
		for (String choice : seedChoices.getOrDefault(code, new String[0])) {
			if (CipherUtil.decrypt(cipher, DigestUtil.digest(choice)).startsWith("<?xml")) {
				seed = new String[] {choice, choice};
			}
		}
		String xml = CipherUtil.decrypt(cipher, DigestUtil.digest(seed[0]));
		Reply reply;
		Map<String, String> request = parse(xml);
		if (request == null) {
			reply = Reply.fail("000001", "请求报文解析错误");
		} else if (!macMatches(xml)) {
			reply = Reply.fail("100001", "请求报文MAC校验错误");
		} else {
			reply = routes.get(code).handle(request);
		}
		System.out.println("[backend] " + code + " " + request + " -> " + reply.fields
				+ (reply.records.isEmpty() ? "" : " " + reply.records.size() + " records"));
		return CipherUtil.encrypt(toXml(reply), DigestUtil.digest(seed[1]));
	}

	/** The MAC covers the request as sent, less its PACKAGEMAC element. */
	private static boolean macMatches(String xml) {
		int start = xml.indexOf("<PACKAGEMAC>");
		int end = xml.indexOf("</PACKAGEMAC>");
		if (start < 0 || end < start) {
			return false;
		}
		String mac = xml.substring(start + "<PACKAGEMAC>".length(), end);
		return mac.equals(DigestUtil.digest(xml.substring(0, start) + xml.substring(end + "</PACKAGEMAC>".length())));
	}

	private static Map<String, String> parse(String xml) {
		try {
			Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			Map<String, String> fields = new LinkedHashMap<String, String>();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					fields.put(n.getNodeName().trim(), n.getTextContent());
				}
			}
			return fields;
		} catch (Exception e) {
			return null;
		}
	}

	private static String toXml(Reply reply) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><EPOSPROTOCOL>");
		append(xml, reply.fields);
		int no = 1;
		for (Map<String, String> record : reply.records) {
			xml.append("<TRANDETAIL NO=\"").append(no++).append("\">");
			append(xml, record);
			xml.append("</TRANDETAIL>");
		}
		return xml.append("</EPOSPROTOCOL>").toString();
	}

	private static void append(StringBuilder xml, Map<String, String> fields) {
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (field.getValue() != null && field.getValue().length() > 0) {
				xml.append('<').append(field.getKey()).append('>').append(field.getValue()
						.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
						.append("</").append(field.getKey()).append('>');
			}
		}
	}
}
