/*
 * Stand-in for the app's own web server, which can't be had here. It answers the four PHP
 * endpoints the app calls under /android/legal_bank/ and serves the files they link to, all
 * computed from a data folder given at its start:
 *   settings.properties  version and show_advertise, answered by get_modifiers.php
 *   LegalBank<version with - for .>.apk  the new version that version_link points at
 *   images/              advert images, listed by get_advertises.php
 *   phone_serials.txt    each serial posted to set_phone_serial.php, one a line
 *   outbox/              each message posted to send_email.php, one file each
 * It listens on this machine only; the app reaches it through the JVM's HTTP proxy setting
 * (useAsProxy), so the host names in the app stay as they are.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class AppServer {

	public static final String BASE = "/android/legal_bank/";

	private final File data;
	private final HttpServer server;

	public AppServer(File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(BASE, this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Points this JVM's HTTP proxy at the server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(BASE.length());
		String files = "http://" + exchange.getRequestHeaders().getFirst("Host") + BASE;
		Map<String, String> form = readForm(exchange.getRequestBody());
		synchronized (this) {
			switch (name) {
				case "get_modifiers.php":
					answer(exchange, modifiers(files));
					break;
				case "set_phone_serial.php":
					answer(exchange, storeSerial(form.get("phone_serial")));
					break;
				case "send_email.php":
					answer(exchange, sendEmail(form));
					break;
				case "get_advertises.php":
					answer(exchange, advertises(files));
					break;
				default:
					serveFile(exchange, new File(data, name));
			}
		}
	}

	private String modifiers(String files) throws IOException {
		Properties settings = new Properties();
		try (InputStream input = new FileInputStream(new File(data, "settings.properties"))) {
			settings.load(input);
		}
		String version = settings.getProperty("version");
		String link = files + "LegalBank" + version.replace('.', '-') + ".apk";
		return "[{\"version\":\"" + version + "\",\"version_link\":\"" + link
				+ "\",\"show_advertise\":" + settings.getProperty("show_advertise") + "}]";
	}

	private String storeSerial(String serial) throws IOException {
		if (serial == null)
			return "0";
		append(new File(data, "phone_serials.txt"), serial + "\n");
		return "1";
	}

	private String sendEmail(Map<String, String> form) throws IOException {
		String email = form.get("email");
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return "0";
		File outbox = new File(data, "outbox");
		outbox.mkdirs();
		File message = new File(outbox, (outbox.list().length + 1) + ".txt");
		append(message, "name: " + form.get("name") + "\nemail: " + email + "\nsubject: "
				+ form.get("subject") + "\ncontent: " + form.get("content") + "\n");
		return "1";
	}

	private String advertises(String files) {
		String[] images = new File(data, "images").list();
		if (images == null || images.length == 0)
			return "[{\"image_link\":\"0\"}]";
		Arrays.sort(images);
		StringBuilder json = new StringBuilder("[");
		for (String image : images)
			json.append(json.length() > 1 ? "," : "").append("{\"image_link\":\"").append(files)
					.append("images/").append(image).append("\"}");
		return json.append("]").toString();
	}

	private static void serveFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream output = exchange.getResponseBody()) {
			Files.copy(file.toPath(), output);
		}
	}

	private static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream output = exchange.getResponseBody()) {
			output.write(body);
		}
	}

	private static Map<String, String> readForm(InputStream input) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(input.readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
						URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		return form;
	}

	private static void append(File file, String text) throws IOException {
		try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8, true)) {
			writer.write(text);
		}
	}
}
