package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Media hub endpoints of the stand-in portal: gallery categories, their items (newest first,
 * paged by limit/start), an item's files, and likes on items, which the app sends through news_like
 * with the item's id.
 */
class Media {

    static void register(PortalServer portal) {
        portal.on("gallery_list", request -> {
            JsonArray categories = new JsonArray();
            for (JsonElement row : portal.table("gallery_categories")) {
                JsonObject category = row.getAsJsonObject().deepCopy();
                JsonArray items = new JsonArray();
                for (JsonObject item : items(portal, category.get("id").getAsString())) {
                    items.add(item(portal, item, request.param("user_id")));
                }
                category.add("gallery_list", items);
                categories.add(category);
            }
            JsonObject reply = PortalServer.reply(1, "Success", "成功");
            reply.addProperty("gallery_url", portal.filesUrl());
            reply.add("gallery_list", categories);
            return reply;
        });

        portal.on("gallery_by_category", request -> {
            List<JsonObject> items = items(portal, request.param("category_id"));
            int start = Integer.parseInt(request.param("start"));
            int end = Math.min(items.size(), start + Integer.parseInt(request.param("limit")));
            JsonArray page = new JsonArray();
            for (int i = start; i < end; i++) {
                page.add(item(portal, items.get(i), request.param("user_id")));
            }
            JsonObject reply = PortalServer.reply(1, "Success", "成功");
            reply.addProperty("gallery_url", portal.filesUrl());
            reply.add("gallery_list", page);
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

        // Gallery ids are apart from other ids; any other id goes on to the news_like before this.
        PortalServer.Endpoint other = portal.endpoint("news_like");
        portal.on("news_like", request -> {
            JsonObject item = portal.find("gallery", "id", request.param("news_id"));
            if (item == null) {
                return other != null ? other.handle(request) : PortalServer.reply(0, "Item not found", "未找到该内容");
            }
            JsonArray likedBy = item.getAsJsonArray("liked_by");
            JsonPrimitive user = new JsonPrimitive(request.param("user_id"));
            if (!likedBy.remove(user)) {
                likedBy.add(user);
            }
            JsonObject reply = PortalServer.reply(1, "Success", "成功");
            reply.addProperty("like_count", String.valueOf(likedBy.size()));
            return reply;
        });
    }

    /** The category's items, newest first. */
    private static List<JsonObject> items(PortalServer portal, String categoryId) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement row : portal.table("gallery")) {
            if (row.getAsJsonObject().get("category_id").getAsString().equals(categoryId)) {
                items.add(row.getAsJsonObject());
            }
        }
        items.sort((a, b) -> b.get("addedOn").getAsString().compareTo(a.get("addedOn").getAsString()));
        return items;
    }

    /** An item as the app reads it: its row, its like count and state for the user, its files. */
    private static JsonObject item(PortalServer portal, JsonObject row, String userId) {
        JsonObject item = row.deepCopy();
        JsonArray likedBy = (JsonArray) item.remove("liked_by");
        item.addProperty("total_likes", likedBy.size());
        item.addProperty("is_liked", likedBy.contains(new JsonPrimitive(userId)) ? 1 : 0);
        item.addProperty("datetime", row.get("addedOn").getAsString());
        item.add("gallery_files", files(portal, row));
        return item;
    }

    private static JsonArray files(PortalServer portal, JsonObject item) {
        JsonArray files = new JsonArray();
        for (JsonElement file : portal.table("gallery_files")) {
            if (file.getAsJsonObject().get("gallery_id").getAsString().equals(item.get("id").getAsString())) {
                files.add(file);
            }
        }
        return files;
    }
}
