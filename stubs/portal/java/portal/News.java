/*
 * Registers the news endpoints. List and per-category pages read news rows newest first by
 * datetime, each copied and given like and comment counts for the requesting user. Details and
 * comment lists read news_comments by news_id. news_like first checks gallery ids and toggles
 * their liked_by array, then checks news or hos_messages ids against the news_likes table.
 * news_shares falls back from news to hos_messages.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * News: categories and their items (newest first, paged), details, per-user like toggles, share
 * counts and comments. Comments are kept per news_id for any id, as other screens post theirs here;
 * head-of-school messages and gallery items are liked here under their own ids too.
 */
class News {

    static void register(PortalServer portal) {
        portal.on("news_list", request -> {
            JsonObject reply = PortalServer.reply(1, "News list", "新闻列表");
            reply.addProperty("news_image_url", portal.filesUrl());
            reply.add("categories", portal.categories("news_categories", "news_list", categoryId ->
                    PortalServer.array(rows(portal, categoryId), news -> item(portal, news, request.param("user_id")))));
            return reply;
        });

        portal.on("news_list__by_category", request -> {
            JsonObject reply = PortalServer.reply(1, "News list", "新闻列表");
            reply.addProperty("news_image_url", portal.filesUrl());
            reply.add("news_list", PortalServer.array(PortalServer.page(rows(portal, request.param("category_id")), request),
                    news -> item(portal, news, request.param("user_id"))));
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
            portal.addComment("news_comments", "news_id", request.param("news_id"), request.param("user_id"), request.param("comments"));
            return PortalServer.reply(1, "Comment posted", "评论已发布");
        });

        portal.on("news_like", request -> {
            String newsId = request.param("news_id");
            String userId = request.param("user_id");
            JsonObject galleryItem = portal.find("gallery", "id", newsId);
            if (galleryItem != null) {
                return PortalServer.toggleLikedBy(galleryItem, userId);
            }
            boolean known = portal.find("news", "id", newsId) != null || portal.find("hos_messages", "id", newsId) != null;
            if (!known || portal.find("users", "id", userId) == null) {
                return PortalServer.reply(0, "You cannot like this news.", "您无法点赞该新闻。");
            }
            return portal.toggleLike("news_likes", "news_id", newsId, userId);
        });

        portal.on("news_shares", request -> {
            JsonObject news = portal.find("news", "id", request.param("news_id"));
            if (news == null) news = portal.find("hos_messages", "id", request.param("news_id"));
            return PortalServer.share(news, "News not found", "未找到该新闻");
        });
    }

    /** The category's rows, newest first. */
    private static List<JsonObject> rows(PortalServer portal, String categoryId) {
        return PortalServer.newestFirst(portal.rows("news", "category_id", categoryId), "datetime");
    }

    /** A news row with the counts and the user's own like and comment state. */
    private static JsonObject item(PortalServer portal, JsonObject news, String userId) {
        JsonObject item = news.deepCopy();
        portal.addLikes(item, "news_likes", "news_id", userId);
        portal.addComments(item, "news_comments", "news_id", userId);
        item.addProperty("addedOn", news.get("datetime").getAsString());
        return item;
    }

    /** Comments on any id, oldest first, each with its poster (C13). */
    private static JsonArray comments(PortalServer portal, String newsId) {
        return PortalServer.array(portal.rows("news_comments", "news_id", newsId), portal::comment);
    }
}
