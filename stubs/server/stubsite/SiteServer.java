/*
 * Stand-in for the question site (https://www.askislam.org) and its daily-answer API
 * (http://api.example/getAnswer), which can't be reached here. It serves the pages and audio under
 * stubs/site on a free loopback port, and at /getAnswer the answer of the day as JSON.
 */
package stubsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class SiteServer {
    private final Path root;
    private final String base;

    private SiteServer(Path root, String base) {
        this.root = root;
        this.base = base;
    }

    /**
     * Starts the server once per process and points askislam.home and askislam.api at it.
     * Returns the server's base address.
     */
    public static synchronized String startOnce() throws IOException {
        String home = System.getProperty("askislam.home");
        if (home != null) return home;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        SiteServer site = new SiteServer(Paths.get("stubs", "site").toAbsolutePath().normalize(), base);
        server.createContext("/", site::handle);
        server.start();
        System.setProperty("askislam.home", base);
        System.setProperty("askislam.api", base + "/getAnswer");
        return base;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/getAnswer")) {
                send(exchange, 200, "application/json", answerOfTheDay().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path file = root.resolve(path.substring(1)).normalize();
            if (Files.isDirectory(file)) file = file.resolve("index.html");
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else if (file.toString().endsWith(".html")) {
                String page = Files.readString(file).replace("{{base}}", base);
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "audio/mpeg", Files.readAllBytes(file));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    /** The question pages it serves, in order of their paths; today's date picks one. */
    private String answerOfTheDay() throws IOException, JSONException {
        List<Path> questions;
        try (Stream<Path> files = Files.walk(root)) {
            questions = files.filter(f -> f.endsWith("index.html"))
                    .filter(f -> read(f).contains("class=\"question\""))
                    .sorted().collect(Collectors.toList());
        }
        Path page = questions.get((int) (LocalDate.now().toEpochDay() % questions.size()));
        Document doc = Jsoup.parse(read(page));
        String url = base + "/" + root.relativize(page.getParent()).toString().replace('\\', '/') + "/";
        return new JSONObject().put("Url", url).put("Title", doc.selectFirst(".question").text()).toString();
    }

    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
