// Stand-in for the app's backend and the outside services it calls (the PHP API on api.example,
// karaoke-api.example, karaoke-data.example and photo.example; the media hosts files.example, pictures.example,
// songs.example, media.example and songhost.example; Google's search suggestions; YouTube's mobile search page,
// watch pages and thumbnails; Facebook profile pictures; FCM's legacy send), which can't be had here.
// One JDK HttpServer on 127.0.0.1:80 and one HttpsServer on 127.0.0.1:443 (key store target/karaoke.jks),
// routed by Host header and path. Data is kept in memory as tables of rows; uploaded files go to a temp folder.
// Requests are url-encoded forms (multipart/form-data when a file is sent), as com.pelvevex.http.MakeParamsHttp builds them.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * All request handling funnels through handle, which parses the request and then calls route while
 * holding the class monitor. The public static synchronized accessors take the same monitor, so
 * the tables, push and mail maps, id counters and the shared date format are only touched by one
 * thread at a time, even though each server runs a cached thread pool.
 */
public class KaraokeServer {
    /**
     * Base URL put in front of stored relative image paths, as in "images/low/<saved name>", when
     * avatars and uploaded post images are sent back to the app.
     */
    private static final String FILES = "http://files.example/karaoke/";
    private static final String DEFAULT_AVATAR = "http://pictures.example/images/web/ava.png";
    /**
     * Default page size. page() also falls back to it whenever a request gives a limit of zero or
     * less, or leaves the limit out.
     */
    private static final int PAGE = 25;
    // The videos "YouTube" holds besides the karaokes the app has counted.
    private static final String[] CATALOGUE = {"Amazing Grace", "Auld Lang Syne", "Silent Night", "Jingle Bells",
            "Danny Boy", "Oh Susanna", "Scarborough Fair", "Greensleeves", "House of the Rising Sun", "Shenandoah",
            "Swing Low Sweet Chariot", "Twinkle Twinkle Little Star", "Yankee Doodle", "My Bonnie Lies over the Ocean",
            "Home on the Range", "When the Saints Go Marching In", "Red River Valley", "Oh My Darling Clementine",
            "Down by the Riverside", "Aloha Oe", "La Cucaracha", "Cielito Lindo", "O Sole Mio", "Santa Lucia",
            "Funiculi Funicula", "Arirang", "Sakura Sakura", "Happy Birthday to You"};
    /**
     * Timestamps are stored as text in this format. start() switches it to UTC before any row is
     * written. SimpleDateFormat is not thread-safe, so now() and within() only run under the class
     * lock that route holds.
     */
    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Table name to rows, in insertion order. Each row is a LinkedHashMap of column to value.
     * table() creates a missing table on first use, so reading a table that was never written
     * gives an empty list rather than null.
     */
    private static final Map<String, List<Map<String, Object>>> sTables = new HashMap<>();
    /**
     * Topic, with any "/topics/" prefix removed, to the raw data JSON of each message fcm()
     * accepted, oldest first. pushes() reads it.
     */
    private static final Map<String, List<String>> sPushes = new HashMap<>();
    /**
     * Email address to the mail texts forget_pass produced for it. mails() reads it.
     */
    private static final Map<String, List<String>> sMails = new HashMap<>();
    /**
     * Stays null until both servers have started, so a second call to start() returns at once.
     */
    private static HttpServer sHttp;
    private static File sDir;
    /**
     * One counter for row ids in every table and for saved file names. Ids therefore grow with
     * time across all tables, which is what newest() relies on. reset() does not clear it, so ids
     * keep rising after a reset.
     */
    private static int sNextId;
    /**
     * Counter behind the message_id in fcm replies. It starts at 1 for the first message and, like
     * sNextId, is not cleared by reset().
     */
    private static long sMessageId;

    /**
     * Builds the TLS context from the PKCS12 key store, then binds plain HTTP and HTTPS on
     * loopback. Both servers get the same handler, so a request is routed the same way whichever
     * port it arrives on. Any failure, such as a missing key store or a port that cannot be bound,
     * is rethrown unchecked.
     */
    public static synchronized void start() {
        if (sHttp != null) return;
        try {
            DATE.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Uploaded images and songs are written under this fresh temp folder. file() serves
            // them back from the same place.
            sDir = Files.createTempDirectory("karaoke-server").toFile();
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("target/karaoke.jks")) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            // Passing null trust managers and a null random source makes SSLContext use its
            // defaults. Only the server key is supplied.
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", KaraokeServer::handle);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
            sHttp = http;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        start();
    }

    // The data JSON of every FCM message sent to a topic ("/topics/user5" or "user5").
    public static synchronized List<String> pushes(String topic) {
        // Returns a copy, so the caller can keep or change the list without affecting the server's
        // record. The topic is normalised the same way fcm() does it, so "/topics/user5" and
        // "user5" read the same list.
        return new ArrayList<>(sPushes.getOrDefault(topic(topic), new ArrayList<>()));
    }

    // The mails forget_pass sent to an address.
    public static synchronized List<String> mails(String email) {
        // Also a copy. The list is empty for an address that never had a reset.
        return new ArrayList<>(sMails.getOrDefault(email, new ArrayList<>()));
    }

    // The reasons given in the reports about a post.
    public static synchronized List<String> reports(Object idPost) {
        // Reports are matched on the post id through eq(), so an int id and its string form both
        // find them. The reasons come back in the order they were filed.
        return where("reports", r -> eq(r.get("id_post"), idPost)).stream().map(r -> String.valueOf(r.get("reason"))).collect(Collectors.toList());
    }

    /**
     * Empties the data, the pushes and the mails. It keeps the temp folder, the files already
     * saved in it and both id counters.
     */
    public static synchronized void reset() {
        sTables.clear();
        sPushes.clear();
        sMails.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            // Drops a trailing port and lowercases the Host value, so "Host:443" style values
            // still match route's cases. A request with no Host header gets "null" here and ends
            // in a 404.
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase(Locale.US);
            // The query string is parsed twice. query stays the query alone, so an action given in
            // the URL can win over one in the body, while params gets the body fields merged on
            // top of the query.
            Params query = form(ex.getRequestURI().getRawQuery());
            Params params = form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String raw = new String(body, StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            // Filled by multipart() as {file name, bytes}. upload[1] stays null when no file part
            // was sent, and handlers test that slot to decide whether a file came with the
            // request.
            Object[] upload = new Object[2];
            // The boundary is everything after "boundary=" with quotes removed. A body whose type
            // mentions json is left unparsed into params and reaches route only as raw text, which
            // is how fcm() receives it.
            if (type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, upload);
            } else if (!type.contains("json")) {
                params.putAll(form(raw));
            }
            Object reply;
            try {
                // Runs route on the same monitor as the synchronized public methods, so concurrent
                // requests cannot interleave their table updates or id increments.
                synchronized (KaraokeServer.class) {
                    // Params.get never returns null, so a request with no action reaches the
                    // handlers with "" and falls through their switch to null, which becomes a
                    // 404.
                    reply = route(host, ex.getRequestURI().getPath(), query.containsKey("action") ? query.get("action") : params.get("action"),
                            params, upload, raw, ex.getRequestHeaders().getFirst("Authorization"));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = 500;
            }
            byte[] data = new byte[0];
            String contentType = "text/html; charset=utf-8";
            int code = 200;
            // The reply type decides the response. A String is sent as UTF-8 HTML-typed text, a
            // byte array as a PNG, a File with a type guessed from its name, an Integer as a bare
            // status code and null as 404.
            if (reply instanceof String) {
                data = ((String) reply).getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof byte[]) {
                data = (byte[]) reply;
                contentType = "image/png";
            } else if (reply instanceof File) {
                data = Files.readAllBytes(((File) reply).toPath());
                String guessed = URLConnection.guessContentTypeFromName(((File) reply).getName());
                contentType = guessed != null ? guessed : "application/octet-stream";
            } else {
                code = reply == null ? 404 : (Integer) reply;
            }
            ex.getResponseHeaders().set("Content-Type", contentType);
            // With HttpServer, a length of -1 means no body is sent. An empty string reply or a
            // status-only reply therefore goes out with headers alone.
            ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        } finally {
            ex.close();
        }
    }

