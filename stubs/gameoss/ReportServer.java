/*
 * Stand-in for the game's stats server (not to be had here): serves /gameoss/user_recharge.jsp on
 * 127.0.0.1:8091, prints each recharge report with its parameters and answers {"code":0} when the
 * report carries userId, rechargeAmount, result and chargeindex, {"code":1} otherwise.
 * Start: java stubs/gameoss/ReportServer.java
 */
package gameoss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8091), 0);
		server.createContext("/gameoss/user_recharge.jsp", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = new LinkedHashMap<String, String>();
				String query = exchange.getRequestURI().getRawQuery();
				for (String pair : query == null ? new String[0] : query.split("&")) {
					int eq = pair.indexOf('=');
					String name = eq < 0 ? pair : pair.substring(0, eq);
					String value = eq < 0 ? "" : pair.substring(eq + 1);
					params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
				}
				System.out.println("recharge report: " + params);
				boolean complete = params.containsKey("userId") && params.containsKey("rechargeAmount")
						&& params.containsKey("result") && params.containsKey("chargeindex");
				byte[] answer = ("{\"code\":" + (complete ? 0 : 1) + "}").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		System.out.println("report server on http://127.0.0.1:8091/gameoss/user_recharge.jsp");
	}
}
