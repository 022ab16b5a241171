/*
 * STAND-IN for the game's social server. This is NOT the real server: that one is not part of the
 * project and does not exist here. This plain replacement lets the social layer (com.jalvedex.*) run
 * and be tested on this machine. It answers from what it was sent and what it holds in memory
 * (users, sessions, scores, news, photos, chat rooms, challenges); nothing is kept on disk, so each
 * start begins with no users.
 *
 *   java stubs/SocialServer.java      (JDK 17 only)
 *
 * HTTP on 127.0.0.1:8080 under /social/, the chat socket on 127.0.0.1:1237. Runs point the host name
 * connect.social.example at 127.0.0.1 with -Djdk.net.hosts.file (see the README).
 * Chat frames: a 4-byte big-endian length, then a java.util.ArrayList written by ObjectOutputStream
 * (the same body as the client's FileUtils.dumps/loads).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

/**
 * Builds each HTTP reply and handles each chat frame while holding the one static lock, so the
 * HTTP handler threads and the per-connection Chat threads use the user, session, room and
 * challenge maps one at a time. Nothing here shows how the service it imitates behaves, so its
 * replies prove nothing about that service.
 */
public class SocialServer {
    static final Object lock = new Object();
    static final String DEFAULT_SCORE_KEY = "default"; // the board a score without a name goes to
    static final int SESSION_LIFETIME = 86400;           // seconds
    static final Map<String, User> usersByDevice = new HashMap<>();
    static final Map<Integer, User> usersByUid = new TreeMap<>();
    static final Map<String, User> sessions = new HashMap<>();
    static final Map<String, Integer> appIds = new HashMap<>();
    static final Map<Integer, Room> rooms = new TreeMap<>();
    static final List<Challenge> challenges = new ArrayList<>();
    static final SecureRandom random = new SecureRandom();

    static class User {
        int uid, appId, photos;
        String device, nickname;
        byte[] avatar;
        final Map<String, Integer> scores = new TreeMap<>();
        final List<String> news = new ArrayList<>();
        final Set<Integer> removed = new HashSet<>();             // friends this user deleted
        final List<Chat> chats = new ArrayList<>();                // open chat connections
    }

    static class Room {
        final int id;
        final String name;
        final int max = 50;
        final Map<Chat, Integer> members = new LinkedHashMap<>(); // connection -> lines said
        Room(int id, String name) { this.id = id; this.name = name; }
    }

    static class Challenge {
        int id, definition, sender, receiver, type, status;
        String message;
        Object payload;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        rooms.put(1, new Room(1, "Lobby"));
        InetAddress local = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(local, 8080), 50);
        http.createContext("/social/", SocialServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        ServerSocket chat = new ServerSocket(1237, 50, local);
        log("social server stand-in: http://127.0.0.1:8080/social/, chat 127.0.0.1:1237");
        while (true) {
            Socket s = chat.accept();
            try {
                new Thread(new Chat(s)).start();
            } catch (IOException e) {
                log("chat connection failed: " + e);
                s.close();
            }
        }
    }

