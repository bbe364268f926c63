package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Local stand-in for the online music list service (GET /api/v1/tracks?page=N&per_page=M), built
 * from a folder of audio files (mp3, wav, aiff, au). A file "<id>_<name>.<ext>" is the track of
 * that id and name (without "_", the id and the name are the file's base name); its duration (ms)
 * is read from the file, and an image "<same base name>.jpg|.png" is its cover. The files
 * themselves are served under /media/.
 */
public class MusicListServer extends FolderServer {

    public MusicListServer(File folder) {
        super(folder);
    }

    @Override
    protected boolean answer(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.equals("/api/v1/tracks")) {
            return false;
        }
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "100"));
        JsonArray tracks = new JsonArray();
        int total = 0;
        for (File file : files("mp3", "wav", "aiff", "aif", "au")) {
            long duration = durationMillis(file);
            if (duration <= 0) {
                continue;
            }
            if (total++ / perPage != page - 1) {
                continue;
            }
            String base = baseName(file.getName());
            int cut = base.indexOf('_');
            JsonObject preview = new JsonObject();
            preview.addProperty("url", mediaUrl(file));
            preview.addProperty("size", file.length());
            preview.addProperty("media_format", extension(file.getName()));
            JsonObject track = new JsonObject();
            track.addProperty("id", cut < 0 ? base : base.substring(0, cut));
            track.addProperty("name", cut < 0 ? base : base.substring(cut + 1));
            track.addProperty("duration", duration);
            track.add("preview", preview);
            for (String ext : new String[]{"jpg", "png"}) {
                File cover = new File(folder, base + "." + ext);
                if (cover.isFile()) {
                    JsonObject coverJson = new JsonObject();
                    coverJson.addProperty("thumb_url", mediaUrl(cover));
                    track.add("cover", coverJson);
                    break;
                }
            }
            tracks.add(track);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", total);
        answer.add("tracks", tracks);
        sendJson(exchange, answer.toString());
        return true;
    }

    /** The length of an audio file in ms; 0 when it cannot be read. */
    static long durationMillis(File file) {
        try {
            if (extension(file.getName()).equals("mp3")) {
                return mp3Millis(Files.readAllBytes(file.toPath()));
            }
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            return (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
        } catch (Exception e) {
            return 0;
        }
    }

    private static final int[][] MP3_KBPS = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},   // MPEG 1 layer III
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};      // MPEG 2 and 2.5

    /** Adds up the layer III frames after any ID3v2 tag. */
    private static long mp3Millis(byte[] b) {
        int i = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
        }
        double seconds = 0;
        while (i + 4 <= b.length) {
            int h = (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
            int version = (h >> 19) & 3;    // 3: MPEG 1, 2: MPEG 2, 0: MPEG 2.5
            int layer = (h >> 17) & 3;      // 1: layer III
            int kbpsIndex = (h >> 12) & 15;
            int rateIndex = (h >> 10) & 3;
            if ((h & 0xffe00000) != 0xffe00000 || version == 1 || layer != 1 || kbpsIndex == 0 || kbpsIndex == 15 || rateIndex == 3) {
                i++;
                continue;
            }
            int sampleRate = new int[]{44100, 48000, 32000}[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int samples = version == 3 ? 1152 : 576;
            int bitrate = MP3_KBPS[version == 3 ? 0 : 1][kbpsIndex] * 1000;
            seconds += (double) samples / sampleRate;
            i += samples / 8 * bitrate / sampleRate + ((h >> 9) & 1);
        }
        return Math.round(seconds * 1000);
    }
}
