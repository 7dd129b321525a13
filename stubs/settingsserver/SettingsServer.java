// Stand-in for the settings server: serves a JSON file at a port and path on 127.0.0.1.
package settingsserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class SettingsServer {
    private final HttpServer server;
    private final String path;

    private SettingsServer(HttpServer server, String path) {
        this.server = server;
        this.path = path;
    }

    /** Serves the file's current content at the path on 127.0.0.1; port 0 takes a free port. */
    public static SettingsServer start(Path file, int port, String path) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(path, exchange -> {
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new SettingsServer(server, path);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** Run as: java stubs/settingsserver/SettingsServer.java FILE PORT PATH */
    public static void main(String[] args) throws IOException {
        SettingsServer server = start(Path.of(args[0]), Integer.parseInt(args[1]), args[2]);
        System.out.println("Serving " + args[0] + " at " + server.url());
    }
}
