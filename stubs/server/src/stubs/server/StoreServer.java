package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the store's OpenCart "openapi": answers {@code <base>/index.php?route=openapi/<route>[&more=params]}
 * from an in-memory copy of stubs/server/seed.json (path relative to the working dir, the project root).
 * Besides index.php it serves /image/* (a generated solid-colour PNG), /uploads/* (stored licences) and /chat.
 */
public class StoreServer {
    /** One request: query, form and multipart text fields merged (body wins); header names lower-cased; every multipart part by name; reply: headers a route answers with. */
    public static class Req {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, Part> parts = new HashMap<>();
        public final Map<String, String> reply = new HashMap<>();

        /** The param, or "" when absent. */
        public String p(String name) { return params.getOrDefault(name, ""); }

        /** The value of the cookie sent under this name, or "" when absent. */
        public String cookie(String name) {
            for (String c : headers.getOrDefault("cookie", "").split(";\\s*"))
                if (c.startsWith(name + "=")) return c.substring(name.length() + 1);
            return "";
        }
    }

    public static class Part {
        public String name, filename, contentType;
        public byte[] data;
    }

    /** Answers a JsonElement (sent as JSON) or any other object (sent as its toString()). Runs under the server's lock. */
    public interface Route { Object handle(Req r) throws Exception; }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Path SEED = Paths.get("stubs", "server", "seed.json");
    static final Path UPLOADS = Paths.get("target", "stand-in-uploads");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, Route> routes = new HashMap<>();
    private JsonObject db;

    public StoreServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        AuthRoutes.register(this);
        HomeRoutes.register(this);
        CatalogRoutes.register(this);
        ProductRoutes.register(this);
        SearchRoutes.register(this);
        CheckoutRoutes.register(this);
        AccountRoutes.register(this);

        reset();
    }

    public static StoreServer start(int port) throws IOException {
        StoreServer s = new StoreServer(port);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StoreServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Store stand-in: " + s.baseUrl() + "/index.php?route=openapi/...");
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** The live state (seed.json with "{base}" replaced by baseUrl()); handlers mutate it. */
    public synchronized JsonObject db() { return db; }

    /** Reloads seed.json: fresh state. */
    public synchronized void reset() {
        try {
            db = JsonParser.parseString(Files.readString(SEED).replace("{base}", baseUrl())).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Registers a handler for route=openapi/&lt;name&gt;, e.g. "customer/login" or "category"; returns the one it replaces. */
    public Route route(String name, Route r) { return routes.put(name, r); }

    /** The first object of db[array] whose field equals value (ignoring case), or null. */
    public synchronized JsonObject find(String array, String field, String value) {
        for (JsonElement e : db.getAsJsonArray(array)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equalsIgnoreCase(value)) return o;
        }
        return null;
    }

    /** One more than the largest numeric field of the array's objects (1 for an empty array). */
    /** An amount in the store's currency, a minus sign first: "$19.99", "-$3.00". */
    public String money(double v) {
        return (v < 0 ? "-" : "") + db().getAsJsonObject("store").get("currency").getAsString() + String.format(Locale.ROOT, "%.2f", Math.abs(v));
    }

    public static int nextId(JsonArray a, String field) {
        int max = 0;
        for (JsonElement e : a) max = Math.max(max, e.getAsJsonObject().get(field).getAsInt());
        return max + 1;
    }

    /** A JsonObject from name/value pairs; values are JsonElements, or anything Gson turns into one (null gives JSON null). */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/image/")) {
                type = "image/png";
                body = png(path);
            } else if (path.startsWith("/uploads/")) {
                Path f = UPLOADS.resolve(Paths.get(path).getFileName().toString());
                type = Objects.toString(URLConnection.guessContentTypeFromName(f.toString()), "application/octet-stream");
                body = Files.readAllBytes(f);
            } else if (path.equals("/chat")) {
                type = "text/html; charset=utf-8";
                body = "<html><body><h3>SupplyApply live chat</h3><p>An agent will be with you shortly.</p></body></html>".getBytes(UTF_8);
            } else if (path.equals("/index.php")) {
                Req r = new Req();
                ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
                form(ex.getRequestURI().getRawQuery(), r.params);
                byte[] in = ex.getRequestBody().readAllBytes();
                String ct = r.headers.getOrDefault("content-type", "");
                if (ct.startsWith("multipart/form-data")) multipart(in, ct.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"), r);
                else form(new String(in, UTF_8), r.params);
                String name = r.p("route").replaceFirst("^openapi/", "");
                Route route = routes.get(name);
                Object out;
                if (route == null) {
                    code = 404;
                    out = obj("success", false, "message", "Unknown route: " + name);
                } else synchronized (this) {
                    out = route.handle(r);
                }
                r.reply.forEach(ex.getResponseHeaders()::set);
                body = (out instanceof JsonElement ? GSON.toJson((JsonElement) out) : String.valueOf(out)).getBytes(UTF_8);
            } else {
                code = 404;
                body = GSON.toJson(obj("success", false, "message", "Not found: " + path)).getBytes(UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = e instanceof java.nio.file.NoSuchFileException ? 404 : 500;
            type = "application/json; charset=utf-8";
            body = GSON.toJson(obj("success", false, "message", String.valueOf(e))).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) into.put(URLDecoder.decode(pair, UTF_8), "");
            else into.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILENAME = Pattern.compile("[; ]filename=\"([^\"]*)\"");

    private static void multipart(byte[] in, String boundary, Req r) {
        byte[] sep = ("--" + boundary).getBytes(ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(ISO_8859_1);
        int at = indexOf(in, sep, 0);
        while (at >= 0 && at + sep.length + 2 <= in.length && in[at + sep.length] != '-') {
            int start = at + sep.length + 2, next = indexOf(in, sep, start), headEnd = indexOf(in, crlf2, start);
            if (next < 0 || headEnd < 0) break;
            Part p = new Part();
            p.data = Arrays.copyOfRange(in, headEnd + 4, next - 2);
            for (String line : new String(in, start, headEnd - start, UTF_8).split("\r\n")) {
                String l = line.toLowerCase(Locale.ROOT);
                if (l.startsWith("content-type:")) p.contentType = line.substring(13).trim();
                if (l.startsWith("content-disposition:")) {
                    Matcher n = NAME.matcher(line), f = FILENAME.matcher(line);
                    if (n.find()) p.name = n.group(1);
                    if (f.find()) p.filename = f.group(1);
                }
            }
            r.parts.put(p.name, p);
            if (p.filename == null) r.params.put(p.name, new String(p.data, UTF_8));
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A 64x64 PNG in a colour derived from the path, so each image is a distinct placeholder. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
