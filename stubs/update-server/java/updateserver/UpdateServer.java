// Stand-in for the update server, which can't be had here: a small HTTP server that answers a
// GET with the file under its root folder at the request's path, or 404. The JVM's
// http.proxyHost and http.proxyPort point the app's update addresses at it.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {
	private final HttpServer server;

	public UpdateServer(int port, final File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, exchange.getRequestURI().getPath());
				boolean found = file.isFile();
				byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
				exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
	}

	/** 以系统属性http.proxyPort为端口、update.root为根目录启动 */
	public static UpdateServer startFromSettings() throws IOException {
		return new UpdateServer(Integer.getInteger("http.proxyPort"), new File(System.getProperty("update.root")));
	}

	public void stop() {
		server.stop(0);
	}
}
