// Stand-in for the social SDK's backend server: the real server is not here and is not rebuilt.
// A small in-process HTTP server (com.sun.net.httpserver) that keeps users, tokens, friends (real,
// tentative and blocked), pending requests, sessions, uploaded photos and thumbnails and a per-user
// event queue in memory, and computes each reply of the SDK's server contract from the requests.
// start() listens on a free loopback port and points the JVM's HTTP proxy at it, so the SDK's own
// host names reach it with no change to the SDK. No SMS or mail is sent: issuedCode(telOrMail)
// gives the authorization number that a run would otherwise receive.
// It also answers, plainly, the Twitter calls that the SDK's twitter4j session makes (request token,
// authorization page, access token, status update with and without a picture, accepted only with
// an access token issued here): start() points twitter4j's endpoints at http://api.twitter.test/,
// which the same proxy brings here.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BackendStandIn {
    static final long STREAM_HOLD_MS = 25000;
    static final long ONLINE_GRACE_MS = 5000;
    static final String TWITTER_HOST = "api.twitter.test";
    static final String TWITTER = "http://" + TWITTER_HOST + "/";

    /** One user, with the relations seen from this user's side. */
    static class User {
        final String seq;
        String nickname, bio = "", tel = "", mail = "", password = "", privilege, uiid;
        boolean searchOptOut;
        byte[] thumbnail;
        final Set<String> friends = new LinkedHashSet<String>();
        final Set<String> tentative = new LinkedHashSet<String>();
        final Set<String> blocked = new LinkedHashSet<String>();
        final Set<String> requestsFrom = new LinkedHashSet<String>();
        final List<JSONObject> events = new ArrayList<JSONObject>();
        int polls, pollGeneration;
        long lastPollEnd;
        boolean online;
        String pendingTel, pendingMail, pendingPassword;

        User(String seq) {
            this.seq = seq;
        }
    }

    static class Session {
        final int maxUsers;
        final Set<String> members = new LinkedHashSet<String>();

        Session(int maxUsers) {
            this.maxUsers = maxUsers;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String[]> telLogins = new HashMap<String, String[]>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    /** Each request seen, as "METHOD path", in order. */
    public final List<String> requests = new ArrayList<String>();
    /** Each status posted to Twitter, in order: its text, with " +picture" when it carried one. */
    public final List<String> tweets = new ArrayList<String>();
    private final Map<String, String> twitterVerifiers = new HashMap<String, String>();
    private final Set<String> twitterAccessTokens = new LinkedHashSet<String>();
    /** The parameters of each log post, in order. */
    public final List<Map<String, String>> logs = new ArrayList<Map<String, String>>();
    private final SecureRandom random = new SecureRandom();
    private int nextSeq = 1001, nextSession = 1, nextPhoto = 1;
    private HttpServer server;
    private ScheduledExecutorService presence;

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        presence = Executors.newSingleThreadScheduledExecutor();
        presence.scheduleWithFixedDelay(this::updatePresence, 1, 1, TimeUnit.SECONDS);
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("twitter4j.restBaseURL", TWITTER + "1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", TWITTER + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authenticationURL", TWITTER + "oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", TWITTER + "oauth/access_token");
        return port;
    }

    public void stop() {
        synchronized (this) {
            for (User user : users.values()) user.pollGeneration++;
            notifyAll();
        }
        presence.shutdownNow();
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The authorization number last issued for a phone number ("81-9012345678") or a mail address. */
    public synchronized String issuedCode(String telOrMail) {
        return codes.get(telOrMail);
    }

    /** Answers every stream poll now waiting with an error, as a dropped connection would end. */
    public synchronized void dropStreams() {
        for (User user : users.values()) user.pollGeneration++;
        notifyAll();
    }

    // ---------------------------------------------------------------- HTTP

    private static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json", body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static Reply ok() {
        return json(200, new JSONObject());
    }

    private static Reply error(int status, String title, String description) {
        JSONObject body = new JSONObject();
        try {
            body.put("error_title", title);
            body.put("error_description", description);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json(status, body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                requests.add(exchange.getRequestMethod() + " " + path);
            }
            if (TWITTER_HOST.equals(exchange.getRequestHeaders().getFirst("Host"))) {
                reply = twitter(path, exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Authorization"), body);
            } else if (!path.startsWith("/v1/")) {
                reply = error(404, "Not found", path);
            } else {
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                boolean raw = path.endsWith("photos/upload") || path.endsWith("thumbnail/update");
                if (!raw && "POST".equals(exchange.getRequestMethod()) && (type == null || type.contains("form"))) {
                    params.putAll(parse(new String(body, "UTF-8")));
                }
                String host = exchange.getRequestHeaders().getFirst("Host");
                String token = exchange.getRequestHeaders().getFirst("X-CHAO-LoginToken");
                reply = route(path.substring(4), params, body, token, "http://" + host + "/v1/");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(400, "Bad request", String.valueOf(e.getMessage()));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) bytes.write(buffer, 0, read);
        return bytes.toByteArray();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private Reply route(String path, Map<String, String> p, byte[] body, String token, String base) throws Exception {
        if (path.equals("stream")) return stream(token);
        synchronized (this) {
            switch (path) {
                case "initialize":
                    return json(200, new JSONObject().put("login", token != null && tokens.containsKey(token)));
                case "login":
                    return login(p.get("mail"), p.get("password"));
                case "users/create":
                    return createUser(p, base);
                case "authorize/tel":
                    return authorizeTel(p.get("tel"), p.get("uiid"));
                case "authorize/enter":
                    return authorizeEnter(p.get("uiid"), p.get("auth_number"), p.get("preferred_nickname"));
                case "password_recovery":
                    return new Reply(202, "application/json", new byte[0]);
                case "log":
                    logs.add(p);
                    return ok();
                case "oauth/start":
                    if (p.get("client_secret") == null || p.get("client_secret").isEmpty()) {
                        return error(400, "Invalid request", "client_secret is required.");
                    }
                    return new Reply(200, "text/plain", ("code=" + UUID.randomUUID()).getBytes("UTF-8"));
                case "check_device":
                    return new Reply(200, "text/plain", "OK".getBytes("UTF-8"));
            }
            if (path.startsWith("thumbnails/")) {
                User owner = users.get(path.substring("thumbnails/".length()));
                if (owner == null) return error(404, "Not found", path);
                return new Reply(200, "image/png", owner.thumbnail != null ? owner.thumbnail : defaultThumbnail(owner.seq));
            }
            if (path.startsWith("photos/") && photos.containsKey(path.substring("photos/".length()))) {
                return new Reply(200, "image/png", photos.get(path.substring("photos/".length())));
            }
            User me = token == null ? null : users.get(tokens.get(token));
            if (me == null) return error(401, "Login required", "Please log in again.");
            return routeLoggedIn(me, path, p, body, base);
        }
    }

    private Reply routeLoggedIn(User me, String path, Map<String, String> p, byte[] body, String base) throws Exception {
        switch (path) {
            case "profile":
                return json(200, userJson(me, me, base));
            case "profile/update":
                if (p.get("nickname") == null || p.get("nickname").trim().isEmpty()) {
                    return error(400, "Invalid nickname", "Enter a nickname.");
                }
                me.nickname = p.get("nickname");
                me.bio = p.get("bio") == null ? "" : p.get("bio");
                me.searchOptOut = "1".equals(p.get("search_opt_out"));
                return ok();
            case "profile/thumbnail/update":
                if (body.length == 0) return error(400, "Invalid image", "The image is empty.");
                me.thumbnail = body;
                return ok();
            case "profile/tel/update":
                if (p.get("tel") == null || p.get("tel").isEmpty()) return error(400, "Invalid number", "Enter a phone number.");
                me.pendingTel = p.get("tel");
                issueCode(me.pendingTel);
                return new Reply(202, "application/json", new byte[0]);
            case "profile/mail/update":
                if (!me.mail.isEmpty() && !me.password.equals(p.get("password"))) {
                    return error(400, "Wrong password", "The current password is wrong.");
                }
                me.pendingMail = p.get("mail");
                me.pendingPassword = p.get("password");
                issueCode(me.pendingMail);
                return new Reply(202, "application/json", new byte[0]);
            case "profile/tel/authorize/enter":
                if (me.pendingTel == null || !p.getOrDefault("auth_number", "").equals(codes.get(me.pendingTel))) {
                    return error(400, "Wrong number", "The authorization number is wrong.");
                }
                me.tel = me.pendingTel;
                me.pendingTel = null;
                me.privilege = "authorized";
                return ok();
            case "profile/mail/authorize/enter":
                if (me.pendingMail == null || !p.getOrDefault("auth_number", "").equals(codes.get(me.pendingMail))) {
                    return error(400, "Wrong number", "The authorization number is wrong.");
                }
                me.mail = me.pendingMail;
                me.password = me.pendingPassword;
                me.pendingMail = null;
                if (me.privilege.equals("guest")) me.privilege = "normal";
                return ok();
            case "profile/password/update":
                if (!me.password.equals(p.get("old_password"))) {
                    return error(400, "Wrong password", "The current password is wrong.");
                }
                me.password = p.get("new_password");
                return ok();
            case "friends": {
                JSONArray list = new JSONArray();
                Set<String> related = new LinkedHashSet<String>(me.friends);
                related.addAll(me.tentative);
                related.addAll(me.blocked);
                for (String seq : related) list.put(userJson(users.get(seq), me, base));
                return json(200, new JSONObject().put("friends", list));
            }
            case "friends/pending": {
                JSONArray list = new JSONArray();
                for (String seq : me.requestsFrom) list.put(userJson(users.get(seq), me, base));
                return json(200, new JSONObject().put("requests", list));
            }
            case "friends/request": {
                User other = users.get(p.get("seq_id"));
                if (other == null || other == me) return error(404, "Not found", "There is no such user.");
                if (me.privilege.equals("guest") || other.privilege.equals("guest")) {
                    return error(403, "Not allowed", "Guests cannot make friends.");
                }
                if (me.friends.contains(other.seq)) return error(400, "Already friends", "You are friends already.");
                other.requestsFrom.add(me.seq);
                return ok();
            }
            case "friends/pending/answer": {
                User other = users.get(p.get("seq_id"));
                if (other == null || !me.requestsFrom.remove(other.seq)) return error(404, "Not found", "There is no such request.");
                if ("accept".equals(p.get("action"))) {
                    me.friends.add(other.seq);
                    other.friends.add(me.seq);
                    me.tentative.remove(other.seq);
                    other.tentative.remove(me.seq);
                }
                return ok();
            }
            case "friends/block":
            case "friends/unblock": {
                User other = users.get(p.get("seq_id"));
                if (other == null || other == me) return error(404, "Not found", "There is no such user.");
                if (path.endsWith("unblock")) me.blocked.remove(other.seq);
                else me.blocked.add(other.seq);
                return ok();
            }
            case "people/search": {
                JSONArray list = new JSONArray();
                String name = p.get("q_nickname"), seq = p.get("q_seq_id");
                for (User user : users.values()) {
                    if (user == me || user.searchOptOut) continue;
                    if (name != null ? user.nickname.contains(name) : user.seq.equals(seq)) list.put(userJson(user, me, base));
                }
                return json(200, new JSONObject().put("people", list));
            }
            case "session/create": {
                if (p.get("app_access_key") == null || p.get("app_access_key").isEmpty()) {
                    return error(400, "Invalid key", "The access key is empty.");
                }
                String id = "s" + nextSession++;
                sessions.put(id, new Session(Integer.parseInt(p.getOrDefault("@max_users", "8"))));
                return json(200, new JSONObject().put("session_id", id));
            }
            case "session/join": {
                Session session = sessions.get(p.get("session_id"));
                if (session == null) return error(404, "Not found", "There is no such session.");
                if (!session.members.contains(me.seq) && session.members.size() >= session.maxUsers) {
                    return error(403, "Full", "The session is full.");
                }
                session.members.add(me.seq);
                for (String seq : session.members) {
                    if (seq.equals(me.seq) || me.friends.contains(seq)) continue;
                    me.tentative.add(seq);
                    users.get(seq).tentative.add(me.seq);
                }
                sessionUpdate(p.get("session_id"), session, me, base);
                return json(200, new JSONObject().put("people", members(session, me, base)));
            }
            case "session/leave": {
                Session session = sessions.get(p.get("session_id"));
                if (session == null || !session.members.remove(me.seq)) return error(404, "Not found", "You are not in that session.");
                sessionUpdate(p.get("session_id"), session, me, base);
                return ok();
            }
            case "chao/post": {
                Set<String> to = new LinkedHashSet<String>();
                if ("all".equals(p.get("to"))) {
                    for (String seq : me.friends) if (users.get(seq).online) to.add(seq);
                    for (String seq : me.tentative) if (users.get(seq).online) to.add(seq);
                } else if (p.get("to") != null) {
                    for (String seq : p.get("to").split(",")) if (users.containsKey(seq.trim())) to.add(seq.trim());
                }
                to.remove(me.seq);
                for (String seq : to) {
                    User receiver = users.get(seq);
                    if (receiver.blocked.contains(me.seq) || me.blocked.contains(seq)) continue;
                    push(receiver, "chao", new JSONObject().put("seq_id", me.seq).put("msg", p.getOrDefault("msg", "")));
                }
                return ok();
            }
            case "photos/upload": {
                if (body.length == 0) return error(400, "Upload failed", "The photo is empty.");
                String id = String.valueOf(nextPhoto++);
                photos.put(id, body);
                return json(200, new JSONObject().put("url", base + "photos/" + id));
            }
        }
        if (path.startsWith("users/")) {
            User other = users.get(path.substring("users/".length()));
            if (other == null) return error(404, "Not found", "There is no such user.");
            return json(200, userJson(other, me, base));
        }
        return error(404, "Not found", path);
    }

    // ---------------------------------------------------------------- Twitter

    private synchronized Reply twitter(String path, String query, String authorization, byte[] body) throws Exception {
        Map<String, String> oauth = new HashMap<String, String>();
        if (authorization != null) {
            // The header is only split into fields; the signature, consumer key, nonce and
            // timestamp are never checked, whereas Twitter rejects requests whose OAuth signature
            // does not verify.
            for (String pair : authorization.replaceFirst("^OAuth\\s*", "").split(",\\s*")) {
                int eq = pair.indexOf('=');
                if (eq > 0) oauth.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("\"", ""), "UTF-8"));
            }
        }
        if (body.length > 0 && !path.contains("media")) oauth.putAll(parse(new String(body, "UTF-8")));
        switch (path) {
            case "/oauth/request_token": {
                String token = "rt" + UUID.randomUUID().toString().replace("-", "");
                twitterVerifiers.put(token, String.valueOf(100000 + random.nextInt(900000)));
                return text(200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
            }
            case "/oauth/authenticate": {
                String token = parse(query).get("oauth_token");
                if (!twitterVerifiers.containsKey(token)) return text(401, "Unknown request token");
                String next = "chaosdk://twitter_callback?oauth_token=" + token + "&oauth_verifier=" + twitterVerifiers.get(token);
                // The authorization page is a single link straight to the callback, with no
                // sign-in or approval form as Twitter's page has.
                return new Reply(200, "text/html", ("<html><body><a id=\"allow\" href=\"" + next + "\">Authorize app</a></body></html>").getBytes("UTF-8"));
            }
            case "/oauth/access_token": {
                String verifier = twitterVerifiers.remove(oauth.get("oauth_token"));
                if (verifier == null || !verifier.equals(oauth.get("oauth_verifier"))) return text(401, "Invalid verifier");
                String accessToken = UUID.randomUUID().toString();
                twitterAccessTokens.add(accessToken);
                // Every access token belongs to the same fixed account, user 1 named golfer, while
                // Twitter returns the account that approved the app.
                return text(200, "oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=1&screen_name=golfer");
            }
            case "/1.1/statuses/update.json":
            case "/1.1/statuses/update_with_media.json": {
                // Errors here are plain text, while Twitter's REST API answers errors with a JSON
                // body.
                if (!twitterAccessTokens.contains(oauth.get("oauth_token"))) return text(401, "Invalid or expired token");
                boolean picture = path.contains("media");
                String status = picture ? multipartField(body, "status") : parse(new String(body, "UTF-8")).get("status");
                if (status == null) return text(403, "Missing status");
                // Repeated statuses are all accepted, unlike Twitter, which rejects a status that
                // duplicates a recent one.
                tweets.add(picture ? status + " +picture" : status);
                String now = new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", java.util.Locale.ENGLISH).format(new java.util.Date());
                JSONObject user = new JSONObject().put("id", 1).put("name", "golfer").put("screen_name", "golfer").put("created_at", now);
                return json(200, new JSONObject().put("id", tweets.size()).put("text", status).put("created_at", now).put("user", user));
            }
        }
        return text(404, "Not found");
    }

    private static Reply text(int status, String body) throws IOException {
        return new Reply(status, "text/plain", body.getBytes("UTF-8"));
    }

    private static String multipartField(byte[] body, String name) throws IOException {
        String text = new String(body, "ISO-8859-1");
        int at = text.indexOf("name=\"" + name + "\"");
        if (at < 0) return null;
        int start = text.indexOf("\r\n\r\n", at) + 4;
        return new String(body, start, text.indexOf("\r\n--", start) - start, "UTF-8");
    }

    // ---------------------------------------------------------------- accounts

    private String newToken(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.seq);
        return token;
    }

    private User newUser(String nickname, String privilege) {
        User user = new User(String.valueOf(nextSeq++));
        user.nickname = nickname == null || nickname.trim().isEmpty() ? "Guest" + user.seq : nickname;
        user.privilege = privilege;
        users.put(user.seq, user);
        return user;
    }

    private Reply login(String mail, String password) throws JSONException {
        for (User user : users.values()) {
            if (!user.mail.isEmpty() && user.mail.equals(mail) && user.password.equals(password)) {
                return json(200, new JSONObject().put("token", newToken(user)));
            }
        }
        return error(400, "Login failed", "The mail address or the password is wrong.");
    }

    private Reply createUser(Map<String, String> p, String base) throws JSONException {
        String uiid = p.get("uiid");
        if (uiid == null || uiid.isEmpty()) return error(400, "Invalid request", "uiid is required.");
        User user = null;
        for (User known : users.values()) {
            if (uiid.equals(known.uiid) && known.privilege.equals("guest")) user = known;
        }
        if (user == null) {
            user = newUser(p.get("nickname"), "guest");
            user.uiid = uiid;
        }
        JSONObject reply = userJson(user, user, base);
        reply.put("token", newToken(user));
        return json(200, reply);
    }

    private void issueCode(String telOrMail) {
        codes.put(telOrMail, String.format("%04d", random.nextInt(10000)));
    }

    private Reply authorizeTel(String tel, String uiid) {
        if (tel == null || tel.isEmpty() || uiid == null) return error(400, "Invalid number", "Enter a phone number.");
        issueCode(tel);
        telLogins.put(uiid, new String[]{tel});
        return new Reply(202, "application/json", new byte[0]);
    }

    private Reply authorizeEnter(String uiid, String number, String nickname) throws JSONException {
        String[] login = telLogins.get(uiid);
        if (login == null || number == null || !number.equals(codes.get(login[0]))) {
            return error(400, "Wrong number", "The authorization number is wrong.");
        }
        telLogins.remove(uiid);
        User user = null;
        for (User known : users.values()) if (known.tel.equals(login[0])) user = known;
        if (user == null) {
            user = newUser(nickname, "authorized");
            user.tel = login[0];
        }
        return json(200, new JSONObject().put("token", newToken(user)));
    }

    // ---------------------------------------------------------------- users as others see them

    private JSONObject userJson(User user, User viewer, String base) throws JSONException {
        return new JSONObject()
                .put("seq_id", user.seq)
                .put("nickname", user.nickname)
                .put("thumbnail_url", base + "thumbnails/" + user.seq)
                .put("bio", user.bio)
                .put("tel", user == viewer ? user.tel : "")
                .put("mail", user == viewer ? user.mail : "")
                .put("privilege", user.privilege)
                .put("online", user.online)
                .put("blocked", viewer.blocked.contains(user.seq))
                .put("tentative", viewer.tentative.contains(user.seq) && !viewer.friends.contains(user.seq))
                .put("search_opt_out", user.searchOptOut ? 1 : 0);
    }

    private static byte[] defaultThumbnail(String seq) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int color = 0x406080 + (seq.hashCode() & 0x3f3f3f);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    // ---------------------------------------------------------------- sessions and events

    private JSONArray members(Session session, User viewer, String base) throws JSONException {
        JSONArray list = new JSONArray();
        for (String seq : session.members) list.put(userJson(users.get(seq), viewer, base));
        return list;
    }

    private void sessionUpdate(String id, Session session, User changed, String base) throws JSONException {
        for (String seq : session.members) {
            if (seq.equals(changed.seq)) continue;
            User member = users.get(seq);
            push(member, "session_update", new JSONObject().put("session_id", id).put("people", members(session, member, base)));
        }
    }

    private void push(User receiver, String type, JSONObject data) throws JSONException {
        receiver.events.add(new JSONObject().put("type", type).put("timestamp", System.currentTimeMillis() / 1000.0).put("data", data));
        notifyAll();
    }

    private synchronized void setOnline(User user, boolean online) {
        if (user.online == online) return;
        user.online = online;
        Set<String> watchers = new LinkedHashSet<String>(user.friends);
        watchers.addAll(user.tentative);
        for (String seq : watchers) {
            try {
                push(users.get(seq), "friend_online", new JSONObject().put("seq_id", user.seq).put("online", online));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void updatePresence() {
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (User user : users.values()) {
                if (user.online && user.polls == 0 && now - user.lastPollEnd > ONLINE_GRACE_MS) setOnline(user, false);
            }
        }
    }

    private Reply stream(String token) throws InterruptedException {
        synchronized (this) {
            User me = token == null ? null : users.get(tokens.get(token));
            if (me == null) return error(401, "Login required", "Please log in again.");
            me.polls++;
            setOnline(me, true);
            int generation = me.pollGeneration;
            long deadline = System.currentTimeMillis() + STREAM_HOLD_MS;
            try {
                while (me.events.isEmpty() && generation == me.pollGeneration && System.currentTimeMillis() < deadline) {
                    wait(Math.max(1, deadline - System.currentTimeMillis()));
                }
                if (generation != me.pollGeneration) return error(503, "Disconnected", "The stream was dropped.");
                JSONArray events = new JSONArray(me.events);
                me.events.clear();
                return json(200, events);
            } finally {
                me.polls--;
                me.lastPollEnd = System.currentTimeMillis();
            }
        }
    }
}
