/*
 * Serves the test HTTP traffic on the loopback address only, through a pool of four worker
 * threads; the constructor is private, so start() is the one way in, and port 0 there takes a free
 * port that port() then reports. handle() is the single context for every path: it reads the whole
 * request body first, chooses the answer by path prefix, turns any exception into a 500 carrying
 * the exception text, and always closes the exchange. Feedback and events live only in memory for
 * the server's lifetime, and events() and feedback() hand out copies. Static .png paths get a
 * generated 1x1 image whose colour comes from the path's hash, not a stored picture.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the servers the browser talks to, which can't be had here: the app's own server
 * (the Constants.getBaseUrl host, paths /v3/search/, /v3/homepage/, /v3/feedback/, /v3/update/,
 * /v3/events/) and the two content servers (news documents, hot-word trends).
 *
 * It has no canned answers: every response is worked out from the data files in its data folder
 * (suggest.txt, homepage.json, news.json, hotwords.json, update/*.apk) and from the request it
 * receives. Feedback and events are kept as received (see feedback() and events()).
 *
 * The app's URLs stay as written. A run points the JVM's HTTP proxy (http.proxyHost,
 * http.proxyPort) here, so requests arrive in proxy form with an absolute URI; dispatch is on the
 * path. The app URL-encodes its whole parameter string, so "=" and "&" arrive as %3D and %26 inside
 * the path: the tail after the endpoint is decoded once.
 *
 * Run: java stubs/standin/StandInServer.java [port] [dataDir]   (default 8089, stubs/standin/data)
 * In a test: StandInServer s = StandInServer.start(0, dir); ... s.port() ... s.stop();
 */
