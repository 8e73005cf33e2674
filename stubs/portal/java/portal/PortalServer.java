/*
 * Stand-in for the school portal server (the API under AppConfig.URL_DEV): a small HTTP server
 * that loads stubs/portal/seed.json at start, keeps it in memory, computes every reply from that
 * state and the request, and serves the files that replies name from stubs/portal/files.
 * Run: PortalServer [port] (0 or none: a free port).
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalServer {

    /** One endpoint: computes the reply from the request and the server's state. */
    public interface Endpoint {
        JsonObject handle(Request request);
    }

    /** A request's form fields (URL-encoded body or query) and uploaded files (multipart). */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    public final JsonObject db;
    /** Files uploaded since the start, served like those in files/. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    private final Path root;
    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    public PortalServer(int port) throws IOException {
        root = Paths.get(System.getProperty("portal.root", "stubs/portal"));
        db = JsonParser.parseString(new String(Files.readAllBytes(root.resolve("seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Api/", this::api);
        server.createContext("/files/", this::file);
        Session.register(this);
        News.register(this);
        Profile.register(this);
        Messages.register(this);
        Publications.register(this);
        Events.register(this);
        Media.register(this);
        Shortcuts.register(this);
        Loop.register(this);
        HosCorner.register(this);
        SchoolCalendar.register(this);
        Home.register(this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PortalServer portal = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Portal stand-in: " + portal.apiUrl());
    }

    /** Serves the path with the endpoint; returns the one it served before. */
    public Endpoint on(String path, Endpoint endpoint) {
        return endpoints.put(path, endpoint);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** What the app's AppConfig.URL_DEV points at. */
    public String apiUrl() {
        return baseUrl() + "Api/";
    }

    /** Base address of the served files; replies name files relative to it. */
    public String filesUrl() {
        return baseUrl() + "files/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- state helpers ----

    public JsonArray table(String name) {
        return db.getAsJsonArray(name);
    }

    public JsonObject find(String table, String key, String value) {
        for (JsonElement row : table(table)) {
            if (row.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value)) return row.getAsJsonObject();
        }
        return null;
    }

    public String nextId(String table) {
        int max = 0;
        for (JsonElement row : table(table)) {
            max = Math.max(max, row.getAsJsonObject().get("id").getAsInt());
        }
        return String.valueOf(max + 1);
    }

    /** The table's rows, in table order. */
    public List<JsonObject> rows(String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table(table)) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    /** The table's rows whose key holds value, in table order. */
    public List<JsonObject> rows(String table, String key, String value) {
        List<JsonObject> rows = rows(table);
        rows.removeIf(row -> !row.get(key).getAsString().equals(value));
        return rows;
    }

    /** Sorts the rows newest first by the date-time under key, and returns them. */
    public static List<JsonObject> newestFirst(List<JsonObject> rows, String key) {
        rows.sort((a, b) -> b.get(key).getAsString().compareTo(a.get(key).getAsString()));
        return rows;
    }

    /** The page a paged list asks for: rows [start, start + limit). */
    public static List<JsonObject> page(List<JsonObject> rows, Request request) {
        int start = Math.min(number(request.param("start")), rows.size());
        return rows.subList(start, Math.min(start + number(request.param("limit")), rows.size()));
    }

    /** The rows as a JSON array. */
    public static JsonArray array(List<JsonObject> rows) {
        return array(rows, row -> row);
    }

    /** The rows as a JSON array, each in the shape item gives it. */
    public static JsonArray array(List<JsonObject> rows, UnaryOperator<JsonObject> item) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(item.apply(row));
        }
        return array;
    }

    /** The rows of a table of categories, each with its items (found by the category's id) under key. */
    public JsonArray categories(String table, String key, Function<String, JsonArray> items) {
        return array(rows(table), row -> {
            JsonObject category = row.deepCopy();
            category.add(key, items.apply(row.get("id").getAsString()));
            return category;
        });
    }

    /** The row of a likes table (the item's id under idKey, and user_id) for this user, or null. */
    private JsonObject like(String table, String idKey, String id, String userId) {
        for (JsonObject like : rows(table, idKey, id)) {
            if (like.get("user_id").getAsString().equals(userId)) return like;
        }
        return null;
    }

    /** How many rows of the likes table are for the item (its id under idKey). */
    public int likes(String table, String idKey, String id) {
        return rows(table, idKey, id).size();
    }

    /** Likes the item for the user, or takes the like back, and replies with its new like_count. */
    public JsonObject toggleLike(String table, String idKey, String id, String userId) {
        JsonObject like = like(table, idKey, id, userId);
        if (like != null) {
            table(table).remove(like);
            return likeReply(false, likes(table, idKey, id));
        }
        like = new JsonObject();
        like.addProperty(idKey, id);
        like.addProperty("user_id", userId);
        table(table).add(like);
        return likeReply(true, likes(table, idKey, id));
    }

    /** Adds the item's like count (total_likes) and the user's own like (is_liked) from a likes table. */
    public void addLikes(JsonObject item, String table, String idKey, String userId) {
        String id = item.get("id").getAsString();
        item.addProperty("total_likes", likes(table, idKey, id));
        item.addProperty("is_liked", like(table, idKey, id, userId) == null ? 0 : 1);
    }

    /** Adds total_likes and the user's is_liked from the row's liked_by, the ids of the users who like it. */
    public static void addLikedBy(JsonObject row, String userId, JsonObject into) {
        JsonArray likedBy = row.getAsJsonArray("liked_by");
        into.addProperty("total_likes", likedBy.size());
        into.addProperty("is_liked", likedBy.contains(new JsonPrimitive(userId)) ? 1 : 0);
    }

    /** Adds the user to the row's liked_by, or takes them off, and replies with its new like_count. */
    public static JsonObject toggleLikedBy(JsonObject row, String userId) {
        JsonArray likedBy = row.getAsJsonArray("liked_by");
        JsonPrimitive user = new JsonPrimitive(userId);
        if (likedBy.remove(user)) return likeReply(false, likedBy.size());
        likedBy.add(user);
        return likeReply(true, likedBy.size());
    }

    /** Adds the item's comment count (total_comments) and whether the user commented (is_commented). */
    public void addComments(JsonObject item, String table, String idKey, String userId) {
        List<JsonObject> comments = rows(table, idKey, item.get("id").getAsString());
        boolean commented = false;
        for (JsonObject comment : comments) {
            commented |= comment.get("user_id").getAsString().equals(userId);
        }
        item.addProperty("total_comments", String.valueOf(comments.size()));
        item.addProperty("is_commented", commented ? "1" : "0");
    }

    /** Keeps a new comment of the user on the item (its id under idKey), dated now. */
    public void addComment(String table, String idKey, String id, String userId, String text) {
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextId(table));
        comment.addProperty(idKey, id);
        comment.addProperty("user_id", userId);
        comment.addProperty("comments", text);
        comment.addProperty("addedOn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        table(table).add(comment);
    }

    /** A comment row as the comment lists show it: its text and date, and its poster. */
    public JsonObject comment(JsonObject row) {
        JsonObject user = find("users", "id", row.get("user_id").getAsString());
        JsonObject role = find("roles", "id", user.get("role_ids").getAsString());
        JsonObject comment = new JsonObject();
        comment.add("comments", row.get("comments"));
        comment.add("addedOn", row.get("addedOn"));
        comment.addProperty("user_id", user.get("id").getAsString());
        for (String key : new String[]{"user_email", "role_ids", "group_ids", "department_ids", "fname", "lname", "profile_image"}) {
            comment.add(key, user.get(key));
        }
        comment.addProperty("roles", role == null ? "" : role.get("name").getAsString());
        comment.addProperty("departments", "");
        comment.addProperty("user_image_url", filesUrl());
        return comment;
    }

    /** A whole number sent as text, 0 when it is none. */
    public static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static JsonObject reply(int status, String message, String messageCn) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        reply.addProperty("message_cn", messageCn);
        return reply;
    }

    /** The reply to a like toggle, with the item's new like_count. */
    private static JsonObject likeReply(boolean liked, int likeCount) {
        JsonObject reply = liked ? reply(1, "Liked", "已点赞") : reply(1, "Like removed", "已取消点赞");
        reply.addProperty("like_count", likeCount);
        return reply;
    }

    /** Counts one more share of the row and replies with its total_share; a null row is not found. */
    public static JsonObject share(JsonObject row, String notFound, String notFoundCn) {
        JsonObject reply;
        if (row == null) {
            reply = reply(0, notFound, notFoundCn);
            reply.addProperty("total_share", "0");
            return reply;
        }
        row.addProperty("total_share", String.valueOf(row.get("total_share").getAsInt() + 1));
        reply = reply(1, "Shared", "已分享");
        reply.addProperty("total_share", row.get("total_share").getAsString());
        return reply;
    }

    // ---- HTTP ----

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/Api/".length());
        Endpoint endpoint = endpoints.get(path);
        JsonObject body;
        if (endpoint == null) {
            body = reply(0, "Unknown endpoint: " + path, "未知接口: " + path);
        } else {
            Request request = new Request();
            parseForm(exchange.getRequestURI().getRawQuery(), request);
            byte[] form = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type, form, request);
            } else {
                parseForm(new String(form, StandardCharsets.UTF_8), request);
            }
            synchronized (db) {
                body = endpoint.handle(request);
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        Path path = root.resolve("files").resolve(name).normalize();
        byte[] bytes = uploads.get(name);
        if (bytes == null && (name.contains("/") || !Files.isRegularFile(path))) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        if (bytes == null) bytes = Files.readAllBytes(path);
        exchange.getResponseHeaders().set("Content-Type", contentType(name));
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "pdf": return "application/pdf";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }

    private static void parseForm(String form, Request request) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            request.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to params; a file part goes to files, its file name to params. */
    private static void parseMultipart(String type, byte[] form, Request request) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(form, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("; filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                request.files.put(name.group(1), content);
                request.params.put(name.group(1), file.group(1));
            } else {
                request.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }
}
