// Stand-in for the LHESP event backend, which cannot be had: serves the app's API (index.php?r=...) from a JSON data set.
package stubs.server;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The event backend on the JDK's HttpServer, on loopback. Routes are chosen by the {@code r} query parameter on any path,
 * GET and POST alike; parameters come from the query string only.
 *
 * <p>The app sends JSON unencoded in the query ({@code json={"ID":242}}), which HttpServer refuses (its request URI must be
 * a valid java.net.URI). So the public port is a small relay: it percent-encodes the characters a URI may not hold (and
 * '+' in such raw parameters, where the app means a plus) in the request line, and hands the request to HttpServer.
 */
public final class EventServer {

    private final EventData data;
    private final HttpServer http;
    private final ServerSocket front;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "event-server");
        t.setDaemon(true);
        return t;
    });

    private EventServer(String json, int port) throws IOException {
        data = new EventData(JsonParser.parseString(json).getAsJsonObject());
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        front = new ServerSocket(port, 50, loopback);
        pool.execute(this::acceptLoop);
    }

    /** Starts a server on {@code port} (0: a free one) with the data set in {@code dataFile}. */
    public static EventServer start(Path dataFile, int port) throws IOException {
        return new EventServer(Files.readString(dataFile, StandardCharsets.UTF_8), port);
    }

    /** Starts a server on {@code port} (0: a free one) with the data set given as JSON text. */
    public static EventServer startWithJson(String json, int port) throws IOException {
        return new EventServer(json, port);
    }

    public int port() {
        return front.getLocalPort();
    }

    public String url() {
        InetAddress a = front.getInetAddress();
        return "http://" + (a instanceof Inet6Address ? "[" + a.getHostAddress() + "]" : a.getHostAddress()) + ":" + port();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** Args: [data file (default: stubs/server/sample-data.json or ./sample-data.json)] [port (default 0: a free one)]. */
    public static void main(String[] args) throws Exception {
        Path file = args.length > 0 ? Paths.get(args[0]) : Paths.get("stubs/server/sample-data.json");
        if (args.length == 0 && !Files.exists(file)) file = Paths.get("sample-data.json");
        EventServer server = start(file, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.url());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HttpServer side

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8", body;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Object answer = data.answer(q.getOrDefault("r", ""), q);
            if (answer instanceof String) type = "text/html; charset=utf-8";
            body = answer.toString();
        } catch (EventData.HttpError e) {
            code = e.code;
            body = error(e.getMessage());
        } catch (IllegalArgumentException e) { // a malformed parameter (number, %-escape)
            code = 400;
            body = error("bad request: " + e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close"); // the relay closes after one exchange
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(String message) {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }

    /** The query's parameters, each name and value URL-decoded; the first of a repeated name wins. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            q.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---------------------------------------------------------------- relay on the public port

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> relay(client));
            } catch (IOException | RuntimeException e) {
                if (front.isClosed()) return;
            }
        }
    }

    /** One request per connection: request line made URI-safe, "Connection: close", body by Content-Length. */
    private void relay(Socket client) {
        try (Socket c = client; Socket inner = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            StringBuilder head = new StringBuilder(safeRequestLine(line(in))).append("\r\n");
            int length = 0;
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                String lower = h.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
                if (!lower.matches("(connection|keep-alive|transfer-encoding):.*")) head.append(h).append("\r\n"); // no chunked bodies
            }
            OutputStream out = inner.getOutputStream();
            out.write(head.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(in.readNBytes(length));
            out.flush();
            inner.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException | RuntimeException ignored) {
            // the client went away or sent no HTTP
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int ch = in.read(); ch != '\n'; ch = in.read()) {
            if (ch < 0) {
                if (sb.length() == 0) throw new EOFException();
                break;
            }
            if (ch != '\r') sb.append((char) ch);
        }
        return sb.toString();
    }

    static String safeRequestLine(String line) {
        int a = line.indexOf(' '), z = line.lastIndexOf(' ');
        if (a < 0 || z <= a) return line;
        String[] parts = line.substring(a + 1, z).split("&", -1);
        for (int i = 0; i < parts.length; i++) parts[i] = escape(parts[i]);
        return line.substring(0, a + 1) + String.join("&", parts) + line.substring(z);
    }

    /** Percent-encodes what a URI may not hold; in a parameter sent raw (it holds such characters), '+' too. */
    private static String escape(String part) {
        boolean raw = part.chars().anyMatch(EventServer::unsafe);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < part.length(); i++) {
            char ch = part.charAt(i);
            boolean badPercent = ch == '%' && !(i + 2 < part.length() && hex(part.charAt(i + 1)) && hex(part.charAt(i + 2)));
            sb.append(unsafe(ch) || badPercent || raw && ch == '+' ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
        }
        return sb.toString();
    }

    private static boolean unsafe(int ch) {
        return ch <= 0x20 || ch >= 0x7F || "\"{}|\\^`<>[]".indexOf(ch) >= 0;
    }

    private static boolean hex(char ch) {
        return Character.digit(ch, 16) >= 0;
    }
}
