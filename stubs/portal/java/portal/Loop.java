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
            int start = PortalServer.number(request.param("start"));
            int limit = PortalServer.number(request.param("limit"));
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
            JsonObject reply = portal.toggleLike("in_the_loop_likes", "in_the_loop_id", postId, userId)
                    ? PortalServer.reply(1, "Liked", "已点赞") : PortalServer.reply(1, "Like removed", "已取消点赞");
            reply.addProperty("like_count", portal.likes("in_the_loop_likes", "in_the_loop_id", postId));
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
        item.addProperty("total_likes", String.valueOf(portal.likes("in_the_loop_likes", "in_the_loop_id", id)));
        item.addProperty("is_liked", portal.like("in_the_loop_likes", "in_the_loop_id", id, userId) == null ? 0 : 1);
        item.addProperty("addedOn", post.get("datetime").getAsString());
        return item;
    }
}
