package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * A stand-in for the game's server, which is not part of this project: just enough of an HTTP
 * server to try HttpRequest against. It listens on 127.0.0.1 only. A POST to /score with form
 * fields is answered 200 text/plain with the fields sorted by name, one "name=value" a line, and
 * a last line "sum=N" adding up the values that are whole numbers. Any other path is answered 404.
 *
 * Run: java stubs/stubs/StandInServer.java [port]   (port 8765 if none is given)
 */
public class StandInServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Stand-in server on http://127.0.0.1:" + server.getAddress().getPort() + "/score");
	}

	/** Starts the server on 127.0.0.1:port (0 picks a free port); stop it with stop(0). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().equals("/score")) {
			reply(ex, 404, "not found\n");
		} else if (!ex.getRequestMethod().equals("POST")) {
			reply(ex, 405, "POST only\n");
		} else {
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) in.write(buf, 0, n);
			String form = new String(in.toByteArray(), StandardCharsets.UTF_8);
			Map<String, String> fields = new TreeMap<>();
			for (String pair : form.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
			StringBuilder body = new StringBuilder();
			long sum = 0;
			for (Map.Entry<String, String> f : fields.entrySet()) {
				body.append(f.getKey()).append('=').append(f.getValue()).append('\n');
				if (f.getValue().matches("-?\\d{1,18}")) sum += Long.parseLong(f.getValue());
			}
			reply(ex, 200, body.append("sum=").append(sum).append('\n').toString());
		}
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
