/*
 * Serves a folder's file at /media/<name> only when the name has no further slash, passes every
 * other path to answer(), and sends 404 for the rest, always closing the exchange. Request threads
 * are daemons. mediaUrl needs start to have run first, since start sets the address that mediaUrl
 * builds on.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Shared part of the local stand-ins for the online music list and the GIF search services: a
 * JDK HTTP server on 127.0.0.1 that serves the files of one folder under /media/<file name> and
 * hands every other request to the service's own handler.
 */
public abstract class FolderServer {
    protected final File folder;
    private HttpServer server;
    private String base;

    protected FolderServer(File folder) {
        this.folder = folder;
    }

    /** Starts on the given port (0: a free one) and returns the address, http://127.0.0.1:port. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "local-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith("/media/")) {
                    File file = new File(folder, path.substring("/media/".length()));
                    if (path.indexOf('/', "/media/".length()) < 0 && file.isFile()) {
                        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                        return;
                    }
                } else if (answer(exchange, path, query(exchange))) {
                    return;
                }
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
        }
    }

    /** Answers a request of the service; false when the path is not one of its own. */
    protected abstract boolean answer(HttpExchange exchange, String path, Map<String, String> query) throws IOException;

    /** This server's address of a file of the folder. */
    protected String mediaUrl(File file) {
        try {
            return base + "/media/" + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The folder's files with one of the extensions, by name. */
    protected File[] files(String... extensions) {
        File[] files = folder.listFiles(f -> f.isFile() && Arrays.asList(extensions).contains(extension(f.getName())));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    protected static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    protected static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    protected static void sendJson(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String contentType(String name) {
        switch (extension(name)) {
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/wav";
            case "gif": return "image/gif";
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            default: return "application/octet-stream";
        }
    }
}
