// Stand-in for the quiz chat server (https://api.quiz-chat.example/qp) and its S3-style image
// store, which cannot be had here. Written from what ChatApi and ImageUploadRequest send and parse:
// POST /qp {"requestID", "function", "data" (a JSON object as a string)}; multipart POST /upload/
// stores an image, GET /upload/<key> serves it. Everything is kept in memory; listens on 127.0.0.1.
// Run alone: java -cp target/classes:<android-all jar, for org.json> chatserver.ChatServer [port]
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatServer {

    static final int PAGE = 20;

    static class User {
        String id, name, email, password, imagePath = "", gcm = "";
    }

    static class Msg {
        String id, text, userId, createdAt, room;
        int rank, like, dislike, replyCount;
    }

    static class Result {
        String userId;
        int correct, wrong, notAttempted;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Msg> messages = new HashMap<>();
    private final Map<String, List<Msg>> rooms = new HashMap<>();
    private final Set<String> requestIds = new HashSet<>();
    private final Map<String, Map<String, String>> relations = new HashMap<>();
    private final Map<String, Map<String, String>> spamReports = new HashMap<>();
    // app id + "\n" + exam id -> results by user id, in the order first fed
    private final Map<String, Map<String, Result>> results = new LinkedHashMap<>();
    private final List<String[]> feedback = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long nextId = 1;

    private ChatServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "chatserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/qp", this::handleApi);
        server.createContext("/upload/", this::handleUpload);
        server.start();
    }

    /** Starts a server on the given port of 127.0.0.1; 0 picks a free port. */
    public static ChatServer start(int port) {
        try {
            return new ChatServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("chat server cannot listen on port " + port, e);
        }
    }

    public String apiUrl() {
        return base() + "/qp";
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        ChatServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.apiUrl());
        Thread.currentThread().join();
    }

    private void handleApi(HttpExchange ex) throws IOException {
        String reply;
        int status = 200;
        try {
            JSONObject req = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            JSONObject data = new JSONObject(req.getString("data"));
            synchronized (this) {
                reply = call(req.getString("function"), data);
            }
            if (reply == null) {
                status = 404;
                reply = "Unknown function or record";
            }
        } catch (JSONException e) {
            status = 400;
            reply = "Bad request: " + e.getMessage();
        }
        send(ex, status, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private String call(String function, JSONObject d) throws JSONException {
        switch (function) {
            case "RegisterChatUserWithGoogle": {
                User u = null;
                for (User x : users.values()) if (x.email.equals(d.getString("email"))) u = x;
                if (u == null) {
                    u = new User();
                    u.id = newId();
                    u.email = d.getString("email");
                    u.password = d.getString("password");
                    users.put(u.id, u);
                }
                u.name = d.getString("name");
                u.gcm = d.getString("gcm");
                u.imagePath = d.optString("profilePic");
                return userJson(u, true).put("password", u.password).toString();
            }
            case "GetChatUserDetail": {
                User u = users.get(d.getString("id"));
                return u == null ? null : userJson(u, true).toString();
            }
            case "CreateMessageChatUser": {
                boolean reply = !d.getString("isSub").equals("0");
                Msg parent = reply ? messages.get(d.getString("room")) : null;
                if (reply && parent == null) return null;
                if (!requestIds.add(d.getString("requestId"))) return new JSONObject().put("messageID", "-1").toString();
                sender(d);
                Msg m = addMessage((reply ? "S:" : "R:") + d.getString("room"), d.getString("userID"), d.getString("ChatMessage"));
                if (parent != null) parent.replyCount++;
                return new JSONObject().put("messageID", m.id).toString();
            }
            case "GetChatMessagesPaginated":
            case "GetChatMessagesPaginatedSortByLike":
                return page((d.getString("isSub").equals("0") ? "R:" : "S:") + d.getString("id"), d.getString("rank"),
                        function.endsWith("SortByLike"));
            case "GetMessageByID": {
                Msg m = messages.get(d.getString("id"));
                return m == null ? null : messageItem(m, false).toString();
            }
            case "RateChatMessageChatUser": {
                Msg m = messages.get(d.getString("id"));
                if (m == null) return null;
                if (d.getString("point").equals("1")) m.like++;
                else m.dislike++;
                return new JSONObject().put("like", m.like).put("dislike", m.dislike).toString();
            }
            case "ReportChatUserSpam":
                inner(spamReports, d.getString("user")).put(d.getString("createUser"), d.getString("spam"));
                return "1";
            case "CreateRelation":
                inner(relations, d.getString("fromUser")).put(d.getString("toUser"), d.getString("relation"));
                return "1";
            case "GetChatUserRelation": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> e : inner(relations, d.getString("id")).entrySet()) {
                    User u = users.get(e.getKey());
                    if (u != null && e.getValue().equals(d.getString("relation"))) list.put(userJson(u, true));
                }
                return list.toString();
            }
            case "CreatePersonalMessageChatUser": {
                String from = d.getString("userID"), to = d.getString("toUser");
                sender(d);
                Msg m = addMessage(conversation(from, to), from, d.getString("ChatMessage"));
                return new JSONObject().put("message", m.text).put("messageID", m.id).put("createdAt", m.createdAt)
                        .put("room", to).put("requestId", d.getString("requestId")).toString();
            }
            case "GetPersonalChatMessagesPaginated":
                return page(conversation(d.getString("fromUser"), d.getString("touser")), d.getString("rank"), false);
            case "FeedUserExamResult": {
                Result r = new Result();
                r.userId = d.getString("userID");
                r.correct = Integer.parseInt(d.getString("correct"));
                r.wrong = Integer.parseInt(d.getString("wrong"));
                r.notAttempted = Integer.parseInt(d.getString("notAttempted"));
                Map<String, Result> exam = results.get(d.getString("appID") + "\n" + d.getString("examID"));
                if (exam == null) results.put(d.getString("appID") + "\n" + d.getString("examID"), exam = new LinkedHashMap<>());
                exam.put(r.userId, r);
                return "1";
            }
            case "GetAppRanckerExamResultForUser": {
                Map<String, Result> exam = results.get(d.getString("appID") + "\n" + d.getString("examID"));
                Result r = exam == null ? null : exam.get(d.getString("userID"));
                if (r == null) return "NoResult";
                int fewer = 0, more = 0, questions = r.correct + r.wrong + r.notAttempted;
                for (Result o : exam.values()) {
                    if (o.correct < r.correct) fewer++;
                    if (o.correct > r.correct) more++;
                }
                return new JSONObject().put("attempted", String.valueOf(r.notAttempted))
                        .put("correct", String.valueOf(r.correct)).put("wrong", String.valueOf(r.wrong))
                        .put("percentage", percent(r.correct, questions)).put("percentile", percent(fewer, exam.size()))
                        .put("rank", String.valueOf(1 + more)).put("total", String.valueOf(exam.size())).toString();
            }
            case "GetRanckersAllExamResult": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, Map<String, Result>> e : results.entrySet()) {
                    String[] key = e.getKey().split("\n", 2);
                    if (key[0].equals(d.getString("appID")) && e.getValue().containsKey(d.getString("userID")))
                        list.put(new JSONObject().put("exam", key[1]));
                }
                return list.toString();
            }
            case "FBCon":
                feedback.add(new String[]{d.getString("data"), d.getString("user"), d.getString("type")});
                return "1";
            case "gets3PostUrl": {
                String key = d.optString("folder") + "/" + newId() + "." + d.optString("ext");
                return new JSONObject().put("url", base() + "/upload/")
                        .put("fields", new JSONObject().put("key", key).toString()).toString();
            }
            default:
                return null;
        }
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String percent(int part, int whole) {
        return String.format(Locale.US, "%.2f", whole == 0 ? 0.0 : 100.0 * part / whole);
    }

    private static Map<String, String> inner(Map<String, Map<String, String>> map, String key) {
        Map<String, String> m = map.get(key);
        if (m == null) map.put(key, m = new LinkedHashMap<>());
        return m;
    }

    private static String conversation(String a, String b) {
        return a.compareTo(b) < 0 ? "P:" + a + ":" + b : "P:" + b + ":" + a;
    }

    // The sender of a message: the registered user, or one made from the details sent with it
    private void sender(JSONObject d) throws JSONException {
        if (users.containsKey(d.getString("userID"))) return;
        User u = new User();
        u.id = d.getString("userID");
        u.name = d.optString("name");
        u.email = "";
        u.gcm = d.optString("gcm");
        u.imagePath = d.optString("imagePath");
        users.put(u.id, u);
    }

    private Msg addMessage(String room, String userId, String text) {
        List<Msg> list = rooms.get(room);
        if (list == null) rooms.put(room, list = new ArrayList<>());
        Msg m = new Msg();
        m.id = newId();
        m.room = room;
        m.userId = userId;
        m.text = text;
        m.createdAt = now();
        list.add(m);
        m.rank = list.size();
        messages.put(m.id, m);
        return m;
    }

    // rank "0": the newest page; any other rank: the page just older than that message
    private String page(String room, String rank, boolean byLike) throws JSONException {
        List<Msg> list = rooms.containsKey(room) ? rooms.get(room) : new ArrayList<Msg>();
        int end = rank.equals("0") ? list.size() : Math.min(list.size(), Math.max(0, Integer.parseInt(rank) - 1));
        List<Msg> page = new ArrayList<>(list.subList(Math.max(0, end - PAGE), end));
        if (byLike) Collections.sort(page, (a, b) -> b.like - a.like);
        JSONArray items = new JSONArray();
        for (Msg m : page) items.put(messageItem(m, true));
        return items.toString();
    }

    private JSONObject messageItem(Msg m, boolean paged) throws JSONException {
        JSONObject msg = new JSONObject().put("message", m.text).put("messageID", m.id).put("createdAt", m.createdAt)
                .put("like", String.valueOf(m.like)).put("dislike", String.valueOf(m.dislike))
                .put("replyCount", String.valueOf(m.replyCount));
        if (paged) msg.put("rank", String.valueOf(m.rank)).put("totalMessage", String.valueOf(rooms.get(m.room).size()));
        return new JSONObject().put("message", msg).put("USER", userJson(users.get(m.userId), false));
    }

    private JSONObject userJson(User u, boolean withEmail) throws JSONException {
        // authenticity: endorsements ("0") less spam reports ("1") by other users
        int authenticity = 0;
        for (String spam : inner(spamReports, u.id).values()) authenticity += spam.equals("0") ? 1 : -1;
        JSONObject j = new JSONObject().put("id", u.id).put("name", u.name).put("authenticity", String.valueOf(authenticity))
                .put("gcm", u.gcm).put("imagePath", u.imagePath);
        return withEmail ? j.put("email", u.email) : j;
    }

    private void handleUpload(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/upload/".length());
        if (ex.getRequestMethod().equals("GET")) {
            byte[] bytes;
            synchronized (this) {
                bytes = files.get(key);
            }
            if (bytes == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, URLConnection.guessContentTypeFromName(key), bytes);
            return;
        }
        // multipart/form-data: text parts (the fields, "key" among them) and the part "file"
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.replaceAll("^.*boundary=\"?([^\";]+).*$", "$1");
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split("\r\n" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String name = part.substring(0, head).replaceAll("(?s)^.*?name=\"([^\"]*)\".*$", "$1");
            parts.put(name, part.substring(head + 4));
        }
        String fileKey = parts.get("key");
        String file = parts.get("file");
        if (fileKey == null || file == null) {
            send(ex, 400, "text/plain", "Missing key or file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (this) {
            files.put(fileKey, file.getBytes(StandardCharsets.ISO_8859_1));
        }
        send(ex, 200, "text/plain; charset=utf-8", fileKey.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
