/*
 * Both handlers walk the corner's messages newest first and start a new group whenever the
 * datetime prefix changes. The prefix is either the four-digit year or the yyyy-MM month, and
 * months are named in English, so "2023-03-…" gives "March". reply wraps a copy of the corner row
 * with the groups under comment_list.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DateFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Head-of-school corner: the head's profile with the years that hold messages, and one year's
 * messages grouped by month (newest first). Likes and comments on a message go through the news
 * endpoints under the message's id.
 */
class HosCorner {

    static void register(PortalServer portal) {
        portal.on("hos_corner_details", request -> {
            JsonObject corner = portal.find("hos_corner", "id", request.param("hos_corner_id"));
            if (corner == null) return PortalServer.reply(0, "HOS corner not found", "未找到校长专栏");
            JsonArray years = new JsonArray();
            String year = null;
            JsonArray yearData = null;
            for (JsonObject message : messages(portal, corner)) {
                if (year == null || !message.get("datetime").getAsString().startsWith(year)) {
                    year = message.get("datetime").getAsString().substring(0, 4);
                    yearData = new JsonArray();
                    JsonObject entry = new JsonObject();
                    entry.addProperty("year", year);
                    entry.add("yearData", yearData);
                    years.add(entry);
                }
                yearData.add(message);
            }
            return reply(portal, corner, years);
        });

        portal.on("hos_corner_details_year_wise", request -> {
            JsonObject corner = portal.find("hos_corner", "id", request.param("hos_corner_id"));
            if (corner == null) return PortalServer.reply(0, "HOS corner not found", "未找到校长专栏");
            String year = request.param("year");
            JsonArray months = new JsonArray();
            String month = null;
            JsonArray monthData = null;
            for (JsonObject message : messages(portal, corner)) {
                String datetime = message.get("datetime").getAsString();
                if (!datetime.startsWith(year + "-")) continue;
                if (month == null || !datetime.startsWith(month)) {
                    month = datetime.substring(0, 7);
                    monthData = new JsonArray();
                    JsonObject entry = new JsonObject();
                    entry.addProperty("month", new DateFormatSymbols(Locale.ENGLISH).getMonths()[Integer.parseInt(datetime.substring(5, 7)) - 1]);
                    entry.add("monthData", monthData);
                    months.add(entry);
                }
                monthData.add(message);
            }
            JsonObject list = new JsonObject();
            list.addProperty("year", year);
            list.add("yearData", months);
            return reply(portal, corner, list);
        });
    }

    private static JsonObject reply(PortalServer portal, JsonObject corner, JsonElement commentList) {
        JsonObject details = corner.deepCopy();
        details.add("comment_list", commentList);
        JsonObject reply = PortalServer.reply(1, "HOS corner", "校长专栏");
        reply.addProperty("hos_corner_url", portal.filesUrl());
        reply.add("hos_corner_details", details);
        return reply;
    }

    /** The corner's messages, newest first. */
    private static List<JsonObject> messages(PortalServer portal, JsonObject corner) {
        return PortalServer.newestFirst(portal.rows("hos_messages", "hos_corner_id", corner.get("id").getAsString()), "datetime");
    }
}
