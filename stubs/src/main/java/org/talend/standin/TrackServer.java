// Stand-in for the cloud's usage-tracking API, served on 127.0.0.1 (the studio reaches it through its proxy setting):
// answers the tracking information GET of a caller with a bearer token with its account's tenant, and records each
// request and what is posted to the track path (an integration key is required there).
package org.talend.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class TrackServer implements AutoCloseable {

    private final HttpServer server;

    private final String tenant;

    private final List<String> requests = new CopyOnWriteArrayList<>();

    public TrackServer(int port, String tenant) throws IOException {
        this.tenant = tenant;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/monitoring/pendo/info", this::info); //$NON-NLS-1$
        server.createContext("/monitoring/pendo/track", this::track); //$NON-NLS-1$
        server.start();
    }

    /** Starts the server: [PORT (0: a free one) [TENANT]]; it serves until it is stopped. */
    public static void main(String[] args) throws IOException {
        TrackServer server = new TrackServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "tenant-1"); //$NON-NLS-1$
        System.out.println("tracking server on 127.0.0.1:" + server.getPort()); //$NON-NLS-1$
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Each request as "METHOD host/path header: value" (the header that authorises it), then any posted body. */
    public List<String> getRequests() {
        return requests;
    }

    private void info(HttpExchange exchange) throws IOException {
        String authorization = record(exchange, "Authorization", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (!"GET".equals(exchange.getRequestMethod()) || authorization == null //$NON-NLS-1$
                || !authorization.matches("Bearer \\S+")) { //$NON-NLS-1$
            answer(exchange, 401, "{\"error\":\"unauthorized\"}"); //$NON-NLS-1$
        } else {
            answer(exchange, 200, "{\"account\":{\"tenantId\":\"" + tenant + "\"}}"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private void track(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String key = record(exchange, "x-pendo-integration-key", ' ' + body); //$NON-NLS-1$
        if (!"POST".equals(exchange.getRequestMethod()) || key == null || key.isBlank()) { //$NON-NLS-1$
            answer(exchange, 401, "{\"error\":\"unauthorized\"}"); //$NON-NLS-1$
        } else {
            answer(exchange, 200, "{\"recorded\":" + requests.size() + '}'); //$NON-NLS-1$
        }
    }

    private String record(HttpExchange exchange, String header, String body) {
        String value = exchange.getRequestHeaders().getFirst(header);
        String request = exchange.getRequestMethod() + ' ' + exchange.getRequestHeaders().getFirst("Host") //$NON-NLS-1$
                + exchange.getRequestURI().getPath() + ' ' + header + ": " + value + body; //$NON-NLS-1$
        requests.add(request);
        System.out.println(request);
        return value;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
