/*
 * Stands in for the YouTube Data API v3 playlist feed (https://www.googleapis.com/youtube/v3/
 * playlistItems) and YouTube's thumbnail host (https://i.ytimg.com/vi/<id>/<size>.jpg), which
 * can't be reached here. It answers from stubs/videos.tsv (read from the working directory, the
 * project root under Maven), paging by maxResults and pageToken like the API, and draws each
 * thumbnail as a small solid-colour PNG.
 *
 * Use: call VideoFeedStandIn.install() before anything fetches; calling it again, also from
 * another Robolectric sandbox, does nothing. It routes http(s) URLs on those two hosts here and
 * every other URL to the JDK's own handlers, so the app's feed URLs stay as they are.
 * To make feeds fail: VideoFeedStandIn.setFeedsFailing(true) answers every feed request with
 * HTTP 503 until it is set back to false. A playlist id the data file lacks answers 404.
 */
package com.mivorio.dev385961.app736336.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class VideoFeedStandIn {

    // The handler factory is JVM-wide while each Robolectric sandbox loads its own copy of this
    // class, so both marks live in system properties.
    private static final String INSTALLED = "videofeedstandin.installed";
    private static final String FAILING = "videofeedstandin.failing";

    /** Rows of videos.tsv (playlistId, videoId, publishedAt, title, description) by playlist. */
    private static Map<String, List<String[]>> playlists;

    private VideoFeedStandIn() {
    }

    public static synchronized void install() {
        if (System.getProperty(INSTALLED) != null) return;
        final URL http;
        final URL https;
        try {
            // Made before the factory is set, these keep the JDK's handlers for other hosts.
            http = new URL("http://localhost/");
            https = new URL("https://localhost/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        URL.setURLStreamHandlerFactory(protocol -> {
            final URL base = protocol.equals("https") ? https : protocol.equals("http") ? http : null;
            if (base == null) return null;
            return new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    String host = url.getHost();
                    if (host.equals("www.googleapis.com") || host.equals("i.ytimg.com")) {
                        return new Connection(url);
                    }
                    return new URL(base, url.toString()).openConnection();
                }
            };
        });
        System.setProperty(INSTALLED, "true");
    }

    public static void setFeedsFailing(boolean failing) {
        System.setProperty(FAILING, Boolean.toString(failing));
    }

    private static synchronized Map<String, List<String[]>> playlists() throws IOException {
        if (playlists == null) {
            playlists = new HashMap<>();
            for (String line : Files.readAllLines(Paths.get("stubs", "videos.tsv"), StandardCharsets.UTF_8)) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] video = line.split("\t");
                playlists.computeIfAbsent(video[0], k -> new ArrayList<>()).add(video);
            }
        }
        return playlists;
    }

    /** Answers like HttpURLConnection: getInputStream throws for an error status. */
    private static final class Connection extends HttpURLConnection {

        private byte[] body = new byte[0];

        Connection(URL url) {
            super(url);
        }

        @Override
        public void connect() throws IOException {
            if (connected) return;
            try {
                answer();
            } catch (JSONException e) {
                throw new IOException(e);
            }
            responseMessage = responseCode == HTTP_OK ? "OK" : "Error";
            connected = true;
        }

        private void answer() throws IOException, JSONException {
            responseCode = HTTP_NOT_FOUND;
            Map<String, String> query = new HashMap<>();
            if (url.getQuery() != null) {
                for (String pair : url.getQuery().split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
                }
            }
            if (url.getHost().equals("i.ytimg.com")) {
                String[] path = url.getPath().split("/");
                if (path.length == 4 && path[1].equals("vi")) {
                    for (List<String[]> videos : playlists().values()) {
                        for (String[] video : videos) {
                            if (video[1].equals(path[2])) {
                                responseCode = HTTP_OK;
                                // Every size is the same 16x9 picture here, while YouTube's
                                // default, mqdefault and hqdefault images are larger and differ in
                                // size.
                                body = png(video[1].hashCode() & 0xffffff);
                            }
                        }
                    }
                }
            } else if (url.getPath().equals("/youtube/v3/playlistItems")) {
                // The API also requires a part parameter and a key or authorization, and it
                // accepts maxResults only up to 50. This stub reads just playlistId, pageToken and
                // maxResults, so requests lacking the others or asking for more still succeed.
                List<String[]> videos = playlists().get(query.get("playlistId"));
                String token = query.get("pageToken");
                if (Boolean.getBoolean(FAILING)) {
                    responseCode = HTTP_UNAVAILABLE;
                } else if (token != null && !token.matches("p\\d+")) {
                    responseCode = HTTP_BAD_REQUEST;
                } else if (videos != null) {
                    responseCode = HTTP_OK;
                    body = page(videos, token == null ? 0 : Integer.parseInt(token.substring(1)),
                            query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5);
                }
            }
        }

        /** The page from index start; its nextPageToken ("p" + next index) is there while videos remain. */
        private static byte[] page(List<String[]> videos, int start, int max) throws JSONException {
            JSONArray items = new JSONArray();
            int end = Math.min(start + max, videos.size());
            for (int i = start; i < end; i++) {
                String[] video = videos.get(i);
                JSONObject thumbnails = new JSONObject();
                for (String[] size : new String[][] {{"default", "default"}, {"medium", "mqdefault"}, {"high", "hqdefault"}}) {
                    thumbnails.put(size[0], new JSONObject().put("url", "https://i.ytimg.com/vi/" + video[1] + "/" + size[1] + ".jpg"));
                }
                items.put(new JSONObject().put("snippet", new JSONObject()
                        .put("publishedAt", video[2]).put("title", video[3]).put("description", video[4])
                        .put("thumbnails", thumbnails).put("resourceId", new JSONObject().put("videoId", video[1]))));
            }
            // Real responses also carry kind, etag, pageInfo and, past the first page,
            // prevPageToken; pages here hold only items and nextPageToken.
            JSONObject page = new JSONObject().put("items", items);
            if (end < videos.size()) page.put("nextPageToken", "p" + end);
            return page.toString().getBytes(StandardCharsets.UTF_8);
        }

        /** A 16x9 PNG of one colour: 8-bit RGB rows, each a filter byte 0 and its pixels. */
        private static byte[] png(int rgb) throws IOException {
            int width = 16;
            int height = 9;
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    deflater.write(0);
                    for (int x = 0; x < width; x++) {
                        deflater.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                    }
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream fields = new DataOutputStream(header);
            fields.writeInt(width);
            fields.writeInt(height);
            fields.write(new byte[] {8, 2, 0, 0, 0});
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        }

        private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
            DataOutputStream out = new DataOutputStream(png);
            CRC32 crc = new CRC32();
            crc.update(type.getBytes(StandardCharsets.US_ASCII));
            crc.update(data);
            out.writeInt(data.length);
            out.writeBytes(type);
            out.write(data);
            out.writeInt((int) crc.getValue());
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return responseCode;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            // An error status comes with no body here: getErrorStream is not overridden, so it
            // returns null as HttpURLConnection's own does, while the API sends a JSON error. No
            // headers are set either, so getContentType is null.
            if (responseCode >= 400) throw new IOException("HTTP " + responseCode + " for " + url);
            return new ByteArrayInputStream(body);
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
