package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Media hub endpoints of the stand-in portal: gallery categories, their items (newest first,
 * paged by limit/start) and an item's files. Likes on items come through news_like with the item's
 * id (see News).
 */
class Media {

    static void register(PortalServer portal) {
        portal.on("gallery_list", request -> {
            JsonObject reply = PortalServer.reply(1, "Success", "成功");
            reply.addProperty("gallery_url", portal.filesUrl());
            reply.add("gallery_list", portal.categories("gallery_categories", "gallery_list", categoryId ->
                    PortalServer.array(rows(portal, categoryId), row -> item(portal, row, request.param("user_id")))));
            return reply;
        });

        portal.on("gallery_by_category", request -> {
            List<JsonObject> page = PortalServer.page(rows(portal, request.param("category_id")), request);
            JsonObject reply = PortalServer.reply(1, "Success", "成功");
            reply.addProperty("gallery_url", portal.filesUrl());
            reply.add("gallery_list", PortalServer.array(page, row -> item(portal, row, request.param("user_id"))));
            return reply;
        });

        portal.on("gallery_image_list", request -> {
            JsonObject item = portal.find("gallery", "id", request.param("gallery_id"));
            JsonObject reply = item == null
                    ? PortalServer.reply(0, "Gallery not found", "未找到相册")
                    : PortalServer.reply(1, "Success", "成功");
            JsonObject details = new JsonObject();
            details.add("gallery_files", item == null ? new JsonArray() : files(portal, item));
            reply.addProperty("gallery_url", portal.filesUrl());
            reply.add("details", details);
            return reply;
        });
    }

    /** The category's items, newest first. */
    private static List<JsonObject> rows(PortalServer portal, String categoryId) {
        return PortalServer.newestFirst(portal.rows("gallery", "category_id", categoryId), "addedOn");
    }

    /** An item as the app reads it: its row, its like count and state for the user, its files. */
    private static JsonObject item(PortalServer portal, JsonObject row, String userId) {
        JsonObject item = row.deepCopy();
        item.remove("liked_by");
        PortalServer.addLikedBy(row, userId, item);
        item.addProperty("datetime", row.get("addedOn").getAsString());
        item.add("gallery_files", files(portal, row));
        return item;
    }

    private static JsonArray files(PortalServer portal, JsonObject item) {
        return PortalServer.array(portal.rows("gallery_files", "gallery_id", item.get("id").getAsString()));
    }
}
