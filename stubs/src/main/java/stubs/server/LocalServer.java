// Stand-in for the remote servers that the app calls: one small HTTP server on 127.0.0.1 and a free
// port. start() sets the one setting, the system property "race.server", to its address, so the
// code's server addresses point here (NetworkSettingsConfig.resolve, HTTPQueue). Each job's issue
// adds the paths it calls with handle(path, handler).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalServer {
    public static final String SERVER_PROPERTY = "race.server";

    /** Answers one request to its path; the return value is the response body (JSON text). */
    public interface Handler {
        String handle(String method, String query, String body) throws Exception;
    }

    private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private static HttpServer server;
    /** The host's init switches (DataLinkSwitchManager's get_sdk_init_params): the share switch. */
    public static volatile boolean shareSwitch = true;

    static {
        handle("/osdk/gamecp/account/v1/get_sdk_init_params/",
                (method, query, body) -> "{\"status_code\":0,\"data\":{\"share_switch\":" + shareSwitch + "}}");
        MobileLinkServer.register();
        MpayServer.register();
    }

    private LocalServer() {
    }

    /** Starts the server once and points the setting at it; returns its address. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", LocalServer::serve);
            server.start();
        }
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(SERVER_PROPERTY, address);
        return address;
    }

    public static void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String response;
        Handler handler = handlers.get(exchange.getRequestURI().getPath());
        if (handler == null) {
            status = 404;
            response = "{\"code\":404,\"msg\":\"no such path\"}";
        } else {
            try {
                response = handler.handle(exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(),
                        read(exchange.getRequestBody()));
            } catch (Exception e) {
                status = 500;
                response = "{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}";
            }
        }
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
