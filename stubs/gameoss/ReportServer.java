/*
 * Stand-in for the game's stats server (not to be had here): serves /gameoss/user_recharge.jsp on
 * 127.0.0.1:8091, prints each recharge report and answers {"code":0} when the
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
import java.util.Objects;

public class ReportServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8091), 0);
		server.createContext("/gameoss/user_recharge.jsp", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = Objects.toString(exchange.getRequestURI().getRawQuery(), "");
				System.out.println("recharge report: " + URLDecoder.decode(query, StandardCharsets.UTF_8));
				boolean complete = true;
				for (String name : new String[] { "userId", "rechargeAmount", "result", "chargeindex" }) {
					complete &= ("&" + query).contains("&" + name + "=");
				}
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
