// Stand-in for the app's content server, which is not available here.
// Run from the repo root: java stubs/server/StandInServer.java [port] [dataDir]
// Every answer is built from the files in the data folder, read again at each request.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    static final Map<String, String> TYPES = Map.of("xml", "text/xml", "html", "text/html", "png", "image/png",
            "ico", "image/x-icon", "json", "application/json");

    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        int port = Integer.parseInt(args.length > 0 ? args[0] : props(dir, "settings.properties").getProperty("port", "8642").trim());
        HttpServer server = start(port, dir);
        System.out.println("StandInServer on http://localhost:" + server.getAddress().getPort() + "/ data " + dir.toAbsolutePath());
    }

    public static HttpServer start(int port, Path dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        // Unbounded: an open graph or api/home answer fetches a page from this same server.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            try {
                handle(ex, dir, "http://localhost:" + server.getAddress().getPort() + "/");
            } catch (Exception e) {
                if (ex.getResponseCode() == -1) send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            } finally {
                ex.close();
            }
        });
        server.start();
        return server;
    }

    static void handle(HttpExchange ex, Path dir, String base) throws IOException {
        String p = ex.getRequestURI().getPath();
        Matcher m;
        if (p.equals("/api/AdmobKey")) {
            send(ex, 200, "text/plain; charset=utf-8", props(dir, "settings.properties").getProperty("admob_key", "").trim().getBytes(UTF_8));
        } else if ((m = match("/Resources/CountryList/(\\w+)/database\\.txt", p)) != null) {
            Path f = dir.resolve("lists/" + m.group(1).toUpperCase() + ".json");
            if (!Files.isRegularFile(f)) {
                fail(ex, 404);
                return;
            }
            String json = Files.readString(f).replace("{base}", base);
            send(ex, 200, "text/plain", Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(UTF_8)).getBytes(UTF_8));
        } else if ((m = match("/api/home/([\\w=-]+)(?:/([^/]*))?/?", p)) != null) {
            byte[] body = fetch(decode(m.group(1)));
            if (body == null) {
                fail(ex, 502);
                return;
            }
            Charset cs = UTF_8;
            try {
                cs = Charset.forName(m.group(2));
            } catch (Exception e) {
                // unknown or empty: keep UTF-8
            }
            // The text is now UTF-8, so the XML prolog is made to say so.
            String xml = new String(body, cs).replaceFirst("^(\\s*<\\?xml[^>]*encoding=[\"'])[^\"']*", "$1UTF-8");
            send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(UTF_8));
        } else if ((m = match("/api/HotTopic/Hotrend/Param/(\\w+)", p)) != null) {
            String v = props(dir, "hottrend.properties").getProperty(m.group(1).toUpperCase());
            if (v == null) {
                fail(ex, 404);
                return;
            }
            send(ex, 200, "text/plain; charset=utf-8", ("\"" + v.trim().replace("{base}", base) + "\"").getBytes(UTF_8));
        } else if ((m = match("/api/OpenGraph/([\\w=-]+)", p)) != null) {
            String url = decode(m.group(1));
            byte[] body = fetch(url);
            if (body == null) {
                fail(ex, 502);
                return;
            }
            String html = new String(body, UTF_8);
            String icon = tagAttr(html, "meta", "property", "og:image", "content");
            if (icon == null) icon = tagAttr(html, "link", "rel", "(?:shortcut )?icon", "href");
            String desc = tagAttr(html, "meta", "property", "og:description", "content");
            if (desc == null) desc = tagAttr(html, "meta", "name", "description", "content");
            icon = new URL(new URL(url), icon == null ? "/favicon.ico" : icon).toString();
            String json = "{\"iconURL\":" + json(icon) + ",\"description\":" + json(desc == null ? "" : desc) + "}";
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
        } else {
            Path www = dir.resolve("www").normalize();
            Path f = www.resolve(p.substring(1) + (p.endsWith("/") ? "index.html" : "")).normalize();
            if (p.contains("..") || !f.startsWith(www) || !Files.isRegularFile(f)) {
                fail(ex, 404);
                return;
            }
            byte[] b = Files.readAllBytes(f);
            String ext = f.toString().substring(f.toString().lastIndexOf('.') + 1).toLowerCase();
            if (ext.equals("xml") || ext.equals("html")) {
                // ISO-8859-1 maps bytes 1:1, so this keeps any encoding intact.
                b = new String(b, ISO_8859_1).replace("{base}", base).getBytes(ISO_8859_1);
            }
            send(ex, 200, TYPES.getOrDefault(ext, "application/octet-stream"), b);
        }
    }

    static Matcher match(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    static Properties props(Path dir, String name) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(dir.resolve(name), UTF_8)) {
            p.load(r);
        }
        return p;
    }

    static String decode(String s) {
        return new String(Base64.getUrlDecoder().decode(s), UTF_8);
    }

    static byte[] fetch(String url) {
        try {
            for (int i = 0; i < 5; i++) {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                c.setRequestProperty("User-Agent", "Mozilla/5.0 (StandInServer)");
                String loc = c.getHeaderField("Location");
                if (c.getResponseCode() / 100 == 3 && loc != null) {
                    url = new URL(new URL(url), loc).toString();
                    continue;
                }
                try (InputStream in = c.getInputStream()) {
                    return in.readAllBytes();
                }
            }
        } catch (Exception e) {
            // answered as 502 by the caller
        }
        return null;
    }

    // Value of attribute want in the first <tag> whose attribute key matches value, in either order.
    static String tagAttr(String html, String tag, String key, String value, String want) {
        Matcher t = Pattern.compile("<" + tag + "\\b[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
        Pattern k = Pattern.compile("\\b" + key + "\\s*=\\s*[\"']" + value + "[\"']", Pattern.CASE_INSENSITIVE);
        Pattern w = Pattern.compile("\\b" + want + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE);
        while (t.find()) {
            Matcher a = w.matcher(t.group());
            if (k.matcher(t.group()).find() && a.find()) {
                String v = a.group(2) != null ? a.group(2) : a.group(3);
                return v.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim();
            }
        }
        return null;
    }

    static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    static void fail(HttpExchange ex, int code) throws IOException {
        send(ex, code, "text/plain", (code == 404 ? "not found" : "fetch failed").getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
