package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** In the loop: posts (newest first, paged), a post's details, per-user like toggles, share counts. */
class Loop {

    static void register(PortalServer portal) {
        portal.on("in_the_loop_list", request -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : portal.table("in_the_loop")) rows.add(row.getAsJsonObject());
            rows.sort((a, b) -> b.get("datetime").getAsString().compareTo(a.get("datetime").getAsString()));
            int start = number(request.param("start"));
            int limit = number(request.param("limit"));
            JsonArray page = new JsonArray();
            for (int i = start; i < rows.size() && i - start < limit; i++) {
                page.add(item(portal, rows.get(i), request.param("user_id")));
            }
            JsonObject reply = PortalServer.reply(1, "In the loop", "校园动态");
            reply.addProperty("in_the_loop_image_url", portal.filesUrl());
            reply.add("in_the_loop_list", page);
            return reply;
        });

        portal.on("in_the_loop_details", request -> {
            JsonObject post = portal.find("in_the_loop", "id", request.param("in_the_loop_id"));
            if (post == null) return PortalServer.reply(0, "Post not found", "未找到该动态");
            JsonObject reply = PortalServer.reply(1, "In the loop details", "校园动态详情");
            reply.addProperty("in_the_loop_image_url", portal.filesUrl());
            reply.add("details", item(portal, post, request.param("user_id")));
            return reply;
        });

        portal.on("in_the_loop_like", request -> {
            String postId = request.param("in_the_loop_id");
            String userId = request.param("user_id");
            if (portal.find("in_the_loop", "id", postId) == null || portal.find("users", "id", userId) == null) {
                return PortalServer.reply(0, "You cannot like this post.", "您无法点赞该动态。");
            }
            JsonElement like = like(portal, postId, userId);
            if (like == null) {
                JsonObject row = new JsonObject();
                row.addProperty("in_the_loop_id", postId);
                row.addProperty("user_id", userId);
                portal.table("in_the_loop_likes").add(row);
            } else {
                portal.table("in_the_loop_likes").remove(like);
            }
            JsonObject reply = like == null ? PortalServer.reply(1, "Liked", "已点赞") : PortalServer.reply(1, "Like removed", "已取消点赞");
            reply.addProperty("like_count", likes(portal, postId));
            return reply;
        });

        portal.on("in_the_loop_shares", request -> {
            JsonObject post = portal.find("in_the_loop", "id", request.param("in_the_loop_id"));
            if (post == null) {
                JsonObject reply = PortalServer.reply(0, "Post not found", "未找到该动态");
                reply.addProperty("total_share", "0");
                return reply;
            }
            post.addProperty("total_share", String.valueOf(post.get("total_share").getAsInt() + 1));
            JsonObject reply = PortalServer.reply(1, "Shared", "已分享");
            reply.addProperty("total_share", post.get("total_share").getAsString());
            return reply;
        });
    }

    /** A post with its counts and the user's own like. */
    private static JsonObject item(PortalServer portal, JsonObject post, String userId) {
        String id = post.get("id").getAsString();
        JsonObject item = post.deepCopy();
        item.addProperty("share_count", post.get("total_share").getAsString());
        item.addProperty("total_likes", String.valueOf(likes(portal, id)));
        item.addProperty("is_liked", like(portal, id, userId) == null ? 0 : 1);
        item.addProperty("addedOn", post.get("datetime").getAsString());
        return item;
    }

    private static JsonElement like(PortalServer portal, String postId, String userId) {
        for (JsonElement row : portal.table("in_the_loop_likes")) {
            JsonObject like = row.getAsJsonObject();
            if (like.get("in_the_loop_id").getAsString().equals(postId) && like.get("user_id").getAsString().equals(userId)) return like;
        }
        return null;
    }

    private static int likes(PortalServer portal, String postId) {
        int count = 0;
        for (JsonElement row : portal.table("in_the_loop_likes")) {
            if (row.getAsJsonObject().get("in_the_loop_id").getAsString().equals(postId)) count++;
        }
        return count;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
