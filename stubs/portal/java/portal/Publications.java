/*
 * Registers publication endpoints over publication_groups and publications rows, which stay in
 * seed order. Lists copy each row, drop liked_by, fix total_comments at "0" and add total_likes
 * and is_liked. A like toggles liked_by in place, and a share raises total_share by one.
 */
package portal;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Publications: groups ("publication_groups") of PDF publications ("publications"); each
 * publication keeps the ids of the users who like it ("liked_by") and its share count.
 */
class Publications {

    static void register(PortalServer portal) {
        portal.on("publication_list", request -> {
            JsonObject reply = withUrls(portal, PortalServer.reply(1, "Publication list", "出版物列表"));
            reply.add("publication_list", portal.categories("publication_groups", "publication_list", groupId ->
                    PortalServer.array(rows(portal, groupId), publication -> item(publication, request.param("user_id")))));
            return reply;
        });

        portal.on("publication_by_category", request -> {
            List<JsonObject> page = PortalServer.page(rows(portal, request.param("category_id")), request);
            JsonObject reply = withUrls(portal, PortalServer.reply(1, "Publication list", "出版物列表"));
            reply.add("publication_list", PortalServer.array(page, publication -> item(publication, request.param("user_id"))));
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
            PortalServer.addLikedBy(publication, request.param("user_id"), details);
            JsonObject reply = withUrls(portal, PortalServer.reply(1, "Publication details", "出版物详情"));
            reply.add("details", details);
            return reply;
        });

        portal.on("publication_like", request -> {
            JsonObject publication = portal.find("publications", "id", request.param("publication_id"));
            if (publication == null || request.param("user_id").isEmpty()) {
                return PortalServer.reply(0, "Publication not found", "未找到该出版物");
            }
            return PortalServer.toggleLikedBy(publication, request.param("user_id"));
        });

        portal.on("publication_shares", request -> PortalServer.share(
                portal.find("publications", "id", request.param("publication_id")), "Publication not found", "未找到该出版物"));
    }

    private static JsonObject withUrls(PortalServer portal, JsonObject reply) {
        reply.addProperty("publication_image_url", portal.filesUrl());
        reply.addProperty("publication_file_url", portal.filesUrl());
        return reply;
    }

    /** The group's publications, in seed order. */
    private static List<JsonObject> rows(PortalServer portal, String groupId) {
        return portal.rows("publications", "category_id", groupId);
    }

    /** A publication as the lists show it: its row with the like count and the user's like. */
    private static JsonObject item(JsonObject publication, String userId) {
        JsonObject item = publication.deepCopy();
        item.remove("liked_by");
        item.addProperty("total_comments", "0");
        PortalServer.addLikedBy(publication, userId, item);
        return item;
    }
}
