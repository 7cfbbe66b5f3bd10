/*
 * Stand-in for the Worklight server's parking_VehicleParkingAdapter, which is not to be had and whose permit
 * purchase is a billing service: no payment is taken. On the host, port and context that the app's
 * wlclient.properties names, it answers purchaseVirtualPermit with the secure-JSON wrapped answer that
 * WearReceiver reads, granting the hours asked up to MAX_PARKING_HOURS.
 * Start, from the project's folder: java stubs/server/ParkingServer.java
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

public class ParkingServer {

	static final int MAX_PARKING_HOURS = 4;
	static final AtomicLong permits = new AtomicLong();

	public static void main(String[] args) throws IOException {
		HttpServer server = start();
		System.out.println("Parking server on " + server.getAddress());
	}

	public static HttpServer start() throws IOException {
		Properties prop = new Properties();
		try (InputStream is = new FileInputStream("src/main/assets/wlclient.properties")) {
			prop.load(is);
		}
		URI base = URI.create(prop.getProperty("wlServerProtocol") + "://" + prop.getProperty("wlServerHost")
				+ prop.getProperty("wlServerContext"));
		HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		server.createContext(base.getPath() + "invoke", ParkingServer::invoke);
		server.start();
		return server;
	}

	static void invoke(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		if (!"parking_VehicleParkingAdapter".equals(query.get("adapter"))
				|| !"purchaseVirtualPermit".equals(query.get("procedure"))) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		// [colorId, sourceId, plateNo, plateTypeId, "zone", hours, "smartPhoneAppId", msisdn, language, "rtaId"]
		String[] p = query.get("parameters").replaceAll("^\\s*\\[|\\]\\s*$", "").split(",", -1);
		for (int i = 0; i < p.length; i++)
			p[i] = p[i].trim().replaceAll("^\"|\"$", "");
		double hours = Double.parseDouble(p[5]);
		boolean granted = hours > 0 && hours <= MAX_PARKING_HOURS;
		long expiryTime = System.currentTimeMillis() + (long) (hours * 3600000);
		String json = "{\"isSuccessful\": true, \"statusCode\": 200, \"Envelope\": {\"Body\": {\"purchaseVirtualPermitResponse\": "
				+ "{\"purchaseVirtualPermitReturn\": {\"msgRef\": " + quote(granted ? "VIRTUAL_PERMIT" : "DURATION_NOT_ALLOWED")
				+ ", \"expiryTime\": " + quote(String.valueOf(expiryTime)) + ", \"maxParkingDuration\": " + MAX_PARKING_HOURS
				+ ", \"id\": " + permits.incrementAndGet() + ", \"zoneNo\": " + quote(p[4]) + ", \"smartPhoneAppId\": " + quote(p[6])
				+ ", \"msisdn\": " + quote(p[7]) + ", \"lang\": " + quote(p[8]) + ", \"plateColor\": " + quote(p[0])
				+ ", \"plateNo\": " + quote(p[2]) + "}}}}}";
		byte[] body = ("/*-secure-\n" + json + "*/").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
