/*
 * item copies a post, exposes total_share as share_count and datetime as addedOn, and adds the
 * like data through portal.addLikes. A like is toggled only when both the post and the user exist.
 */
package portal;

import com.google.gson.JsonObject;

import java.util.List;

/** In the loop: posts (newest first, paged), a post's details, per-user like toggles, share counts. */
class Loop {

    static void register(PortalServer portal) {
        portal.on("in_the_loop_list", request -> {
            List<JsonObject> page = PortalServer.page(PortalServer.newestFirst(portal.rows("in_the_loop"), "datetime"), request);
            JsonObject reply = PortalServer.reply(1, "In the loop", "校园动态");
            reply.addProperty("in_the_loop_image_url", portal.filesUrl());
            reply.add("in_the_loop_list", PortalServer.array(page, post -> item(portal, post, request.param("user_id"))));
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
            return portal.toggleLike("in_the_loop_likes", "in_the_loop_id", postId, userId);
        });

        portal.on("in_the_loop_shares", request -> PortalServer.share(
                portal.find("in_the_loop", "id", request.param("in_the_loop_id")), "Post not found", "未找到该动态"));
    }

    /** A post with its counts and the user's own like. */
    private static JsonObject item(PortalServer portal, JsonObject post, String userId) {
        JsonObject item = post.deepCopy();
        item.addProperty("share_count", post.get("total_share").getAsString());
        portal.addLikes(item, "in_the_loop_likes", "in_the_loop_id", userId);
        item.addProperty("addedOn", post.get("datetime").getAsString());
        return item;
    }
}