    static void log(String text) {
        System.out.println(text);
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath().substring("/social/".length());
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] input = ex.getRequestBody().readAllBytes();
            log(ex.getRequestMethod() + " " + ex.getRequestURI());
            synchronized (lock) {
                User me = sessions.get(ex.getRequestHeaders().getFirst("social-sid"));
                switch (path) {
                    case "json_login": body = utf8(login(q)); break;
                    case "json_updatescore": body = utf8(updateScore(me, q)); break;
                    case "json_postnewsfeed":
                        if (me != null && q.get("message") != null) me.news.add(0, q.get("message"));
                        body = utf8("[]");
                        break;
                    case "query": body = utf8(json(query(me, q.get("payload")))); break;
                    case "json_uploadpic":
                    case "json_changehp":
                        body = utf8(upload(me, path, ex.getRequestHeaders().getFirst("Content-Type"), input));
                        break;
                    case "getavatarhead": {
                        User u = usersByUid.get(intValue(q.get("uid"), -1));
                        if (u != null && u.avatar != null) {
                            type = "image/jpeg";
                            body = u.avatar;
                        } else {
                            type = "image/png";
                            body = png(intValue(q.get("uid"), 0));
                        }
                        break;
                    }
                    case "appicon": type = "image/png"; body = png(intValue(q.get("id"), 0) * 7919); break;
                    default:
                        if (!path.startsWith("static_")) {
                            code = 404;
                            type = "text/plain; charset=utf-8";
                            body = utf8("no such request: " + path);
                        } else {
                            type = "text/html; charset=utf-8";
                            body = utf8(page(me, path, q));
                        }
                }
            }
        } catch (IllegalArgumentException e) {
            code = 400;
            type = "text/plain; charset=utf-8";
            body = utf8(String.valueOf(e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            type = "text/plain; charset=utf-8";
            body = utf8(e.toString());
        }
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(body);
            }
            body = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A log-in names the device and the app; the device is the user. */
    static String login(Map<String, String> q) {
        String device = q.get("device");
        if (device == null || device.isEmpty()) throw new IllegalArgumentException("no device");
        User me = usersByDevice.get(device);
        if (me == null) {
            me = new User();
            me.uid = usersByUid.size() + 1;
            me.device = device;
            me.nickname = "Player " + me.uid;
            usersByDevice.put(device, me);
            usersByUid.put(me.uid, me);
        }
        String app = q.getOrDefault("app_id", "");
        Integer appId = appIds.get(app);
        if (appId == null) appIds.put(app, appId = appIds.size() + 1);
        me.appId = appId;
        String sid = newKey();
        sessions.put(sid, me);
        ArrayList<Object> friends = list(1);
        for (User f : friends(me)) {
            friends.add(f.uid);
            friends.add(f.nickname);
        }
        return json(list(list(0, me.uid, sid, SESSION_LIFETIME, me.nickname, "", me.appId, 0, DEFAULT_SCORE_KEY), friends));
    }

    /** update=0 adds the value to the score, otherwise the value replaces it. */
    static String updateScore(User me, Map<String, String> q) {
        if (me == null) return "[]";
        String key = scoreKey(q);
        int value = intValue(q.get("value"), 0);
        int score = "0".equals(q.get("update")) ? me.scores.getOrDefault(key, 0) + value : value;
        me.scores.put(key, score);
        return json(list(list(4, list(key, score))));
    }

    static String upload(User me, String path, String contentType, byte[] input) {
        Map<String, byte[]> parts = multipart(contentType, input);
        String id = new String(parts.getOrDefault("id", new byte[0]), StandardCharsets.UTF_8);
        byte[] photo = parts.get("photo");
        if (me == null || photo == null || photo.length == 0) return json(list(list(71, 0, id, 0)));
        if (path.equals("json_changehp")) me.avatar = photo;
        else me.photos++;
        return json(list(list(71, 1, id, path.equals("json_changehp") ? 0 : me.photos)));
    }

    /** The payload is the JSON text {"query": name, "params": {key: value, ...}}. */
    static Map<String, Object> query(User me, String payload) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Object parsed = payload == null ? null : new Json(payload).parse();
        Object params = parsed instanceof Map ? ((Map<?, ?>) parsed).get("params") : null;
        if (!(params instanceof Map)) return error(answer, "bad payload");
        Map<?, ?> p = (Map<?, ?>) params;
        if (me == null) return error(answer, "not logged in");
        String name = String.valueOf(((Map<?, ?>) parsed).get("query"));
        switch (name) {
            case "w_send_challenge": {
                Challenge c = new Challenge();
                c.id = challenges.size() + 1;
                c.definition = intValue(p.get("cid"), 0);
                c.sender = me.uid;
                c.receiver = intValue(p.get("rid"), 0);
                c.message = p.get("msg") == null ? null : p.get("msg").toString();
                c.payload = p.get("payload");
                c.type = intValue(p.get("type"), 0);
                if (!usersByUid.containsKey(c.receiver)) return error(answer, "no such user");
                challenges.add(c);
                answer.put("status", 1);
                answer.put("id", c.id);
                return answer;
            }
            case "w_challenge_accept":
            case "w_update_challenge_status": {
                int id = intValue(p.get("rid"), 0);
                Challenge c = id >= 1 && id <= challenges.size() ? challenges.get(id - 1) : null;
                if (c == null || c.receiver != me.uid) return error(answer, "no such challenge");
                c.status = name.equals("w_challenge_accept") ? 1 : intValue(p.get("status"), c.status);
                answer.put("status", 1);
                answer.put("id", c.id);
                answer.put("sender_id", c.sender);
                answer.put("receiver_id", c.receiver);
                answer.put("message", c.message);
                answer.put("payload_type", c.type);
                answer.put("payload", c.payload);
                return answer;
            }
            default:
                return error(answer, "unknown query " + name);
        }
    }

    static Map<String, Object> error(Map<String, Object> answer, String text) {
        answer.put("status", 0);
        answer.put("error", text);
        return answer;
    }

    static String page(User me, String path, Map<String, String> q) {
        String name = path.substring("static_".length());
        StringBuilder b = new StringBuilder();
        User who = q.containsKey("uid") ? usersByUid.get(intValue(q.get("uid"), -1)) : me;
        switch (name) {
            case "home":
            case "userinfo":
                if (who == null) return html(name, "<p>No such user.</p>");
                b.append("<p>").append(esc(who.nickname)).append(" (uid ").append(who.uid).append(")</p><ul>");
                for (Map.Entry<String, Integer> e : who.scores.entrySet())
                    b.append("<li>").append(esc(e.getKey())).append(": ").append(e.getValue()).append("</li>");
                b.append("</ul><ul>");
                for (String n : who.news) b.append("<li>").append(esc(n)).append("</li>");
                return html(who.nickname, b.append("</ul>").toString());
            case "friends":
                if (me == null) return html(name, "<p>Not logged in.</p>");
                b.append("<ul>");
                for (User f : friends(me))
                    b.append("<li><a href=\"static_home?uid=").append(f.uid).append("\">").append(esc(f.nickname))
                            .append("</a>").append(f.chats.isEmpty() ? "" : " (online)").append("</li>");
                return html("Friends", b.append("</ul>").toString());
            case "leaderboard": {
                String key = scoreKey(q);
                List<User> ranked = new ArrayList<>();
                for (User u : usersByUid.values()) if (u.scores.containsKey(key)) ranked.add(u);
                ranked.sort((x, y) -> Integer.compare(y.scores.get(key), x.scores.get(key)));
                b.append("<table>");
                for (int i = 0; i < ranked.size(); i++) {
                    User u = ranked.get(i);
                    b.append(u == me ? "<tr class=\"me\">" : "<tr>").append("<td>").append(i + 1).append("</td><td>")
                            .append(esc(u.nickname)).append("</td><td>").append(u.scores.get(key)).append("</td></tr>");
                }
                return html("Leaderboard " + key, b.append("</table>").toString());
            }
            default:
                return html(name, me == null ? "<p>Not logged in.</p>" : "<p>" + esc(me.nickname) + "</p>");
        }
    }

    static String html(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + content + "</body></html>";
    }

    /** A 16x16 PNG of one colour picked from the number. */
    static byte[] png(int n) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((n * 0.137f) % 1f, 0.6f, 0.8f);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Map<String, byte[]> multipart(String contentType, byte[] input) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return parts;
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").trim();
        String all = new String(input, StandardCharsets.ISO_8859_1); // keeps every byte
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    // ---------------------------------------------------------------- chat socket

    static class Chat implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        User user;

        Chat(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        public void run() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                while (true) {
                    int length = in.readInt();
                    if (length < 0 || length > (8 << 20)) break;
                    byte[] body = new byte[length];
                    in.readFully(body);
                    List<?> command = (List<?>) loads(body);
                    synchronized (lock) {
                        if (!command(command)) break;
                    }
                }
            } catch (EOFException e) {
                // the client closed the connection
            } catch (Exception e) {
                log("chat connection dropped: " + e);
            } finally {
                synchronized (lock) {
                    leave();
                }
            }
        }

        /** Returns false to close the connection. */
        boolean command(List<?> c) {
            int cmd = intValue(c.get(0), -1);
            if (cmd != 9999) log("chat " + (user == null ? "-" : user.uid) + ": " + c);
            if (cmd == 600) return login(intValue(c.get(9), -1), String.valueOf(c.get(10)));
            if (user == null) return cmd == 9999;
            switch (cmd) {
                case 6: { // [6, -1, toUid, text]
                    User to = usersByUid.get(intValue(c.get(2), -1));
                    if (to == null || !friends(user).contains(to)) break;
                    ArrayList<Object> line = list(3, user.uid, c.get(3), user.appId);
                    for (Chat other : to.chats) other.send(line);
                    for (Chat mine : user.chats) if (mine != this) mine.send(list(11, -1, to.uid, c.get(3)));
                    break;
                }
                case 21: { // [21, roomId]
                    int id = intValue(c.get(1), -1);
                    Room room = rooms.get(id);
                    if (room == null) rooms.put(id, room = new Room(id, "Room " + id));
                    if (!room.members.containsKey(this)) {
                        for (Chat other : room.members.keySet())
                            other.send(list(25, id, list("login", user.uid, 0, user.nickname, 0, 0)));
                        room.members.put(this, 0);
                    }
                    ArrayList<Object> members = list();
                    for (Map.Entry<Chat, Integer> m : room.members.entrySet())
                        members.add(list(m.getKey().user.uid, 0, m.getKey().user.nickname, 0, m.getValue(), 0));
                    send(list(27, id, members));
                    break;
                }
                case 22: { // [22, roomId, text]
                    Room room = rooms.get(intValue(c.get(1), -1));
                    if (room == null || !room.members.containsKey(this)) break;
                    room.members.merge(this, 1, Integer::sum);
                    for (Chat other : room.members.keySet())
                        if (other != this) other.send(list(26, room.id, user.uid, user.nickname, c.get(2), user.appId));
                    break;
                }
                case 601: // [601, uid] delete a friend
                    user.removed.add(intValue(c.get(1), -1));
                    break;
                default: // 9999 keep-alive, and commands this stand-in does not serve
                    break;
            }
            return true;
        }

        boolean login(int uid, String sessionKey) {
            User u = sessions.get(sessionKey);
            if (u == null || u.uid != uid) return false;
            leave();
            user = u;
            boolean cameOnline = u.chats.isEmpty();
            u.chats.add(this);
            send(list(600, newKey()));
            ArrayList<Object> online = list(13);
            for (User f : friends(u)) {
                if (f.chats.isEmpty()) continue;
                online.add(f.uid);
                if (cameOnline) for (Chat fc : f.chats) fc.send(list(13, u.uid));
            }
            send(online);
            ArrayList<Object> roomList = list();
            for (Room r : rooms.values())
                roomList.add(list(r.id, r.name, r.members.size(), r.max, 0, r.members.containsKey(this) ? 1 : 0, null));
            send(list(90, roomList));
            return true;
        }

        void leave() {
            if (user == null) return;
            for (Room room : rooms.values()) {
                Integer said = room.members.remove(this);
                if (said == null) continue;
                for (Chat other : room.members.keySet())
                    other.send(list(25, room.id, list("logout", user.uid, 0, user.nickname, said, 0)));
            }
            user.chats.remove(this);
            if (user.chats.isEmpty())
                for (User f : friends(user)) for (Chat fc : f.chats) fc.send(list(14, user.uid));
            user = null;
        }

        void send(List<?> message) {
            try {
                byte[] body = dumps(message);
                synchronized (out) {
                    out.writeInt(body.length);
                    out.write(body);
                    out.flush();
                }
            } catch (IOException e) {
                log("failed to send to " + (user == null ? "-" : user.uid) + ": " + e);
            }
        }
    }

    static byte[] dumps(Object o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return bytes.toByteArray();
    }

    static Object loads(byte[] body) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body))) {
            in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*"));
            return in.readObject();
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The other users, less those either side deleted. */
    static List<User> friends(User me) {
        List<User> list = new ArrayList<>();
        for (User u : usersByUid.values())
            if (u != me && !me.removed.contains(u.uid) && !u.removed.contains(me.uid)) list.add(u);
        return list;
    }

    static String scoreKey(Map<String, String> q) {
        String key = q.get("name");
        return key == null || key.isEmpty() ? DEFAULT_SCORE_KEY : key;
    }

    static String newKey() {
        return new java.math.BigInteger(96, random).toString(36);
    }

    static ArrayList<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static int intValue(Object o, int fallback) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                b.append(b.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return b.append('}').toString();
        }
        if (o instanceof Collection) {
            b.append('[');
            for (Object item : (Collection<?>) o) b.append(b.length() > 1 ? "," : "").append(json(item));
            return b.append(']').toString();
        }
        b.append('"');
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    /** Reads the JSON of a query payload: objects, arrays, strings, numbers, true, false, null. */
    static final class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        Object parse() {
            try {
                Object v = value();
                skip();
                return i == s.length() ? v : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        void expect(char c) {
            skip();
            if (s.charAt(i++) != c) throw new IllegalStateException("expected " + c);
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    skip();
                    String k = (String) value();
                    expect(':');
                    m.put(k, value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalStateException("expected }");
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return l; }
                do {
                    l.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalStateException("expected ]");
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while ((c = s.charAt(i++)) != '"') {
                    if (c != '\\') { b.append(c); continue; }
                    c = s.charAt(i++);
                    if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
                }
                return b.toString();
            }
            for (String word : new String[] {"true", "false", "null"})
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalStateException("bad value at " + start);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }
    }
}
