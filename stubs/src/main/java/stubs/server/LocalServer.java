// Stand-in for the remote servers that the app calls: one small HTTP server on 127.0.0.1 and a free
// port. start() sets the one setting, the system property "race.server", to its address, so the
// code's server addresses point here (NetworkSettingsConfig.resolve, HTTPQueue). It serves the host's
// init switches and its remote settings (those of the setting "race.settings"); each job's issue
// adds the paths it calls with handle(path, handler).
package stubs.server;

import com.sun.net.httpserver.Headers;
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

    /** Thrown by a handler to answer with another status than 200 (the message is the body). */
    public static class Status extends Exception {
        final int code;

        public Status(int code, String body) {
            super(body);
            this.code = code;
        }
    }

    /** The headers of the request that a handler is answering (on the server's thread). */
    public static final ThreadLocal<Headers> requestHeaders = new ThreadLocal<>();
    /** The path of the request that a handler is answering (on the server's thread). */
    public static final ThreadLocal<String> requestPath = new ThreadLocal<>();
    private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static HttpServer server;
    /** The host's init switches (DataLinkSwitchManager's get_sdk_init_params): the share switch. */
    public static volatile boolean shareSwitch = true;
    /** The setting of the app's remote settings: a JSON object of the settings by name (none when unset). */
    public static final String SETTINGS_PROPERTY = "race.settings";

    static {
        handle("/osdk/gamecp/account/v1/get_sdk_init_params/",
                (method, query, body) -> "{\"status_code\":0,\"data\":{\"share_switch\":" + shareSwitch + "}}");
        // the remote settings server (the host's Luffy update): the settings that the setting gives
        handle("/osdk/gamecp/settings/v1/get_settings/",
                (method, query, body) -> "{\"status_code\":0,\"data\":" + System.getProperty(SETTINGS_PROPERTY, "{}") + "}");
        MusicServer.register();
        UniFixServer.register();
        MobileLinkServer.register();
        VideoLinkServer.register();
        ShareIdServer.register();
        CloudGameServer.register();
        CloudGameOsdkServer.register();
        EpayServer.register();
        EpayCardServer.register();
        EpayPayServer.register();
        EpayWalletServer.register();
        EpayRiskServer.register();
        AccountSignInServer.register();
        MpayServer.register();
        MpayPayServer.register();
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

    /** A path ending in "/" also answers every path under it that has no handler of its own. */
    public static void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Serves bytes at path, as a file to download. */
    public static void file(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        byte[] file = files.get(exchange.getRequestURI().getPath());
        if (file != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        int status = 200;
        String response;
        String path = exchange.getRequestURI().getPath();
        Handler handler = handlers.get(path);
        for (int end = path.lastIndexOf('/'); handler == null && end > 0; end = path.lastIndexOf('/', end - 1)) {
            handler = handlers.get(path.substring(0, end + 1));
        }
        if (handler == null) {
            status = 404;
            response = "{\"code\":404,\"msg\":\"no such path\"}";
        } else {
            try {
                requestHeaders.set(exchange.getRequestHeaders());
                requestPath.set(path);
                response = handler.handle(exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(),
                        read(exchange.getRequestBody()));
            } catch (Status e) {
                status = e.code;
                response = e.getMessage();
            } catch (Exception e) {
                status = 500;
                response = "{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}";
            }
        }
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.startsWith("<") ? "text/html; charset=utf-8"
                : "application/json; charset=utf-8");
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
