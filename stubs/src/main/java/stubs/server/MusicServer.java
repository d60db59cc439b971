// Stand-in for the music service's web API and its catalog: the catalog's songs
// (GET /v1/catalog/us/songs?ids=<id>,<id>) and the signed-in user's library playlists
// (GET and POST /v1/me/library/playlists). Every request needs a developer token
// (Authorization: Bearer <token>); the library also needs the user's Music-User-Token. The music
// player engine stand-in reads its items' details from the same catalog (song).
package stubs.server;

import com.sun.net.httpserver.Headers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class MusicServer {
    /** id, name, artist, album, album artist, duration in ms. */
    private static final Object[][] SONGS = {
            {"1001", "Morning Lap", "The Pit Crew", "Grid Start", "The Pit Crew", 185000L},
            {"1002", "Slipstream", "The Pit Crew", "Grid Start", "The Pit Crew", 212000L},
            {"1003", "Chequered Flag", "Lena Marsh", "Final Lap", "Various Artists", 158000L},
            {"1004", "Night Circuit", "Lena Marsh", "Final Lap", "Various Artists", 241000L},
    };
    /** The library playlists of each user (by Music-User-Token). */
    private static final Map<String, JSONArray> playlists = new HashMap<>();

    private MusicServer() {
    }

    static void register() {
        LocalServer.handle("/v1/catalog/us/songs", (method, query, body) -> {
            developerToken();
            JSONArray data = new JSONArray();
            String ids = param(query, "ids");
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                JSONObject song = song(id);
                if (song != null) {
                    data.put(song);
                }
            }
            return new JSONObject().put("data", data).toString();
        });
        LocalServer.handle("/v1/me/library/playlists", (method, query, body) -> {
            developerToken();
            String user = header("Music-User-Token");
            if (user.isEmpty()) {
                throw new LocalServer.Status(403, error(403, "Forbidden"));
            }
            synchronized (playlists) {
                JSONArray mine = playlists.get(user);
                if (mine == null) {
                    mine = new JSONArray();
                    playlists.put(user, mine);
                }
                if (!"POST".equals(method)) {
                    return new JSONObject().put("data", mine).toString();
                }
                // Only attributes.name is read from the body; the real web API also takes
                // attributes.description and relationships such as tracks when it creates a
                // library playlist, which this stub ignores.
                JSONObject attributes = new JSONObject(body).optJSONObject("attributes");
                if (attributes == null || attributes.optString("name").isEmpty()) {
                    throw new LocalServer.Status(400, error(400, "attributes.name is required"));
                }
                JSONObject playlist = new JSONObject().put("id", "p." + (mine.length() + 1))
                        .put("type", "library-playlists")
                        .put("attributes", new JSONObject().put("name", attributes.optString("name")));
                mine.put(playlist);
                return new JSONObject().put("data", new JSONArray().put(playlist)).toString();
            }
        });
    }

    /** The catalog's song with that id, as the web API gives it, or null. */
    public static JSONObject song(String id) {
        for (Object[] song : SONGS) {
            if (song[0].equals(id)) {
                try {
                    // The real web API's song attributes carry more fields, such as artwork,
                    // genreNames and playParams, while this stub gives only these five.
                    return new JSONObject().put("id", song[0]).put("type", "songs").put("attributes", new JSONObject()
                            .put("name", song[1]).put("artistName", song[2]).put("albumName", song[3])
                            .put("albumArtistName", song[4]).put("durationInMillis", song[5]));
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static void developerToken() throws LocalServer.Status {
        String authorization = header("Authorization");
        // Any non-empty text after "Bearer " passes here, while the real web API accepts only a
        // valid signed developer token and answers 401 to any other.
        if (!authorization.startsWith("Bearer ") || authorization.substring(7).trim().isEmpty()) {
            throw new LocalServer.Status(401, error(401, "Unauthorized"));
        }
    }

    private static String header(String name) {
        Headers headers = LocalServer.requestHeaders.get();
        String value = headers == null ? null : headers.getFirst(name);
        return value == null ? "" : value;
    }

    private static String param(String query, String name) throws Exception {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String error(int status, String title) {
        return "{\"errors\":[{\"status\":\"" + status + "\",\"title\":\"" + title + "\"}]}";
    }
}
