/*
 * Stand-in for the company's web service, which can't be had here: a small working replacement
 * that answers the app's calls from its own configuration (webservice.properties):
 *   GET  <port>/apiMakroVendas/getVersaoAtual/        the current app version (JSON string)
 *   GET  <port><listPath><query>                      the codes of the product images it holds
 *   GET  <port><imagePath><name or SyncItem JSON>     one image, base64 (F034_<code>.jpg)
 *   POST <signaturePort>/mkrws/api/vendas/assinatura/envio/   stores the signatures it is sent
 * Run: java stubs/WebService.java stubs/webservice.properties
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebService {

	public static void main(String[] args) throws IOException {
		Properties config = new Properties();
		try (FileInputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/webservice.properties")) {
			config.load(in);
		}
		start(config);
		System.out.println("web service on port " + config.getProperty("port") + " and " + config.getProperty("signaturePort"));
	}

	public static List<HttpServer> start(final Properties config) throws IOException {
		final File images = new File(config.getProperty("images"));
		final File signatures = new File(config.getProperty("signatures"));
		List<HttpServer> servers = new ArrayList<>();

		HttpServer ws = HttpServer.create(new InetSocketAddress(Integer.parseInt(config.getProperty("port"))), 0);
		ws.createContext("/apiMakroVendas/getVersaoAtual/", ex -> reply(ex, "\"" + config.getProperty("version") + "\""));
		ws.createContext(config.getProperty("listPath"), ex -> {
			StringBuilder codes = new StringBuilder();
			for (String name : imageNames(images)) {
				if (codes.length() > 0) codes.append(",");
				codes.append(name.substring("F034_".length(), name.length() - ".jpg".length()));
			}
			reply(ex, "[" + image("", codes.toString(), codes.length(), imageNames(images).size()) + "]");
		});
		ws.createContext(config.getProperty("imagePath"), ex -> {
			String request = URLDecoder.decode(ex.getRequestURI().getRawPath()
					.substring(config.getProperty("imagePath").length()), "UTF-8");
			Matcher item = Pattern.compile("\"items\"\\s*:\\s*\\[\\s*\"([^\"]*)\"").matcher(request);
			String name = (item.find() ? item.group(1) : request).replaceAll("\\.jpg$", "") + ".jpg";
			File file = new File(images, new File(name).getName());
			if (!file.isFile()) {
				reply(ex, "[{\"flag\":\"N\",\"nomeImagem\":\"" + name + "\",\"msg\":\"not found\",\"urlImg\":\"0\"}]");
				return;
			}
			byte[] bytes = Files.readAllBytes(file.toPath());
			reply(ex, "[" + image(name, Base64.getEncoder().encodeToString(bytes), bytes.length, imageNames(images).size()) + "]");
		});
		servers.add(ws);

		HttpServer push = HttpServer.create(new InetSocketAddress(Integer.parseInt(config.getProperty("signaturePort"))), 0);
		push.createContext("/mkrws/api/vendas/assinatura/envio/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("\"origem\":\"([^\"]*)\",\"chave\":([^,]*),\"assinatura\":\"([^\"]*)\"").matcher(body);
			boolean stored = false;
			while (m.find()) {
				signatures.mkdirs();
				Files.write(new File(signatures, m.group(1) + "_" + m.group(2).trim() + ".png").toPath(),
						Base64.getMimeDecoder().decode(m.group(3).replace("\\n", "").replace("\\/", "/")));
				stored = true;
			}
			reply(ex, "{\"msg\":\"" + (stored ? "OK" : "ERRO") + "\"}");
		});
		servers.add(push);

		for (HttpServer server : servers) server.start();
		return servers;
	}

	private static List<String> imageNames(File images) {
		List<String> names = new ArrayList<>();
		String[] files = images.list();
		if (files != null) {
			for (String name : files) {
				if (name.startsWith("F034_") && name.endsWith(".jpg")) names.add(name);
			}
		}
		return names;
	}

	private static String image(String name, String bytes, long size, int total) {
		return "{\"flag\":\"S\",\"nomeImagem\":\"" + name + "\",\"imageBytes\":\"" + bytes + "\",\"msg\":\"OK\",\"urlImg\":\""
				+ total + "\",\"tamanho\":" + size + ",\"extencao\":\"jpg\",\"mimetype\":\"image/jpeg\"}";
	}

	private static void reply(HttpExchange ex, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
