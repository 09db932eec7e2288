package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the game's config server (api.config-server.example, which can't be had here).
 * It answers GET /gamecfg?method=country with the country code it was started with; started
 * without one, it answers 404. Runs resolve the server's name to this machine through the hosts
 * file beside this class (-Djdk.net.hosts.file).
 */
public class ConfigServer {
    public final HttpServer server;

    public ConfigServer(final String country) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/gamecfg", (HttpExchange exchange) -> {
            if (country == null || !"method=country".equals(exchange.getRequestURI().getQuery())) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = country.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length > 0 ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
