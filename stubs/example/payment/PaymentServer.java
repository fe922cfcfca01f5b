package example.payment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the payment server behind http://payment.example/: on 127.0.0.1 it hands out a new order id
 * at /single_telecom/order and takes error-log uploads at /error_log. Point the SDK's JVM at it with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. Start by hand: java -cp target/classes example.payment.PaymentServer PORT
 */
public class PaymentServer {

	public final List<String> orderIds = new CopyOnWriteArrayList<String>();
	public final List<String> errorLogs = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public PaymentServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/single_telecom/order", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String orderId = "CT" + System.currentTimeMillis() + "-" + (orderIds.size() + 1);
				orderIds.add(orderId);
				reply(exchange, "{\"status\":1,\"data\":{\"orderId\":\"" + orderId + "\"}}");
			}
		});
		server.createContext("/error_log", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = exchange.getRequestBody();
				for (int b = in.read(); b != -1; b = in.read()) {
					body.write(b);
				}
				errorLogs.add(body.toString("UTF-8"));
				reply(exchange, "{\"status\":1}");
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] data = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		PaymentServer server = new PaymentServer(Integer.parseInt(args[0]));
		System.out.println("payment server stand-in on 127.0.0.1:" + server.getPort());
	}
}
