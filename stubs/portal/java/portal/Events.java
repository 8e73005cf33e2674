/*
 * Registers the event handlers on the PortalServer by name; they read request params, look rows up
 * through portal.find and portal.rows, and answer with status 1 or 0 and an English and Chinese
 * message. item deep-copies an event row, so the like and comment data and the joined start
 * datetime it adds never change the stored row; Home reuses it for upcoming events. Likes go
 * through portal.toggleLike. A comment is refused for an unknown event or user, for blank text, or
 * for a user whose role_ids is "4", and is otherwise stored with addComment. event_details returns
 * only the text of each comment.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Events: categories with their events, pages of one category, an event's details, likes (a
 * toggle per user), shares (a count) and comments.
 */
class Events {

    static void register(PortalServer portal) {
        portal.on("event_list", request -> {
            JsonObject reply = PortalServer.reply(1, "Event list", "活动列表");
            reply.addProperty("event_image_url", portal.filesUrl());
            reply.add("categories", portal.categories("event_categories", "event_list", categoryId -> PortalServer.array(
                    portal.rows("events", "category_id", categoryId), event -> item(portal, event, request.param("user_id")))));
            return reply;
        });

        portal.on("event_list_by_category", request -> {
            JsonObject reply;
            JsonArray page = new JsonArray();
            if (portal.find("event_categories", "id", request.param("category_id")) == null) {
                reply = PortalServer.reply(0, "No such category.", "没有该类别。");
            } else {
                List<JsonObject> events = portal.rows("events", "category_id", request.param("category_id"));
                page = PortalServer.array(PortalServer.page(events, request), event -> item(portal, event, request.param("user_id")));
                reply = PortalServer.reply(1, "Event list", "活动列表");
            }
            reply.addProperty("event_image_url", portal.filesUrl());
            reply.add("event_list", page);
            return reply;
        });

        portal.on("event_details", request -> {
            JsonObject event = portal.find("events", "id", request.param("event_id"));
            if (event == null) {
                return PortalServer.reply(0, "Event not found.", "未找到该活动。");
            }
            JsonObject details = item(portal, event, request.param("user_id"));
            details.addProperty("share_count", event.get("total_share").getAsString());
            JsonArray comments = new JsonArray();
            for (JsonObject comment : comments(portal, event)) {
                JsonObject text = new JsonObject();
                text.add("comments", comment.get("comments"));
                comments.add(text);
            }
            JsonObject reply = PortalServer.reply(1, "Event details", "活动详情");
            reply.addProperty("event_image_url", portal.filesUrl());
            reply.add("details", details);
            reply.add("comments_list", comments);
            return reply;
        });

        portal.on("event_like", request -> {
            JsonObject event = portal.find("events", "id", request.param("event_id"));
            if (event == null || portal.find("users", "id", request.param("user_id")) == null) {
                return PortalServer.reply(0, "Event not found.", "未找到该活动。");
            }
            return portal.toggleLike("event_likes", "event_id", event.get("id").getAsString(), request.param("user_id"));
        });

        portal.on("event_shares", request -> PortalServer.share(
                portal.find("events", "id", request.param("event_id")), "Event not found.", "未找到该活动。"));

        portal.on("event_comments_list", request -> {
            JsonObject event = portal.find("events", "id", request.param("event_id"));
            if (event == null) {
                JsonObject reply = PortalServer.reply(0, "Event not found.", "未找到该活动。");
                reply.add("comments_list", new JsonArray());
                return reply;
            }
            JsonObject reply = PortalServer.reply(1, "Comments", "评论");
            reply.add("comments_list", PortalServer.array(comments(portal, event), portal::comment));
            return reply;
        });

        portal.on("event_comments", request -> {
            JsonObject event = portal.find("events", "id", request.param("event_id"));
            JsonObject user = portal.find("users", "id", request.param("user_id"));
            if (event == null || user == null || request.param("comments").trim().isEmpty()) {
                return PortalServer.reply(0, "The comment could not be posted.", "评论发布失败。");
            }
            if (user.get("role_ids").getAsString().equals("4")) {
                return PortalServer.reply(0, "Guest users can only view this page.", "访客只能查看此页面。");
            }
            portal.addComment("event_comments", "event_id", event.get("id").getAsString(), user.get("id").getAsString(), request.param("comments"));
            return PortalServer.reply(1, "Comment posted", "评论已发布");
        });
    }

    /** An event with its counts and the user's like and comment state. */
    static JsonObject item(PortalServer portal, JsonObject event, String userId) {
        JsonObject item = event.deepCopy();
        portal.addLikes(item, "event_likes", "event_id", userId);
        portal.addComments(item, "event_comments", "event_id", userId);
        item.addProperty("datetime", event.get("start_date").getAsString() + " " + event.get("start_time").getAsString());
        return item;
    }

    private static List<JsonObject> comments(PortalServer portal, JsonObject event) {
        return portal.rows("event_comments", "event_id", event.get("id").getAsString());
    }
}
