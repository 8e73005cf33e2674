package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * News: categories and their items (newest first, paged), details, per-user like toggles, share
 * counts and comments. Comments are kept per news_id for any id, as other screens post theirs here;
 * head-of-school messages are liked here under their own ids too.
 */
class News {

    static void register(PortalServer portal) {
        portal.on("news_list", request -> {
            JsonArray categories = new JsonArray();
            for (JsonElement row : portal.table("news_categories")) {
                JsonObject category = row.getAsJsonObject().deepCopy();
                category.add("news_list", items(portal, category.get("id").getAsString(), request.param("user_id"), 0, Integer.MAX_VALUE));
                categories.add(category);
            }
            JsonObject reply = PortalServer.reply(1, "News list", "新闻列表");
            reply.addProperty("news_image_url", portal.filesUrl());
            reply.add("categories", categories);
            return reply;
        });

        portal.on("news_list__by_category", request -> {
            JsonObject reply = PortalServer.reply(1, "News list", "新闻列表");
            reply.addProperty("news_image_url", portal.filesUrl());
            reply.add("news_list", items(portal, request.param("category_id"), request.param("user_id"),
                    PortalServer.number(request.param("start")), PortalServer.number(request.param("limit"))));
            return reply;
        });

        portal.on("news_details", request -> {
            JsonObject news = portal.find("news", "id", request.param("news_id"));
            if (news == null) {
                return PortalServer.reply(0, "News not found", "未找到该新闻");
            }
            JsonObject reply = PortalServer.reply(1, "News details", "新闻详情");
            reply.addProperty("news_image_url", portal.filesUrl());
            reply.add("details", item(portal, news, request.param("user_id")));
            reply.add("comments_list", comments(portal, request.param("news_id")));
            return reply;
        });

        portal.on("news_comments_list", request -> {
            JsonObject reply = PortalServer.reply(1, "Comments", "评论");
            reply.add("comments_list", comments(portal, request.param("news_id")));
            return reply;
        });

        portal.on("news_comments", request -> {
            if (portal.find("users", "id", request.param("user_id")) == null || request.param("news_id").isEmpty()) {
                return PortalServer.reply(0, "You cannot comment here.", "您无法在此评论。");
            }
            if (request.param("comments").trim().isEmpty()) {
                return PortalServer.reply(0, "Please write a comment.", "请填写评论。");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", portal.nextId("news_comments"));
            comment.addProperty("news_id", request.param("news_id"));
            comment.addProperty("user_id", request.param("user_id"));
            comment.addProperty("comments", request.param("comments"));
            comment.addProperty("addedOn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
            portal.table("news_comments").add(comment);
            return PortalServer.reply(1, "Comment posted", "评论已发布");
        });

        portal.on("news_like", request -> {
            String newsId = request.param("news_id");
            String userId = request.param("user_id");
            boolean known = portal.find("news", "id", newsId) != null || portal.find("hos_messages", "id", newsId) != null;
            if (!known || portal.find("users", "id", userId) == null) {
                return PortalServer.reply(0, "You cannot like this news.", "您无法点赞该新闻。");
            }
            boolean liked = portal.toggleLike("news_likes", "news_id", newsId, userId);
            JsonObject reply = PortalServer.reply(1, liked ? "Liked" : "Like removed", liked ? "已点赞" : "已取消点赞");
            reply.addProperty("like_count", portal.likes("news_likes", "news_id", newsId));
            return reply;
        });

        portal.on("news_shares", request -> {
            JsonObject news = portal.find("news", "id", request.param("news_id"));
            if (news == null) news = portal.find("hos_messages", "id", request.param("news_id"));
            if (news == null) {
                JsonObject reply = PortalServer.reply(0, "News not found", "未找到该新闻");
                reply.addProperty("total_share", "0");
                return reply;
            }
            news.addProperty("total_share", String.valueOf(news.get("total_share").getAsInt() + 1));
            JsonObject reply = PortalServer.reply(1, "Shared", "已分享");
            reply.addProperty("total_share", news.get("total_share").getAsString());
            return reply;
        });
    }

    /** The category's items, newest first, rows [start, start + limit). */
    private static JsonArray items(PortalServer portal, String categoryId, String userId, int start, int limit) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : portal.table("news")) {
            if (row.getAsJsonObject().get("category_id").getAsString().equals(categoryId)) rows.add(row.getAsJsonObject());
        }
        rows.sort((a, b) -> b.get("datetime").getAsString().compareTo(a.get("datetime").getAsString()));
        JsonArray page = new JsonArray();
        for (int i = start; i < rows.size() && i - start < limit; i++) {
            page.add(item(portal, rows.get(i), userId));
        }
        return page;
    }

    /** A news row with the counts and the user's own like and comment state. */
    private static JsonObject item(PortalServer portal, JsonObject news, String userId) {
        String id = news.get("id").getAsString();
        JsonObject item = news.deepCopy();
        int comments = 0;
        boolean commented = false;
        for (JsonElement row : portal.table("news_comments")) {
            if (row.getAsJsonObject().get("news_id").getAsString().equals(id)) {
                comments++;
                commented |= row.getAsJsonObject().get("user_id").getAsString().equals(userId);
            }
        }
        item.addProperty("total_likes", portal.likes("news_likes", "news_id", id));
        item.addProperty("total_comments", String.valueOf(comments));
        item.addProperty("is_liked", portal.like("news_likes", "news_id", id, userId) == null ? 0 : 1);
        item.addProperty("is_commented", commented ? "1" : "0");
        item.addProperty("addedOn", news.get("datetime").getAsString());
        return item;
    }

    /** Comments on any id, oldest first, each with its poster (C13). */
    private static JsonArray comments(PortalServer portal, String newsId) {
        JsonArray list = new JsonArray();
        for (JsonElement row : portal.table("news_comments")) {
            JsonObject comment = row.getAsJsonObject();
            if (!comment.get("news_id").getAsString().equals(newsId)) continue;
            JsonObject user = portal.find("users", "id", comment.get("user_id").getAsString());
            JsonObject role = portal.find("roles", "id", user.get("role_ids").getAsString());
            JsonObject item = Session.userDetails(user);
            item.remove("is_first_login");
            item.remove("email_list");
            item.remove("phone_list");
            item.addProperty("comments", comment.get("comments").getAsString());
            item.addProperty("addedOn", comment.get("addedOn").getAsString());
            item.addProperty("roles", role == null ? "" : role.get("name").getAsString());
            item.addProperty("departments", "");
            item.addProperty("user_image_url", portal.filesUrl());
            list.add(item);
        }
        return list;
    }
}
