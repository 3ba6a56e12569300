/* Stand-in for the app's servers (feeds, configs, the api, the Facebook graph): one small HTTP server that
 * the app reaches as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so no URL in the
 * app changes. It serves the files of stubs/data by host and path, pages RSS feeds, and records what the
 * api and the graph are sent. */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer implements HttpHandler {
    private static final Pattern ITEM = Pattern.compile("<item>.*?</item>", Pattern.DOTALL);
    private static StubServer running;

    /** Folders searched in order for host/path; the last is stubs/data. */
    public volatile File[] roots;
    /** addview.php: views counted per post id. */
    public final Map<String, Integer> views = new ConcurrentHashMap<>();
    /** add-user.php: registered users' names by fbid. */
    public final Map<String, String> users = new ConcurrentHashMap<>();
    /** The graph's feed posts, as JSON, by id. */
    public final Map<String, String> posts = new ConcurrentHashMap<>();

    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            StubServer stub = new StubServer();
            stub.roots = new File[] {new File(System.getProperty("stub.data", "stubs/data"))};
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
            server.createContext("/", stub);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            running = stub;
        }
        return running;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            Map<String, String> params = parse(uri.getRawQuery());
            params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            serve(ex, host, uri.getPath(), params);
        } catch (RuntimeException e) {
            reply(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serve(HttpExchange ex, String host, String path, Map<String, String> params) throws IOException {
        if (host.endsWith("resizer.example") && params.containsKey("url")) {
            // the image proxies hand on the image they are given
            URI target = URI.create(params.get("url"));
            serve(ex, target.getHost(), target.getPath(), parse(target.getRawQuery()));
        } else if (path.endsWith("/addview.php")) {
            int count = views.merge(params.get("post"), 1, Integer::sum);
            reply(ex, 200, String.valueOf(count).getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/add-user.php")) {
            String name = params.get("fname") + " " + params.get("lname");
            boolean known = users.put(params.get("fbid"), name) != null;
            String answer = known ? "Welcome back, " + name + "!" : "Welcome, " + name + "! You are now registered.";
            reply(ex, 200, answer.getBytes(StandardCharsets.UTF_8));
        } else if (host.startsWith("graph.") && path.endsWith("/feed") && "POST".equals(ex.getRequestMethod())) {
            String id = "post_" + (posts.size() + 1);
            StringBuilder json = new StringBuilder("{\"id\":\"" + id + "\"");
            for (Map.Entry<String, String> e : params.entrySet()) {
                // The access_token is dropped and never checked, so a post with a missing or
                // invalid token still succeeds here, whereas the Graph API rejects such a post.
                if (!e.getKey().equals("access_token")) {
                    json.append(",\"").append(e.getKey()).append("\":\"").append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                }
            }
            posts.put(id, json.append('}').toString());
            reply(ex, 200, ("{\"id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if (host.startsWith("graph.") && posts.containsKey(path.substring(1))) {
            reply(ex, 200, posts.get(path.substring(1)).getBytes(StandardCharsets.UTF_8));
        } else {
            serveFile(ex, host, path, params);
        }
    }

    /** A file by host and path; sortby and period pick a feed's variant, posts and page pick its items. */
    private void serveFile(HttpExchange ex, String host, String path, Map<String, String> params) throws IOException {
        String name = path.replaceAll("/+$", "");
        if (params.containsKey("sortby")) {
            String variant = "-" + params.get("sortby") + (params.containsKey("period") ? "-" + params.get("period") : "");
            int dot = name.lastIndexOf('.');
            name = dot > name.lastIndexOf('/') ? name.substring(0, dot) + variant + name.substring(dot) : name + variant;
        }
        File file = null;
        for (File root : roots) {
            File candidate = new File(new File(root, host), name);
            if (file == null && candidate.isFile()) {
                file = candidate;
            }
        }
        if (file == null) {
            reply(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (params.containsKey("posts") && file.getName().endsWith(".xml")) {
            body = page(new String(body, StandardCharsets.UTF_8), Integer.parseInt(params.get("posts")),
                    Integer.parseInt(params.getOrDefault("page", "1"))).getBytes(StandardCharsets.UTF_8);
        }
        reply(ex, 200, body);
    }

    /** The feed with only the items of the given page. */
    static String page(String feed, int posts, int page) {
        Matcher m = ITEM.matcher(feed);
        StringBuilder items = new StringBuilder();
        int index = 0, start = -1, end = -1;
        while (m.find()) {
            if (start < 0) start = m.start();
            end = m.end();
            if (index >= (page - 1) * posts && index < page * posts) items.append(m.group()).append('\n');
            index++;
        }
        return start < 0 ? feed : feed.substring(0, start) + items + feed.substring(end);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null && query.length() > 0) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
