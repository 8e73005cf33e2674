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
 * Events: categories with their events, pages of one category, an event's details, likes (a
 * toggle per user), shares (a count) and comments.
 */
class Events {

    static void register(PortalServer portal) {
        portal.on("event_list", request -> {
            JsonArray categories = new JsonArray();
            for (JsonElement element : portal.table("event_categories")) {
                JsonObject category = element.getAsJsonObject().deepCopy();
                category.add("event_list", items(portal, category.get("id").getAsString(), request.param("user_id")));
                categories.add(category);
            }
            JsonObject reply = PortalServer.reply(1, "Event list", "活动列表");
            reply.addProperty("event_image_url", portal.filesUrl());
            reply.add("categories", categories);
            return reply;
        });

        portal.on("event_list_by_category", request -> {
            JsonObject reply;
            JsonArray page = new JsonArray();
            if (portal.find("event_categories", "id", request.param("category_id")) == null) {
                reply = PortalServer.reply(0, "No such category.", "没有该类别。");
            } else {
                JsonArray all = items(portal, request.param("category_id"), request.param("user_id"));
                int start = Integer.parseInt(request.param("start"));
                int end = Math.min(all.size(), start + Integer.parseInt(request.param("limit")));
                for (int i = start; i < end; i++) {
                    page.add(all.get(i));
                }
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
            String eventId = event.get("id").getAsString();
            JsonObject reply = portal.toggleLike("event_likes", "event_id", eventId, request.param("user_id"))
                    ? PortalServer.reply(1, "Liked", "已点赞") : PortalServer.reply(1, "Like removed", "已取消点赞");
            reply.addProperty("like_count", String.valueOf(portal.likes("event_likes", "event_id", eventId)));
            return reply;
        });

        portal.on("event_shares", request -> {
            JsonObject event = portal.find("events", "id", request.param("event_id"));
            if (event == null) {
                JsonObject reply = PortalServer.reply(0, "Event not found.", "未找到该活动。");
                reply.addProperty("total_share", "");
                return reply;
            }
            event.addProperty("total_share", event.get("total_share").getAsInt() + 1);
            JsonObject reply = PortalServer.reply(1, "Shared", "已分享");
            reply.addProperty("total_share", event.get("total_share").getAsString());
            return reply;
        });

        portal.on("event_comments_list", request -> {
            JsonObject event = portal.find("events", "id", request.param("event_id"));
            JsonArray list = new JsonArray();
            if (event == null) {
                JsonObject reply = PortalServer.reply(0, "Event not found.", "未找到该活动。");
                reply.add("comments_list", list);
                return reply;
            }
            for (JsonObject comment : comments(portal, event)) {
                JsonObject user = portal.find("users", "id", comment.get("user_id").getAsString());
                JsonObject row = new JsonObject();
                row.add("comments", comment.get("comments"));
                row.add("addedOn", comment.get("addedOn"));
                row.addProperty("user_id", user.get("id").getAsString());
                for (String key : new String[]{"user_email", "role_ids", "group_ids", "department_ids", "fname", "lname", "profile_image"}) {
                    row.add(key, user.get(key));
                }
                row.add("roles", portal.find("roles", "id", user.get("role_ids").getAsString()).get("name"));
                row.addProperty("departments", "");
                row.addProperty("user_image_url", portal.filesUrl());
                list.add(row);
            }
            JsonObject reply = PortalServer.reply(1, "Comments", "评论");
            reply.add("comments_list", list);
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
            JsonObject comment = new JsonObject();
            comment.addProperty("id", portal.nextId("event_comments"));
            comment.addProperty("event_id", event.get("id").getAsString());
            comment.addProperty("user_id", user.get("id").getAsString());
            comment.addProperty("comments", request.param("comments"));
            comment.addProperty("addedOn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
            portal.table("event_comments").add(comment);
            return PortalServer.reply(1, "Comment posted", "评论已发布");
        });
    }

    /** The list rows of one category, in seed order, as the given user sees them. */
    private static JsonArray items(PortalServer portal, String categoryId, String userId) {
        JsonArray items = new JsonArray();
        for (JsonElement element : portal.table("events")) {
            JsonObject event = element.getAsJsonObject();
            if (event.get("category_id").getAsString().equals(categoryId)) {
                items.add(item(portal, event, userId));
            }
        }
        return items;
    }

    /** An event with its counts and the user's like and comment state. */
    static JsonObject item(PortalServer portal, JsonObject event, String userId) {
        JsonObject item = event.deepCopy();
        boolean commented = false;
        for (JsonObject comment : comments(portal, event)) {
            commented |= comment.get("user_id").getAsString().equals(userId);
        }
        item.addProperty("total_likes", portal.likes("event_likes", "event_id", event.get("id").getAsString()));
        item.addProperty("total_comments", String.valueOf(comments(portal, event).size()));
        item.addProperty("is_liked", portal.like("event_likes", "event_id", event.get("id").getAsString(), userId) != null ? 1 : 0);
        item.addProperty("is_commented", commented ? "1" : "0");
        item.addProperty("datetime", event.get("start_date").getAsString() + " " + event.get("start_time").getAsString());
        return item;
    }

    private static List<JsonObject> comments(PortalServer portal, JsonObject event) {
        List<JsonObject> comments = new ArrayList<>();
        for (JsonElement element : portal.table("event_comments")) {
            JsonObject comment = element.getAsJsonObject();
            if (comment.get("event_id").getAsString().equals(event.get("id").getAsString())) comments.add(comment);
        }
        return comments;
    }
}
