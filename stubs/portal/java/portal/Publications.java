package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Publications: groups ("publication_groups") of PDF publications ("publications"); each
 * publication keeps the ids of the users who like it ("liked_by") and its share count.
 */
class Publications {

    static void register(PortalServer portal) {
        portal.on("publication_list", request -> {
            JsonArray groups = new JsonArray();
            for (JsonElement element : portal.table("publication_groups")) {
                JsonObject group = element.getAsJsonObject().deepCopy();
                group.add("publication_list", items(portal, group.get("id").getAsString(), request.param("user_id"), 0, Integer.MAX_VALUE));
                groups.add(group);
            }
            JsonObject reply = withUrls(portal, PortalServer.reply(1, "Publication list", "出版物列表"));
            reply.add("publication_list", groups);
            return reply;
        });

        portal.on("publication_by_category", request -> {
            int start = Integer.parseInt(request.param("start"));
            int limit = Integer.parseInt(request.param("limit"));
            JsonObject reply = withUrls(portal, PortalServer.reply(1, "Publication list", "出版物列表"));
            reply.add("publication_list", items(portal, request.param("category_id"), request.param("user_id"), start, limit));
            return reply;
        });

        portal.on("publication_details", request -> {
            JsonObject publication = portal.find("publications", "id", request.param("publication_id"));
            if (publication == null) {
                return PortalServer.reply(0, "Publication not found", "未找到该出版物");
            }
            JsonObject details = new JsonObject();
            for (String key : new String[]{"title", "title_cn", "file", "file_cn", "total_share"}) {
                details.add(key, publication.get(key));
            }
            counts(publication, request.param("user_id"), details);
            JsonObject reply = withUrls(portal, PortalServer.reply(1, "Publication details", "出版物详情"));
            reply.add("details", details);
            return reply;
        });

        portal.on("publication_like", request -> {
            JsonObject publication = portal.find("publications", "id", request.param("publication_id"));
            if (publication == null || request.param("user_id").isEmpty()) {
                return PortalServer.reply(0, "Publication not found", "未找到该出版物");
            }
            JsonArray likedBy = publication.getAsJsonArray("liked_by");
            JsonPrimitive user = new JsonPrimitive(request.param("user_id"));
            boolean liked = !likedBy.remove(user);
            if (liked) {
                likedBy.add(user);
            }
            JsonObject reply = liked ? PortalServer.reply(1, "Liked", "已点赞") : PortalServer.reply(1, "Like removed", "已取消点赞");
            reply.addProperty("like_count", likedBy.size());
            return reply;
        });

        portal.on("publication_shares", request -> {
            JsonObject publication = portal.find("publications", "id", request.param("publication_id"));
            if (publication == null) {
                return PortalServer.reply(0, "Publication not found", "未找到该出版物");
            }
            publication.addProperty("total_share", publication.get("total_share").getAsInt() + 1);
            JsonObject reply = PortalServer.reply(1, "Shared", "已分享");
            reply.add("total_share", publication.get("total_share"));
            return reply;
        });
    }

    private static JsonObject withUrls(PortalServer portal, JsonObject reply) {
        reply.addProperty("publication_image_url", portal.filesUrl());
        reply.addProperty("publication_file_url", portal.filesUrl());
        return reply;
    }

    /** The group's publications from start, at most limit of them, as the list rows. */
    private static JsonArray items(PortalServer portal, String groupId, String userId, int start, int limit) {
        JsonArray items = new JsonArray();
        int index = 0;
        for (JsonElement element : portal.table("publications")) {
            JsonObject publication = element.getAsJsonObject();
            if (!publication.get("category_id").getAsString().equals(groupId)) continue;
            if (index++ < start || items.size() >= limit) continue;
            JsonObject item = publication.deepCopy();
            item.remove("liked_by");
            item.addProperty("total_comments", "0");
            counts(publication, userId, item);
            items.add(item);
        }
        return items;
    }

    private static void counts(JsonObject publication, String userId, JsonObject into) {
        JsonArray likedBy = publication.getAsJsonArray("liked_by");
        into.addProperty("total_likes", likedBy.size());
        into.addProperty("is_liked", likedBy.contains(new JsonPrimitive(userId)) ? 1 : 0);
    }
}