public class StandInServer {
    private static final Pattern APK_VERSION = Pattern.compile("(\\d+)\\.apk$");
    private static final int MAX_SUGGESTIONS = 10;

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());

    private StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
    }

    public static StandInServer start(int port, File dataDir) throws IOException {
        StandInServer s = new StandInServer(port, dataDir);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<String> events() { synchronized (events) { return new ArrayList<>(events); } }

    public List<String> feedback() { synchronized (feedback) { return new ArrayList<>(feedback); } }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dir = new File(args.length > 1 ? args[1] : "stubs/standin/data");
        StandInServer s = start(port, dir);
        System.out.println("stand-in server on 127.0.0.1:" + s.port() + ", data " + dir.getAbsolutePath());
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            String query = uri.getRawQuery();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            System.out.println("stand-in: " + ex.getRequestMethod() + " " + uri);

            if (path.startsWith("/v3/search/")) {
                json(ex, 200, search(params(decode(tail(path, "/v3/search/"), query))));
            } else if (path.startsWith("/v3/homepage/")) {
                File f = new File(dataDir, "homepage.json");
                if (f.isFile()) json(ex, 200, oneLine(read(f)));
                else send(ex, 404, "text/plain", "no homepage.json\n".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/v3/feedback/")) {
                String received = decode(tail(path, "/v3/feedback/"), query);
                feedback.add(received);
                String advise = params(received).get("advise");
                json(ex, 200, advise == null || advise.trim().isEmpty()
                        ? "{\"result\":\"error: no advise\"}" : "{\"result\":\"feedback received\"}");
            } else if (path.startsWith("/v3/update/file/")) {
                File f = apk(decode(tail(path, "/v3/update/file/"), null));
                if (f == null) send(ex, 404, "text/plain", "no such file\n".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
            } else if (path.startsWith("/v3/update/")) {
                json(ex, 200, update(params(decode(tail(path, "/v3/update/"), query)), host));
            } else if (path.startsWith("/v3/events/")) {
                String event = decode(tail(path, "/v3/events/"), query);
                if (!body.isEmpty()) event = event.isEmpty() || event.endsWith("&") ? event + body : event + "&" + body;
                events.add(event);
                json(ex, 200, "{\"result\":\"ok\"}");
            } else if (path.startsWith("/v3/static/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.hashCode()));
            } else if (path.endsWith("/document/get")) {
                Map<String, String> p = params(decode("", query));
                json(ex, 200, "{\"documents\":[" + slice("news.json", p.get("limit")) + "]}");
            } else if (path.contains("/trends/")) {
                Map<String, String> p = params(decode("", query));
                json(ex, 200, "[" + slice("hotwords.json", p.get("limit")) + "]");
            } else {
                send(ex, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            System.out.println("stand-in: " + e);
            send(ex, 500, "text/plain", ("error " + e + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- endpoints ----

    /** {"key":k,"list":[k, phrases starting with k, phrases containing k]}, no quote, backslash or line break. */
    private String search(Map<String, String> p) throws IOException {
        String key = clean(p.getOrDefault("key", "")).trim();
        List<String> phrases = new ArrayList<>();
        File f = new File(dataDir, "suggest.txt");
        if (f.isFile()) {
            for (String line : read(f).split("\n")) if (!clean(line).trim().isEmpty()) phrases.add(clean(line).trim());
        }
        String k = key.toLowerCase(Locale.ROOT);
        Set<String> found = new LinkedHashSet<>();
        if (!key.isEmpty()) {
            found.add(key);
            for (String s : phrases) if (s.toLowerCase(Locale.ROOT).startsWith(k)) found.add(s);
            for (String s : phrases) if (s.toLowerCase(Locale.ROOT).contains(k)) found.add(s);
        }
        StringBuilder sb = new StringBuilder("{\"key\":\"" + key + "\",\"list\":[");
        int n = 0;
        for (String s : found) {
            if (n == MAX_SUGGESTIONS) break;
            sb.append(n++ == 0 ? "" : ",").append('"').append(s).append('"');
        }
        return sb.append("]}").toString();
    }

    /** Offers the update/*.apk with the highest version in its name, if above the version sent. */
    private String update(Map<String, String> p, String host) {
        String v = p.getOrDefault("version_code", "").trim();
        int current = v.matches("\\d+") ? Integer.parseInt(v) : 0;
        File best = null;
        int bestVersion = current;
        File[] files = new File(dataDir, "update").listFiles();
        for (File f : files == null ? new File[0] : files) {
            Matcher m = APK_VERSION.matcher(f.getName());
            if (f.isFile() && m.find() && Integer.parseInt(m.group(1)) > bestVersion) {
                best = f;
                bestVersion = Integer.parseInt(m.group(1));
            }
        }
        if (best == null) return "{\"flag\":0,\"url\":\"\"}";
        return "{\"flag\":1,\"url\":\"http://" + host + "/v3/update/file/" + best.getName() + "\"}";
    }

    private File apk(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
        File f = new File(new File(dataDir, "update"), name);
        return f.isFile() ? f : null;
    }

    /** The first `limit` elements of a data file holding a JSON array with one element per line. */
    private String slice(String fileName, String limit) throws IOException {
        int max = limit != null && limit.trim().matches("\\d+") ? Integer.parseInt(limit.trim()) : Integer.MAX_VALUE;
        List<String> out = new ArrayList<>();
        File f = new File(dataDir, fileName);
        for (String line : f.isFile() ? read(f).split("\n") : new String[0]) {
            String s = line.trim();
            if (s.endsWith(",")) s = s.substring(0, s.length() - 1).trim();
            if (s.isEmpty() || s.equals("[") || s.equals("]")) continue;
            if (out.size() == max) break;
            out.add(s);
        }
        return String.join(",", out);
    }

    // ---- helpers ----

    private static String tail(String rawPath, String prefix) { return rawPath.substring(prefix.length()); }

    /** Decodes the path tail once, then appends the decoded query, if any, after an "&". */
    private static String decode(String rawTail, String rawQuery) {
        String s = urlDecode(rawTail);
        if (rawQuery != null && !rawQuery.isEmpty()) s = s.isEmpty() || s.endsWith("&") ? s + urlDecode(rawQuery) : s + "&" + urlDecode(rawQuery);
        return s;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // a stray "%" is kept as received
        }
    }

    /** "a=1&b=2&" → {a=1, b=2}; the first value of a name wins. */
    private static Map<String, String> params(String decoded) {
        Map<String, String> map = new HashMap<>();
        for (String pair : decoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && !map.containsKey(pair.substring(0, eq))) map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    /** Drops what can't go unescaped inside a single-quoted script string or a JSON string. */
    private static String clean(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c >= 0x20 && c != 0x7f && c != '\'' && c != '"' && c != '\\' && c != '\u2028' && c != '\u2029') sb.append(c);
        }
        return sb.toString();
    }

    private static String oneLine(String s) { return s.replace("\r", "").replace("\n", "").trim(); }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("\r", "");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        byte[] b = in.readAllBytes();
        in.close();
        return b;
    }

    private static void json(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** A 1x1 PNG of a colour taken from the seed. */
    private static byte[] png(int seed) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0});
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(new byte[] {0, (byte) (seed >> 16), (byte) (seed >> 8), (byte) seed});
        }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
