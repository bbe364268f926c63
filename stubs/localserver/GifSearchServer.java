package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

/**
 * Local stand-in for the GIF search service (GET /v1/stickers/search or /v1/gifs/search with q
 * and limit; the api_key is not checked), built from a folder of GIF files: a file matches when
 * its name holds the keyword (any case; an empty keyword matches none), its id is its base name,
 * and its width, height and size come from the file, served under /media/.
 */
public class GifSearchServer extends FolderServer {

    public GifSearchServer(File folder) {
        super(folder);
    }

    @Override
    protected boolean answer(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.equals("/v1/stickers/search") && !path.equals("/v1/gifs/search")) {
            return false;
        }
        String keyword = query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
        JsonArray data = new JsonArray();
        int total = 0;
        for (File file : files("gif")) {
            if (keyword.isEmpty() || !file.getName().toLowerCase(Locale.ROOT).contains(keyword)) {
                continue;
            }
            if (total++ >= limit) {
                continue;
            }
            byte[] header = new byte[10];
            try (InputStream in = Files.newInputStream(file.toPath())) {
                in.read(header);
            }
            JsonObject image = new JsonObject();
            image.addProperty("url", mediaUrl(file));
            image.addProperty("width", String.valueOf((header[6] & 0xff) | (header[7] & 0xff) << 8));
            image.addProperty("height", String.valueOf((header[8] & 0xff) | (header[9] & 0xff) << 8));
            image.addProperty("size", String.valueOf(file.length()));
            JsonObject images = new JsonObject();
            images.add("fixed_width", image);
            JsonObject gif = new JsonObject();
            gif.addProperty("id", baseName(file.getName()));
            gif.add("images", images);
            data.add(gif);
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total_count", total);
        pagination.addProperty("count", data.size());
        pagination.addProperty("offset", 0);
        JsonObject meta = new JsonObject();
        meta.addProperty("status", 200);
        meta.addProperty("msg", "OK");
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("pagination", pagination);
        answer.add("meta", meta);
        sendJson(exchange, answer.toString());
        return true;
    }
}