    /**
     * Dispatches on host first and then on the last path segment. For example, a request to
     * ".../a_user.php" on any of the four API hosts goes to user(). The share page check comes
     * before the switch because one of its hosts also serves song files.
     */
    private static Object route(String host, String path, String action, Params p, Object[] upload, String raw, String auth) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("home") && (host.equals("share.example") || host.equals("songs.example"))) return share(p.get("song"));
        switch (host) {
            case "api.example":
            case "karaoke-api.example":
            case "karaoke-data.example":
            case "photo.example":
                switch (name) {
                    case "a_user.php":
                        return user(action, p, upload);
                    case "a_post.php":
                        return post(action, p, upload);
                    case "a_song.php":
                        return song(action, p, upload);
                    case "a_karaoke.php":
                        return karaoke(action, p);
                    case "a_photo.php":
                        // The only photo action. It returns a link named after today's UTC date,
                        // such as "<yyyy-MM-dd>.png", which the picture host case below will
                        // answer with a generated image.
                        return action.equals("best_date") ? json(row("link", now().substring(0, 10) + ".png")) : null;
                }
                return null;
            case "files.example":
                return file("images", name);
            case "songs.example":
            case "media.example":
            case "songhost.example":
                return file("song", name);
            case "pictures.example":
                // Serves a generated PNG only for the default avatar path and for date-named
                // images. Any other name there is a 404.
                return path.equals("/images/web/ava.png") || name.matches("\\d{4}-\\d\\d-\\d\\d\\.png") ? png(name) : null;
            case "i.ytimg.com":
            case "img.youtube.com":
            case "graph.facebook.com":
                // Thumbnails and profile pictures are generated from the whole path, so the same
                // URL always gives the same colour and different videos usually differ.
                return png(path);
            case "suggestqueries.google.com":
                return suggest(p.get("q"));
            case "m.youtube.com":
            case "www.youtube.com":
            case "youtube.com":
                // Any page on the video hosts other than "results" is treated as a watch page
                // keyed by the v parameter. The short-link host instead takes the id from the last
                // path segment.
                return name.equals("results") ? results(p.get("search_query")) : watch(p.get("v"));
            case "youtu.be":
                return watch(name);
            case "fcm.googleapis.com":
                return fcm(raw, auth);
        }
        return null;
    }

    // ---- a_user.php ----

    private static Object user(String action, Params p, Object[] upload) throws IOException {
        // Looked up before the switch for every action. Cases that identify the user another way
        // overwrite u, such as login by email.
        Map<String, Object> u = find("users", "id", p.get("id"));
        switch (action) {
            case "login":
                u = find("users", "email", p.get("email"));
                // A social login for an unknown email creates the account with the password it
                // sent. The password check just below then passes, so the first social login
                // always succeeds. A failed login answers the text "0".
                if (u == null && p.get("type").equals("social")) {
                    u = addUser(p.get("email"), p.get("password"), "social", p.get("name"), p.get("avatar"));
                }
                return u != null && eq(u.get("password"), p.get("password")) ? json(userJson(u, "")) : "0";
            case "register":
                // A duplicate email is refused with a plain message instead of "0". Otherwise the
                // reply is the new user's JSON.
                if (find("users", "email", p.get("email")) != null) return "This email is already registered!";
                return json(userJson(addUser(p.get("email"), p.get("password"), "normal", p.get("name"), ""), ""));
            case "forget_pass":
                u = find("users", "email", p.get("email"));
                // Only accounts registered normally can be reset. Social accounts and unknown
                // emails get "0", and no mail is recorded for them.
                if (u == null || !eq(u.get("type"), "normal")) return "0";
                // Gives a random eight-digit password: 10000000 plus a value from 0 to 89999999,
                // so from 10000000 to 99999999. The text recorded in sMails is the only place the
                // new password can be read.
                u.put("password", Integer.toString(10000000 + new Random().nextInt(90000000)));
                sMails.computeIfAbsent(p.get("email"), k -> new ArrayList<>()).add("Your new password: " + u.get("password"));
                return "1";
            case "change_pass":
                // If the id matches no user, the same value is tried as an email address.
                if (u == null) u = find("users", "email", p.get("id"));
                if (u == null || !eq(u.get("password"), p.get("old_password"))) return "0";
                u.put("password", p.get("new_password"));
                return json(userJson(u, ""));
            case "update_profile":
                if (u == null) return "0";
                u.put("name", p.get("name"));
                u.put("description", p.get("description"));
                u.put("email", p.get("email"));
                // An avatar parameter replaces the stored one only when it is non-empty. An
                // uploaded file then overrides it with a path relative to FILES, and also adds a
                // type_post 2 post on the user's own wall that carries the image.
                if (!p.get("avatar").isEmpty()) u.put("avatar", p.get("avatar"));
                if (upload[1] != null) {
                    String image = "images/low/" + save("images", upload);
                    u.put("avatar", image);
                    add("posts", "id_user", u.get("id"), "id_user_follow", u.get("id"), "content", "", "type_post", 2,
                            "link", FILES + image, "title", "", "image", FILES + image, "count_like", 0, "count_dislike", 0);
                }
                return json(userJson(u, ""));
            case "insert_message":
                add("messages", "from_user_id", p.num("from_user_id"), "to_user_id", p.num("to_user_id"), "message", p.get("message"));
                return "1";
            case "search_user_with_key":
                // An empty keyword matches every user, because every string contains "". This
                // variant always pages by PAGE and returns a reduced record. The next action takes
                // the limit from the request and returns the full userJson.
                return json(page(matching(p.get("keyword")), p.num("offset"), PAGE).stream().map(r -> row("id", r.get("id"), "name", r.get("name"),
                        "avatar", avatar(r), "email", r.get("email"), "description", r.get("description"), "time", r.get("time"))).collect(Collectors.toList()));
            case "search_user_by_name_or_mail":
                return json(page(matching(p.get("keyword")), p.num("offset"), p.num("limit")).stream()
                        .map(r -> userJson(r, p.get("id_user"))).collect(Collectors.toList()));
            case "get_follow_user_list":
                // With is_following "true", the list holds the users id_user follows (rows where
                // from = id_user, listing each "to"). Otherwise it holds their followers. Newest
                // follow first, filtered by keyword, and paged after the filter.
                boolean following = p.get("is_following").equals("true");
                List<Map<String, Object>> users = new ArrayList<>();
                for (Map<String, Object> f : newest(where("follows", f -> eq(f.get(following ? "from" : "to"), p.get("id_user"))))) {
                    // user() gives a blank placeholder for ids whose account is gone, so a follow
                    // row left behind still yields an entry.
                    Map<String, Object> other = user(f.get(following ? "to" : "from"));
                    if (contains(other, p.get("keyword"))) users.add(userJson(other, p.get("id_me")));
                }
                return json(page(users, p.num("offset"), p.num("limit")));
            case "is_follow_user":
                return follows(p.get("id_user"), p.get("id_friend")) ? "1" : "0";
            case "count_follow":
                return json(row("count_follower", where("follows", f -> eq(f.get("to"), p.get("id"))).size(),
                        "count_following", where("follows", f -> eq(f.get("from"), p.get("id"))).size()));
            case "follow_friend":
                int me = p.num("id_user");
                int friend = p.num("id_friend");
                // A request to follow oneself or an unknown user is refused with "0". Following
                // someone already followed, or unfollowing someone not followed, is a no-op that
                // still answers "1", so no duplicate follow rows are made.
                if (find("users", "id", friend) == null || me == friend) return "0";
                Map<String, Object> follow = find("follows", "from", me, "to", friend);
                if (p.get("follow").equals("true") && follow == null) {
                    add("follows", "from", me, "to", friend);
                    notify(me, friend, me, "follow", "Follow", "", "");
                } else if (!p.get("follow").equals("true") && follow != null) {
                    table("follows").remove(follow);
                }
                return "1";
        }
        return null;
    }

    /**
     * Every new account starts with permission "0" and empty description, country and mess_id.
     * add() supplies the id and the time.
     */
    private static Map<String, Object> addUser(String email, String password, String type, String name, String avatar) {
        return add("users", "email", email, "password", password, "type", type, "name", name, "avatar", avatar,
                "description", "", "permission", "0", "country", "", "mess_id", "");
    }

    /**
     * Builds the full user record from live data. total_song and total_view are summed from the
     * songs table. rank is the position in topUsers over all songs plus one, and a user without
     * songs gets 0 because indexOf gives -1. is_following tells whether viewerId follows this
     * user, and an empty viewerId matches no follow row.
     */
    private static Map<String, Object> userJson(Map<String, Object> u, String viewerId) {
        int songs = 0;
        int views = 0;
        for (Map<String, Object> s : where("songs", s -> eq(s.get("id_user"), u.get("id")))) {
            songs++;
            views += num(s.get("count_view"));
        }
        return row("id", u.get("id"), "name", u.get("name"), "avatar", avatar(u), "email", u.get("email"), "address", "",
                "description", u.get("description"), "web", "", "permission", u.get("permission"), "country", u.get("country"),
                "time", u.get("time"), "mess_id", u.get("mess_id"), "total_song", songs, "total_view", views,
                "rank", topUsers(table("songs")).indexOf(num(u.get("id"))) + 1,
                "count_follower", where("follows", f -> eq(f.get("to"), u.get("id"))).size(),
                "count_following", where("follows", f -> eq(f.get("from"), u.get("id"))).size(),
                "is_following", follows(viewerId, u.get("id")) ? 1 : 0);
    }

    private static String avatar(Map<String, Object> u) {
        String avatar = String.valueOf(u.get("avatar"));
        // An empty avatar gives the default. A value starting with "http" is returned as is.
        // Anything else is taken as a path under FILES, so "images/low/7_a.png" becomes FILES plus
        // that path.
        return avatar.isEmpty() ? DEFAULT_AVATAR : avatar.startsWith("http") ? avatar : FILES + avatar;
    }

    private static Map<String, Object> user(Object id) {
        Map<String, Object> u = find("users", "id", id);
        // Unknown ids give a placeholder row with empty fields, so callers can build JSON for rows
        // whose author has been removed without null checks.
        return u != null ? u : row("id", num(id), "name", "", "avatar", "", "email", "", "description", "");
    }

    private static List<Map<String, Object>> matching(String keyword) {
        return where("users", u -> contains(u, keyword));
    }

    private static boolean contains(Map<String, Object> u, String keyword) {
        // Case-insensitive substring match on name or email, both lowercased with the US locale.
        String key = keyword.toLowerCase(Locale.US);
        return String.valueOf(u.get("name")).toLowerCase(Locale.US).contains(key) || String.valueOf(u.get("email")).toLowerCase(Locale.US).contains(key);
    }

    private static boolean follows(Object from, Object to) {
        return find("follows", "from", from, "to", to) != null;
    }

    // User ids with songs among the given ones, most viewed first.
    private static List<Integer> topUsers(List<Map<String, Object>> songs) {
        // Per user, index 0 holds total views and index 1 the number of songs.
        Map<Integer, int[]> totals = new HashMap<>();
        for (Map<String, Object> s : songs) {
            int[] t = totals.computeIfAbsent(num(s.get("id_user")), k -> new int[2]);
            t[0] += num(s.get("count_view"));
            t[1]++;
        }
        List<Integer> ids = new ArrayList<>(totals.keySet());
        // Sorts by total views descending, then by song count descending, then by id ascending.
        // For example, user 3 with 10 views over two songs ranks above user 5 with 10 views on one
        // song, and user 5 above user 8 in a full tie.
        ids.sort(Comparator.<Integer>comparingInt(id -> -totals.get(id)[0]).thenComparingInt(id -> -totals.get(id)[1]).thenComparingInt(id -> id));
        return ids;
    }

    // ---- a_post.php ----

    private static Object post(String action, Params p, Object[] upload) throws IOException {
        // Looked up from the id parameter before the switch. Actions that locate the post
        // differently reassign it.
        Map<String, Object> post = find("posts", "id", p.get("id"));
        switch (action) {
            case "get_follow_user_song_list": {
                // RequestUser.getFollowUserSongList passes (limit, offset, my_follow_song, idUser) through get_post_by_user's keys:
                // my_follow_song 1 = the user's own items and those of the users they follow, otherwise everybody's.
                String me = p.get("id_user");
                // Because of that key mix-up, the limit field carries the my_follow_song flag,
                // post_offset carries the offset and song_offset carries the page size, with PAGE
                // when it is zero or absent.
                boolean mine = p.get("limit").equals("1");
                Predicate<Map<String, Object>> from = r -> !mine || eq(r.get("id_user"), me) || follows(me, r.get("id_user"));
                List<Map<String, Object>> feed = new ArrayList<>(where("songs", from));
                feed.addAll(where("posts", from));
                // Songs and posts are merged and sorted newest first by their shared id sequence.
                // Song rows are recognised by having both link and id_karaoke, which post rows
                // never have.
                return json(page(newest(feed), p.num("post_offset"), p.num("song_offset") > 0 ? p.num("song_offset") : PAGE).stream()
                        .map(r -> r.containsKey("link") && r.containsKey("id_karaoke") ? songJson(r, null) : postJson(r)).collect(Collectors.toList()));
            }
            case "get_post_by_user": {
                String id = p.get("id_user");
                int limit = p.num("limit") > 0 ? p.num("limit") : PAGE;
                List<Map<String, Object>> feed = new ArrayList<>();
                // Songs and posts are paged separately, each with its own offset but the same
                // limit. The reply is that page of songs followed by that page of posts, not one
                // interleaved list. Posts include those others wrote on this user's wall.
                for (Map<String, Object> s : page(newest(where("songs", s -> eq(s.get("id_user"), id))), p.num("song_offset"), limit)) {
                    feed.add(songJson(s, null));
                }
                for (Map<String, Object> q : page(newest(where("posts", q -> eq(q.get("id_user"), id) || eq(q.get("id_user_follow"), id))), p.num("post_offset"), limit)) {
                    feed.add(postJson(q));
                }
                return json(feed);
            }
            case "get_action_noti":
                return json(page(newest(where("notis", n -> eq(n.get("id_noti_to_user"), p.get("id_user")))), p.num("offset"), PAGE)
                        .stream().map(KaraokeServer::notiJson).collect(Collectors.toList()));
            case "count_action_noti": {
                Map<String, Object> u = find("users", "id", p.get("id"));
                if (u != null) {
                    // Polling the unread count also stores the sender's token in mess_id and, when
                    // one is given, their country. The reply is the number of unread notifications
                    // as text.
                    u.put("mess_id", p.get("token"));
                    if (!p.get("country").isEmpty()) u.put("country", p.get("country"));
                }
                return where("notis", n -> eq(n.get("id_noti_to_user"), p.get("id")) && num(n.get("is_read")) == 0).size() + "";
            }
            case "update_is_read_noti":
                for (Map<String, Object> n : where("notis", n -> eq(n.get("id_noti_to_user"), p.get("id")))) n.put("is_read", 1);
                return "1";
            case "delete_action_noti":
                // A missing id makes find() return null, and remove(null) on the list just returns
                // false, so the reply is "0".
                return table("notis").remove(find("notis", "id", p.get("id"))) ? "1" : "0";
            case "insert_action_noti":
                notify(p.num("id_noti_from_user"), p.num("id_noti_to_user"), p.num("id_main_post"), p.get("post_type"),
                        p.get("content"), p.get("post_title"), p.get("post_image"));
                return "1";
            case "get_post_by_user_and_type":
                return json(page(newest(where("posts", q -> eq(q.get("id_user"), p.get("id_user")) && eq(q.get("type_post"), p.get("type_post")))),
                        p.num("offset"), p.num("limit")).stream().map(KaraokeServer::postJson).collect(Collectors.toList()));
            case "get_post_by_id":
                return post == null ? "0" : json(postJson(post));
            case "get_post_by_image":
                post = find("posts", "id_user", p.get("id_user"), "image", p.get("image"));
                return post == null ? "0" : json(postJson(post));
            case "get_user_post_comment_by_post_id":
                return json(page(newest(where("post_comments", c -> eq(c.get("id_post"), p.get("id_post")))), p.num("offset"), PAGE)
                        .stream().map(KaraokeServer::postCommentJson).collect(Collectors.toList()));
            case "like_item": {
                // The table parameter picks posts for "user_post" and post comments for anything
                // else. The column is set to the given number rather than incremented, with a
                // non-numeric value stored as 0.
                Map<String, Object> item = find(p.get("table").equals("user_post") ? "posts" : "post_comments", "id", p.get("id"));
                if (item == null) return "0";
                item.put(p.get("column"), p.num("value"));
                return "Success";
            }
            case "insert_user_post_comment": {
                post = find("posts", "id", p.get("id_post"));
                // Refuses a comment on an unknown post or by an unknown user. On success the
                // post's author is notified, unless they commented themselves, and the new
                // comment's JSON is returned.
                if (post == null || find("users", "id", p.get("id_user")) == null) return "0";
                Map<String, Object> c = add("post_comments", "id_post", post.get("id"), "user_id", p.num("id_user"),
                        "content", p.get("content"), "count_like", 0, "count_dislike", 0);
                notify(p.num("id_user"), num(post.get("id_user")), num(post.get("id")), "add_post_comment", p.get("content"),
                        String.valueOf(post.get("content")), String.valueOf(post.get("image")));
                return json(postCommentJson(c));
            }
            case "edit_user_post_comment": {
                Map<String, Object> c = find("post_comments", "id", p.get("id"));
                if (c == null) return "0";
                c.put("content", p.get("content"));
                return "Success";
            }
            case "edit_user_post":
                if (post == null) return "0";
                post.put("content", p.get("content"));
                return "Success";
            case "insert_user_post": {
                int author = p.num("id_user");
                // With no id_user_follow, or a value of 0, the post goes on the author's own wall.
                int wall = p.num("id_user_follow") > 0 ? p.num("id_user_follow") : author;
                if (find("users", "id", author) == null) return "0";
                String image = p.get("image");
                String link = p.get("link");
                if (upload[1] != null) {
                    // An uploaded file replaces both image and link with the URL of the saved
                    // file.
                    image = link = FILES + "images/low/" + save("images", upload);
                }
                post = add("posts", "id_user", author, "id_user_follow", wall, "content", p.get("content"), "type_post", p.num("type_post"),
                        "link", link, "title", p.get("title"), "image", image, "count_like", 0, "count_dislike", 0);
                // A post on someone else's wall notifies only that wall's owner. A post on one's
                // own wall notifies every follower.
                List<Object> readers = new ArrayList<>();
                if (wall != author) {
                    readers.add(wall);
                } else {
                    for (Map<String, Object> f : where("follows", f -> eq(f.get("to"), author))) readers.add(f.get("from"));
                }
                for (Object reader : readers) {
                    notify(author, num(reader), num(post.get("id")), "add_post", p.get("content"), p.get("content"), image);
                }
                return json(postJson(post));
            }
            case "delete_user_post_comment":
                return table("post_comments").remove(find("post_comments", "id", p.get("id"))) ? "Success" : "0";
            case "delete_user_post":
                // Either the author or the owner of the wall it sits on may delete a post. Its
                // comments are removed with it.
                if (post == null || !(eq(post.get("id_user"), p.get("id_user")) || eq(post.get("id_user_follow"), p.get("id_user")))) return "0";
                Object id = post.get("id");
                table("posts").remove(post);
                table("post_comments").removeIf(c -> eq(c.get("id_post"), id));
                return "Success";
            case "report":
                // No check that the post exists. The report is stored as sent and read back
                // through reports().
                add("reports", "id_post", p.get("id_post"), "id_user", p.get("id_user"), "reason", p.get("reason"));
                return "1";
        }
        return null;
    }

    private static Map<String, Object> postJson(Map<String, Object> q) {
        Map<String, Object> author = user(q.get("id_user"));
        Map<String, Object> wall = user(q.get("id_user_follow"));
        // Comments newest first. The first one is shown inline as the latest comment, and
        // count_comment is the total.
        List<Map<String, Object>> comments = newest(where("post_comments", c -> eq(c.get("id_post"), q.get("id"))));
        Map<String, Object> m = row("type", "user_post", "id", q.get("id"), "content", q.get("content"), "count_like", q.get("count_like"),
                "count_dislike", q.get("count_dislike"), "id_user", q.get("id_user"), "id_user_follow", q.get("id_user_follow"), "time", q.get("time"),
                "user_post_name", author.get("name"), "user_post_avatar", avatar(author), "user_follow_name", wall.get("name"),
                "user_follow_avatar", avatar(wall), "type_post", q.get("type_post"), "image", q.get("image"), "link", q.get("link"),
                "title", q.get("title"), "count_comment", comments.size());
        if (!comments.isEmpty()) {
            Map<String, Object> c = comments.get(0);
            Map<String, Object> cu = user(c.get("user_id"));
            m.putAll(row("user_post_comment_id", c.get("id"), "user_post_comment_content", c.get("content"),
                    "user_post_comment_count_dislike", c.get("count_dislike"), "user_post_comment_count_like", c.get("count_like"),
                    "user_post_comment_time", c.get("time"), "user_post_comment_user_id", c.get("user_id"),
                    "user_post_comment_name", cu.get("name"), "user_post_comment_avatar", avatar(cu)));
        }
        return m;
    }

    private static Map<String, Object> postCommentJson(Map<String, Object> c) {
        Map<String, Object> u = user(c.get("user_id"));
        return row("id", c.get("id"), "id_post", c.get("id_post"), "user_id", c.get("user_id"), "content", c.get("content"),
                "count_like", c.get("count_like"), "count_dislike", c.get("count_dislike"), "time", c.get("time"),
                "user_name", u.get("name"), "user_avatar", avatar(u));
    }

    private static void notify(int from, int to, int mainId, String type, String content, String title, String image) {
        // No notification for actions on one's own content, or when the recipient id is 0, which
        // is what num() gives for a missing or non-numeric id.
        if (from == to || to == 0) return;
        add("notis", "id_noti_to_user", to, "id_main_post", mainId, "id_noti_from_user", from, "post_type", type,
                "content", content, "is_read", 0, "post_title", title, "post_image", image);
    }

    private static Map<String, Object> notiJson(Map<String, Object> n) {
        Map<String, Object> from = user(n.get("id_noti_from_user"));
        // Copies every stored column of the notification and adds the sender's name and avatar.
        // The stored row itself is left unchanged.
        Map<String, Object> m = new LinkedHashMap<>(n);
        m.put("from_user_name", from.get("name"));
        m.put("from_user_avatar", avatar(from));
        return m;
    }

    // ---- a_song.php ----

    private static Object song(String action, Params p, Object[] upload) throws IOException {
        Map<String, Object> s = find("songs", "id", p.get("id"));
        switch (action) {
            case "upload": {
                int owner = p.num("id_user");
                // An upload without a file part, or by an unknown user, gets "0". The song's link
                // is only the saved file name, which the song hosts serve from the song folder.
                if (upload[1] == null || find("users", "id", owner) == null) return "0";
                s = add("songs", "id_user", owner, "name", p.get("name"), "link", save("song", upload), "country", p.get("country"),
                        "id_karaoke", p.get("id_karaoke"), "yt_name", p.get("name"), "yt_image", p.get("image"), "post_title", p.get("post_title"),
                        "count_like", 0, "count_dislike", 0, "count_view", 0, "count_download", 0, "state", 0);
                for (Map<String, Object> f : where("follows", f -> eq(f.get("to"), owner))) {
                    notify(owner, num(f.get("from")), num(s.get("id")), "add_song", p.get("name"), p.get("post_title"), p.get("image"));
                }
                return "done";
            }
            case "get_song_by_user": {
                // id_friend takes priority when present, so one action lists either the caller's
                // songs or another user's.
                String owner = p.get("id_friend").isEmpty() ? p.get("id_user") : p.get("id_friend");
                return songs(where("songs", r -> eq(r.get("id_user"), owner)), p, "");
            }
            case "get_new_songs":
                return songs(where("songs", r -> within(r.get("country"), r.get("time"), p)), p, p.get("sort"));
            case "get_new_songs_by_yt_id":
                // The country passed to within here is always "", so the song's own country is
                // never compared. It only matches when the request's country filter is empty or
                // means any.
                return songs(where("songs", r -> eq(r.get("id_karaoke"), p.get("yt_id")) && within("", r.get("time"), p)), p, p.get("sort"));
            case "get_top_users": {
                List<Integer> ids = topUsers(where("songs", r -> within(r.get("country"), r.get("time"), p)));
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Integer id : page(ids, p.num("offset"), PAGE)) {
                    Map<String, Object> m = userJson(user(id), p.get("id_user"));
                    // The rank from userJson counts every song. It is replaced by the position in
                    // this filtered ranking, so a user can rank 1 for a given week and country.
                    m.put("rank", ids.indexOf(id) + 1);
                    rows.add(m);
                }
                return json(rows);
            }
            case "get_all_comments": {
                List<Map<String, Object>> rows = new ArrayList<>();
                // Keeps comments whose song still exists and passes the country and time filter.
                // The country comes from the song and the time from the comment.
                List<Map<String, Object>> comments = where("song_comments", c -> {
                    Map<String, Object> song = find("songs", "id", c.get("id_song"));
                    return song != null && within(song.get("country"), c.get("time"), p);
                });
                // Comments sorted by likes, ties newest first. Each one is returned as its song's
                // record with that comment shown instead of the song's most liked one.
                for (Map<String, Object> c : page(sorted(comments, "count_like"), p.num("offset"), PAGE)) {
                    rows.add(songJson(find("songs", "id", c.get("id_song")), c));
                }
                return json(rows);
            }
            case "update_item": {
                if (s == null) return "0";
                String column = p.get("column");
                // "sub" subtracts 1 and any other type adds 1, never going below 0. For example, a
                // count_view of 0 with type "sub" stays 0.
                s.put(column, Math.max(0, num(s.get(column)) + (p.get("type").equals("sub") ? -1 : 1)));
                return "1";
            }
            case "update_unable_song": {
                // The id here is a karaoke's yt_id. A karaoke marked this way is left out of
                // get_songs.
                Map<String, Object> k = find("karaokes", "yt_id", p.get("id"));
                if (k == null) return "0";
                k.put("unable", 1);
                return "1";
            }
            case "insert_comment": {
                s = find("songs", "id", p.get("id_song"));
                if (s == null || find("users", "id", p.get("id_user")) == null) return "0";
                add("song_comments", "id_song", s.get("id"), "id_user", p.num("id_user"), "content", p.get("content"), "count_like", 0, "count_dislike", 0);
                notify(p.num("id_user"), num(s.get("id_user")), num(s.get("id")), "comment_song", p.get("content"),
                        String.valueOf(s.get("name")), String.valueOf(s.get("yt_image")));
                // Answers with the song's first page of comments, newest first, which now includes
                // the new one.
                return comments(s.get("id"), 0, "NEW");
            }
            case "delete_karaoke_new":
                return table("karaokes").remove(find("karaokes", "yt_id", p.get("id"))) ? "1" : "0";
            case "block_user": {
                Map<String, Object> u = find("users", "id", p.get("id"));
                if (u == null) return "0";
                u.put("permission", p.get("permission"));
                return json(userJson(u, ""));
            }
            case "delete_comment":
                return table("song_comments").remove(find("song_comments", "id", p.get("id"))) ? "1" : "0";
            case "like_comment":
            case "dislike_comment": {
                Map<String, Object> c = find("song_comments", "id", p.get("id"));
                if (c == null) return "0";
                String column = action.equals("like_comment") ? "count_like" : "count_dislike";
                // Adds value, which may be negative, and keeps the result at 0 or above. For
                // example, 2 likes plus -5 gives 0.
                c.put(column, Math.max(0, num(c.get(column)) + p.num("value")));
                return "1";
            }
            case "edit_comment": {
                Map<String, Object> c = find("song_comments", "id", p.get("id"));
                if (c == null) return "0";
                c.put("content", p.get("content"));
                return "1";
            }
            case "get_comment_by_song":
                return comments(p.get("id_song"), p.num("offset"), p.get("sort"));
            case "get_user_by_id": {
                Map<String, Object> u = find("users", "id", p.get("id"));
                return u == null ? "0" : json(userJson(u, ""));
            }
            case "get_song_by_id":
                return s == null ? "0" : json(songJson(s, null));
            case "count_songs": {
                int views = 0;
                int dislikes = 0;
                int likes = 0;
                for (Map<String, Object> r : table("songs")) {
                    views += num(r.get("count_view"));
                    dislikes += num(r.get("count_dislike"));
                    likes += num(r.get("count_like"));
                }
                // Six totals in a fixed order: users with at least one song, songs, song comments,
                // total views, total dislikes and total likes. Each is wrapped as {"total": n}.
                return json(Arrays.asList(row("total", topUsers(table("songs")).size()), row("total", table("songs").size()),
                        row("total", table("song_comments").size()), row("total", views), row("total", dislikes), row("total", likes)));
            }
            case "delete": {
                if (s == null) return "0";
                Object id = s.get("id");
                table("songs").remove(s);
                table("song_comments").removeIf(c -> eq(c.get("id_song"), id));
                // Also deletes the stored audio file. The song's link holds the saved file name
                // under the song folder.
                new File(sDir, "song/" + s.get("link")).delete();
                return "1";
            }
        }
        return null;
    }

    private static String songs(List<Map<String, Object>> songs, Params p, String sort) {
        return json(page(sorted(songs, sort), p.num("offset"), PAGE).stream().map(r -> songJson(r, null)).collect(Collectors.toList()));
    }

    // A song with its first comment: the given one, else its most liked.
    private static Map<String, Object> songJson(Map<String, Object> s, Map<String, Object> comment) {
        Map<String, Object> u = user(s.get("id_user"));
        // Sorted by likes with ties going to the newest, so the most liked comment comes first
        // when no comment is passed in.
        List<Map<String, Object>> comments = sorted(where("song_comments", c -> eq(c.get("id_song"), s.get("id"))), "count_like");
        Map<String, Object> m = row("type", "song", "id", s.get("id"), "name", s.get("name"), "link", s.get("link"), "country", s.get("country"),
                "id_user", s.get("id_user"), "u_name", u.get("name"), "u_image", avatar(u), "c_time", s.get("time"),
                "count_like", s.get("count_like"), "count_dislike", s.get("count_dislike"), "count_view", s.get("count_view"),
                "count_download", s.get("count_download"), "state", s.get("state"), "count_comment", comments.size(),
                "id_karaoke", s.get("id_karaoke"), "yt_name", s.get("yt_name"), "yt_image", s.get("yt_image"), "post_title", s.get("post_title"));
        Map<String, Object> c = comment != null ? comment : comments.isEmpty() ? null : comments.get(0);
        if (c != null) {
            Map<String, Object> cu = user(c.get("id_user"));
            m.putAll(row("id_comment", c.get("id"), "content", c.get("content"), "comment_user_ava", avatar(cu),
                    "comment_user_name", cu.get("name"), "comment_user_id", c.get("id_user"), "c_like", c.get("count_like")));
        }
        return m;
    }

    private static String comments(Object songId, int offset, String sort) {
        List<Map<String, Object>> comments = where("song_comments", c -> eq(c.get("id_song"), songId));
        // "TOP" orders by likes. Any other sort, including an empty one, gives newest first.
        return json(page(sorted(comments, sort.equals("TOP") ? "count_like" : ""), offset, PAGE).stream().map(c -> {
            Map<String, Object> u = user(c.get("id_user"));
            return row("id", c.get("id"), "id_song", c.get("id_song"), "id_user", c.get("id_user"), "content", c.get("content"),
                    "time", c.get("time"), "count_like", c.get("count_like"), "count_dislike", c.get("count_dislike"),
                    "name", u.get("name"), "avatar", avatar(u));
        }).collect(Collectors.toList()));
    }

    // ---- a_karaoke.php: the karaokes the app has counted ----

    private static Object karaoke(String action, Params p) {
        switch (action) {
            case "count": {
                Map<String, Object> k = find("karaokes", "yt_id", p.get("yt_id"));
                if (k == null) {
                    // A karaoke's first count creates its row with count_view 1 and marks it
                    // playable.
                    add("karaokes", "yt_id", p.get("yt_id"), "name", p.get("name"), "image", p.get("image"), "country", p.get("country"),
                            "count_view", 1, "unable", 0);
                } else {
                    k.put("count_view", num(k.get("count_view")) + 1);
                    // Refreshing the time on each count makes the time filters of get_songs select
                    // karaokes by when they were last played, not when they were first counted.
                    k.put("time", now());
                    // The name and image are replaced only when update is "ALLOW_UPDATE" and the
                    // new value is non-empty.
                    if (p.get("update").equals("ALLOW_UPDATE") && !p.get("name").isEmpty()) k.put("name", p.get("name"));
                    if (p.get("update").equals("ALLOW_UPDATE") && !p.get("image").isEmpty()) k.put("image", p.get("image"));
                }
                return "1";
            }
            case "get_songs":
                return karaokes(page(sorted(where("karaokes", k -> num(k.get("unable")) == 0 && within(k.get("country"), k.get("time"), p)),
                        "count_view"), p.num("offset"), PAGE));
            case "get_record_data": {
                // The app sends an SQL fragment: yt_id='x' or name='x' or ...
                Set<String> values = new LinkedHashSet<>();
                // Extracts every single-quoted literal and turns doubled quotes back into one
                // quote. For example, "yt_id='ab' or name='Rock ''n'' Roll'" gives the set {"ab",
                // "Rock 'n' Roll"}, and a karaoke matches if its yt_id or name is in it.
                Matcher m = Pattern.compile("'((?:[^']|'')*)'").matcher(p.get("where"));
                while (m.find()) values.add(m.group(1).replace("''", "'"));
                return karaokes(where("karaokes", k -> values.contains(String.valueOf(k.get("yt_id"))) || values.contains(String.valueOf(k.get("name")))));
            }
        }
        return null;
    }

    private static String karaokes(List<Map<String, Object>> list) {
        // The app reads karaokes under other key names: the image is sent as device_id and the
        // view count as size.
        return json(list.stream().map(k -> row("yt_id", k.get("yt_id"), "name", k.get("name"), "device_id", k.get("image"),
                "size", k.get("count_view"), "country", k.get("country"))).collect(Collectors.toList()));
    }

    // ---- Google suggestions, YouTube pages, FCM ----

    // Every video: the catalogue plus the counted karaokes, as {id, title, thumbnail}.
    private static List<String[]> videos() {
        Map<String, String[]> all = new LinkedHashMap<>();
        for (String song : CATALOGUE) {
            String title = song + " - Karaoke Version";
            // Each catalogue video gets an id made from the first 8 bytes of the MD5 of its title,
            // base64url-encoded without padding, which gives 11 characters. The same title always
            // yields the same id across runs.
            String id = Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOf(md5(title), 8));
            all.put(id, new String[]{id, title, "https://i.ytimg.com/vi/" + id + "/default.jpg"});
        }
        for (Map<String, Object> k : table("karaokes")) {
            // Counted karaokes are added after the catalogue. A yt_id equal to a catalogue id
            // replaces that entry's title and image but keeps its place in the order.
            all.put(String.valueOf(k.get("yt_id")), new String[]{String.valueOf(k.get("yt_id")), String.valueOf(k.get("name")), String.valueOf(k.get("image"))});
        }
        return new ArrayList<>(all.values());
    }

    private static String suggest(String q) {
        String key = q.toLowerCase(Locale.US).trim();
        Set<String> titles = new LinkedHashSet<>();
        for (String[] v : videos()) {
            // Keeps up to 10 distinct lowercased titles that contain the whole trimmed query. A
            // blank query gives no suggestions.
            if (!key.isEmpty() && v[1].toLowerCase(Locale.US).contains(key) && titles.size() < 10) titles.add(v[1].toLowerCase(Locale.US));
        }
        List<Object> list = titles.stream().map(t -> Arrays.asList(t, 0, Arrays.asList(512))).collect(Collectors.toList());
        // The reply is the query, the suggestion list and a trailing object, wrapped in a script
        // call rather than sent as bare JSON.
        return "window.google.ac.h(" + json(Arrays.asList(q, list, row("k", 1, "q", ""))) + ")";
    }

    private static String results(String q) {
        String[] words = q.toLowerCase(Locale.US).trim().split("\\s+");
        List<Object[]> hits = new ArrayList<>();
        for (String[] v : videos()) {
            int score = 0;
            for (String w : words) {
                // The score is the number of query words found in the title. For example, "silent
                // night" scores 2 on "Silent Night - Karaoke Version" and "night bus" scores 1.
                if (!w.isEmpty() && v[1].toLowerCase(Locale.US).contains(w)) score++;
            }
            if (score > 0) hits.add(new Object[]{score, v});
        }
        // List.sort is stable, so videos with equal scores keep the order videos() gave them. Only
        // the first 20 are returned.
        hits.sort((a, b) -> (Integer) b[0] - (Integer) a[0]);
        List<Object> items = new ArrayList<>();
        for (Object[] hit : page(hits, 0, 20)) {
            String[] v = (String[]) hit[1];
            items.add(row("compactVideoRenderer", row("videoId", v[0], "title", row("runs", Arrays.asList(row("text", v[1]))),
                    "thumbnail", row("thumbnails", Arrays.asList(row("url", v[2]))))));
        }
        // The results are embedded as a ytInitialData script variable, with a fixed continuation
        // token.
        String data = json(row("contents", row("sectionListRenderer", row("contents", Arrays.asList(row("itemSectionRenderer",
                row("contents", items, "continuations", Arrays.asList(row("nextContinuationData", row("continuation", "next"))))))))));
        return "<!DOCTYPE html><html><head><title>" + html(q) + " - YouTube</title></head><body><script>var ytInitialData = "
                + data + ";</script></body></html>";
    }

    private static String watch(String id) {
        for (String[] v : videos()) {
            if (v[0].equals(id)) {
                // The watch page carries only a title and the og meta tags that RichPreview reads,
                // with the thumbnail switched to its hqdefault variant. An unknown id returns
                // null, which becomes a 404.
                return "<!DOCTYPE html><html><head><title>" + html(v[1]) + " - YouTube</title>"
                        + "<meta property=\"og:site_name\" content=\"YouTube\"><meta property=\"og:url\" content=\"https://www.youtube.com/watch?v=" + html(id) + "\">"
                        + "<meta property=\"og:title\" content=\"" + html(v[1]) + "\"><meta property=\"og:description\" content=\"" + html(v[1]) + "\">"
                        + "<meta property=\"og:image\" content=\"" + html(v[2].replace("/default.jpg", "/hqdefault.jpg")) + "\"></head><body></body></html>";
            }
        }
        return null;
    }

    // The app's share link https://share.example/home?song=<id>
    private static String share(String id) {
        Map<String, Object> s = find("songs", "id", id);
        if (s == null) return null;
        // The title is the singer's name and the song name, escaped once and used both in the
        // title element and in the og:title attribute.
        String title = html(user(s.get("id_user")).get("name") + " - " + s.get("name"));
        return "<!DOCTYPE html><html><head><title>" + title + "</title><meta property=\"og:title\" content=\"" + title + "\">"
                + "<meta property=\"og:image\" content=\"" + html(String.valueOf(s.get("yt_image"))) + "\">"
                + "<meta property=\"og:url\" content=\"https://share.example/home?song=" + s.get("id") + "\"></head><body>"
                + "<audio controls src=\"http://songs.example/karaoke/song/" + html(String.valueOf(s.get("link"))) + "\"></audio></body></html>";
    }

    private static Object fcm(String body, String auth) {
        // Without an Authorization header starting "key=", the reply is a bare 401. The key itself
        // is not checked.
        if (auth == null || !auth.startsWith("key=")) return 401;
        Matcher to = Pattern.compile("\"to\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        // start is the first brace after the "data" key. The check below covers a body with no
        // "data" key, where indexOf gives -1 and this search would otherwise begin at the start of
        // the body.
        int start = body.indexOf('{', body.indexOf("\"data\"") + 1);
        if (!to.find() || body.indexOf("\"data\"") < 0 || start < 0) return 400;
        int depth = 0;
        boolean inString = false;
        // Walks the data object counting braces outside strings, and skips the character after
        // each backslash. For example, with data {"a":"}"} the brace inside the string does not
        // close the object, and exactly {"a":"}"} is stored.
        for (int i = start; i < body.length(); i++) {
            char c = body.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                // The "to" value is unescaped from "\/" to "/" and loses any "/topics/" prefix, so
                // "\/topics\/user5" is filed under "user5".
                sPushes.computeIfAbsent(topic(to.group(1).replace("\\/", "/")), k -> new ArrayList<>()).add(body.substring(start, i + 1));
                return json(row("message_id", ++sMessageId));
            }
        }
        // An object that never closes means the body is malformed, so the reply is 400.
        return 400;
    }

    private static String topic(String to) {
        // For example, "/topics/user5" becomes "user5". A plain token is kept as it is.
        return to.startsWith("/topics/") ? to.substring(8) : to;
    }

    // ---- tables ----

    private static List<Map<String, Object>> table(String name) {
        return sTables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private static Map<String, Object> add(String table, Object... keyValues) {
        // The id is set first so it heads the row. The caller's pairs follow, and the time is
        // written last so it always holds the insertion time, even if a "time" pair was passed.
        Map<String, Object> r = row("id", ++sNextId);
        r.putAll(row(keyValues));
        r.put("time", now());
        table(table).add(r);
        return r;
    }

    private static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> r = new LinkedHashMap<>();
        // Pairs are read two at a time, and an odd trailing key is ignored. Keys must be Strings,
        // or the cast fails.
        for (int i = 0; i + 1 < keyValues.length; i += 2) r.put((String) keyValues[i], keyValues[i + 1]);
        return r;
    }

    private static Map<String, Object> find(String table, String key, Object value) {
        List<Map<String, Object>> rows = where(table, r -> eq(r.get(key), value));
        // When several rows match, the oldest one is returned, because rows are kept in insertion
        // order.
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Map<String, Object> find(String table, String key, Object value, String key2, Object value2) {
        List<Map<String, Object>> rows = where(table, r -> eq(r.get(key), value) && eq(r.get(key2), value2));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> test) {
        return table(table).stream().filter(test).collect(Collectors.toList());
    }

    // Ids grow with time across all tables, so a higher id is newer.
    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        return sorted(rows, "");
    }

    private static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, String column) {
        List<Map<String, Object>> list = new ArrayList<>(rows);
        Comparator<Map<String, Object>> byId = Comparator.comparingInt(r -> -num(r.get("id")));
        // A column starting with "count_" sorts by that column descending, with ties going to the
        // newer id. Any other column, "" included, sorts newest first. For example, likes {id 4:
        // 2, id 9: 2, id 6: 5} give the order 6, 9, 4.
        list.sort(column.startsWith("count_") ? Comparator.<Map<String, Object>>comparingInt(r -> -num(r.get(column))).thenComparing(byId) : byId);
        return list;
    }

    /**
     * The result is a subList view of the input. Callers only read from it or copy it.
     */
    private static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), list.size());
        // Clamps the range to the list. For example, a list of 30 with offset 25 and limit 0 gives
        // rows 25 to 29, a negative offset starts at 0, and an offset past the end gives an empty
        // list.
        return list.subList(from, Math.min(from + (limit > 0 ? limit : PAGE), list.size()));
    }

    // Country filter: "", all, world or global = any. Time filter: a number of days, or a word with day/week/month/year; else any.
    private static boolean within(Object country, Object time, Params p) {
        String c = p.get("country").toLowerCase(Locale.US);
        // The row's country must equal the requested one ignoring case, unless the request asks
        // for any.
        if (!(c.isEmpty() || c.equals("all") || c.equals("world") || c.equals("global")) && !c.equalsIgnoreCase(String.valueOf(country))) return false;
        String t = p.get("time").toLowerCase(Locale.US);
        // For example, "3" means 3 days, "this week" means 7 and "month" means 30. A value with
        // none of these words gives 0, which turns the time filter off.
        int days = t.matches("\\d+") ? Integer.parseInt(t) : t.contains("day") ? 1 : t.contains("week") ? 7 : t.contains("month") ? 30 : t.contains("year") ? 365 : 0;
        try {
            // days is 0 on every path that skips parsing, so the stored time is only parsed when a
            // time filter is set. A time that cannot be parsed then excludes the row.
            return days == 0 || DATE.parse(String.valueOf(time)).getTime() > System.currentTimeMillis() - days * 86400000L;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean eq(Object a, Object b) {
        // Compares string forms, so an Integer id 5 matches the form value "5".
        return String.valueOf(a).equals(String.valueOf(b));
    }

    private static int num(Object value) {
        try {
            // Blank, null or non-numeric values give 0. Surrounding spaces are allowed.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return DATE.format(new Date());
    }

    // ---- wire ----

    private static class Params extends HashMap<String, String> {
        /**
         * A missing key reads as "" instead of null, so handlers can call equals and isEmpty on
         * any parameter without checks.
         */
        @Override
        public String get(Object key) {
            String value = super.get(key);
            return value == null ? "" : value;
        }

        int num(String key) {
            return KaraokeServer.num(get(key));
        }
    }

    private static Params form(String raw) throws IOException {
        Params p = new Params();
        if (raw == null) return p;
        // URLDecoder also turns '+' into a space. A pair with no '=' or with an empty key is
        // skipped, and a repeated key keeps its last value.
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    // Fields go to p; the file part to upload {file name, bytes}.
    private static void multipart(byte[] body, String boundary, Params p, Object[] upload) {
        // ISO-8859-1 maps each byte to exactly one char, so offsets found in this text are also
        // byte offsets into body, which makes the copyOfRange below line up.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            // The +2 skips the CRLF after the delimiter line. The closing "--boundary--" has no
            // later "\r\n--boundary", so the loop stops there.
            int start = at + delimiter.length() + 2;
            int next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0) break;
            int headEnd = text.indexOf("\r\n\r\n", start);
            String head = text.substring(start, headEnd);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            // The space or ';' before "name" keeps the pattern from matching inside "filename".
            Matcher name = Pattern.compile("[ ;]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                // The file name bytes are decoded again as UTF-8, so a non-ASCII name sent in
                // UTF-8 comes out correctly. If several file parts are sent, the last one wins.
                upload[0] = new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                upload[1] = data;
            } else if (name.find()) {
                p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String save(String folder, Object[] upload) throws IOException {
        // The name is prefixed with a fresh id from the shared counter, so two uploads of the same
        // file never collide. Characters other than letters, digits, '.', '_' and '-' become '_'.
        // For example, "my song.m4a" saved with counter 41 becomes "42_my_song.m4a".
        String name = ++sNextId + "_" + String.valueOf(upload[0]).replaceAll("[^A-Za-z0-9._-]", "_");
        File file = new File(sDir, folder + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (byte[]) upload[1]);
        return name;
    }

    private static File file(String folder, String name) {
        File file = new File(sDir, folder + "/" + name);
        // Returns null when no such file exists, which handle turns into a 404.
        return file.isFile() ? file : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // JSON of maps, lists, numbers and strings (null as ""), ASCII only.
    private static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                // Keys are written through the string branch, so they get the same escaping as
                // values.
                b.append(b.length() == 0 ? "" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return "{" + b + "}";
        }
        if (o instanceof List) {
            for (Object item : (List<?>) o) b.append(b.length() == 0 ? "" : ",").append(json(item));
            return "[" + b + "]";
        }
        if (o instanceof Number) return o.toString();
        for (char c : (o == null ? "" : o.toString()).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e || c == '<' || c == '>') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return "\"" + b + "\"";
    }

    private static String html(String text) {
        // The ampersand is replaced first, so the entities added by the later replacements are not
        // escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // A 32x32 PNG in one colour picked from the seed.
    private static byte[] png(String seed) throws IOException {
        int size = 32;
        // The colour is the first three bytes of the MD5 of the seed, so the same seed always
        // gives the same colour.
        byte[] md5 = md5(seed);
        byte[] pixels = new byte[size * (1 + size * 3)];
        for (int i = 0; i < pixels.length; i++) {
            // Each of the 32 rows is one filter byte of 0 followed by 32 pixels of three bytes.
            // Every pixel repeats md5[0], md5[1] and md5[2] as its red, green and blue values.
            pixels[i] = i % (1 + size * 3) == 0 ? 0 : md5[(i % (1 + size * 3) - 1) % 3];
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(pixels);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fixed leading bytes come first, then the header, data and end chunks.
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        // The header gives width and height of 32, 8 bits per sample, and colour type 2, which is
        // RGB. The three bytes left for compression, filter and interlace stay 0.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /**
     * Each chunk is its length, its type, its data and a CRC-32 computed over the type and data.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
