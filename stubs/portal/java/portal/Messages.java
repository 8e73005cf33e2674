/*
 * Per-user state lives in the message row as comma-joined user ids. isFor matches a message by
 * receiver id or by any shared non-empty group id, and csv turns an empty field into an empty
 * list. The list puts pinned messages (those in tap_by_users) first, because false sorts before
 * true, then orders by datetime descending, and adds sender and receiver names and email, left
 * blank for a missing user. mark checks every comma-joined id before changing anything. It removes
 * the user and then re-adds them, so marking twice does not store the id twice. Home reuses isFor
 * and has for its unread count.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Mailbox: each user sees the messages sent to them or to one of their groups, minus those they
 * deleted, pinned ones first, then newest first; a push opens one of them by id. Reading, pinning
 * and deleting are kept per user in the message's CSV lists of user ids (view_by_users,
 * tap_by_users, deleted_by_users).
 */
class Messages {

    static void register(PortalServer portal) {
        portal.on("message_list", request -> {
            JsonObject user = portal.find("users", "id", request.param("user_id"));
            if (user == null) {
                return PortalServer.reply(0, "User not found", "未找到用户");
            }
            String userId = request.param("user_id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement element : portal.table("messages")) {
                JsonObject message = element.getAsJsonObject();
                if (isFor(message, user) && !has(message, "deleted_by_users", userId)) {
                    rows.add(message);
                }
            }
            rows.sort(Comparator.comparing((JsonObject m) -> !has(m, "tap_by_users", userId))
                    .thenComparing(m -> m.get("datetime").getAsString(), Comparator.reverseOrder()));
            JsonArray list = new JsonArray();
            for (JsonObject message : rows) {
                JsonObject item = message.deepCopy();
                party(portal, item, "sender", message.get("sender_id").getAsString());
                party(portal, item, "receiver", message.get("receiver_id").getAsString());
                list.add(item);
            }
            JsonObject reply = PortalServer.reply(1, "Message list", "消息列表");
            reply.add("message_list", list);
            return reply;
        });

        portal.on("message_details", request -> {
            JsonObject user = portal.find("users", "id", request.param("user_id"));
            JsonObject message = portal.find("messages", "id", request.param("message_id"));
            if (user == null || message == null || !isFor(message, user)) {
                return PortalServer.reply(0, "Message not found", "未找到消息");
            }
            JsonObject reply = PortalServer.reply(1, "Message details", "消息详情");
            reply.add("details", message.deepCopy());
            return reply;
        });

        portal.on("message_view", request -> mark(portal, request, "view_by_users", true,
                "Message viewed", "消息已读"));
        portal.on("message_pin", request -> mark(portal, request, "tap_by_users", true,
                "Message pinned", "消息已置顶"));
        portal.on("message_unpin", request -> mark(portal, request, "tap_by_users", false,
                "Message unpinned", "消息已取消置顶"));
        portal.on("message_delete", request -> mark(portal, request, "deleted_by_users", true,
                "Message deleted successfully", "消息删除成功"));
    }

    /**
     * Adds the user to (or takes them off) the list `key` of every message named in the
     * comma-joined message_id.
     */
    private static JsonObject mark(PortalServer portal, PortalServer.Request request, String key, boolean add,
                                   String done, String doneCn) {
        JsonObject user = portal.find("users", "id", request.param("user_id"));
        String userId = request.param("user_id");
        List<JsonObject> messages = new ArrayList<>();
        for (String id : request.param("message_id").split(",")) {
            JsonObject message = portal.find("messages", "id", id.trim());
            if (user == null || message == null || !isFor(message, user)) {
                return PortalServer.reply(0, "Message not found", "未找到消息");
            }
            messages.add(message);
        }
        for (JsonObject message : messages) {
            List<String> ids = new ArrayList<>(csv(message, key));
            ids.remove(userId);
            if (add) {
                ids.add(userId);
            }
            message.addProperty(key, String.join(",", ids));
        }
        return PortalServer.reply(1, done, doneCn);
    }

    static boolean isFor(JsonObject message, JsonObject user) {
        if (message.get("receiver_id").getAsString().equals(user.get("id").getAsString())) {
            return true;
        }
        List<String> groups = csv(message, "group_ids");
        for (String group : user.get("group_ids").getAsString().split(",")) {
            if (!group.isEmpty() && groups.contains(group)) {
                return true;
            }
        }
        return false;
    }

    static boolean has(JsonObject message, String key, String userId) {
        return csv(message, key).contains(userId);
    }

    private static List<String> csv(JsonObject message, String key) {
        String value = message.get(key).getAsString();
        return value.isEmpty() ? new ArrayList<>() : Arrays.asList(value.split(","));
    }

    private static void party(PortalServer portal, JsonObject item, String role, String userId) {
        JsonObject user = portal.find("users", "id", userId);
        item.addProperty(role + "_fname", user == null ? "" : user.get("fname").getAsString());
        item.addProperty(role + "_lname", user == null ? "" : user.get("lname").getAsString());
        item.addProperty(role + "_email", user == null ? "" : user.get("user_email").getAsString());
    }
}
