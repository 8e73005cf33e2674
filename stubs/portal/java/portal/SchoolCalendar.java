package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.TreeSet;

/**
 * Calendar: the school types, and for one type and day the events and notices on that day, the
 * days of that month that have any, and the type's yearly calendar PDF. Calendar events are the
 * events with school_type_ids; notices are the news rows with a notice_type, so the news endpoints
 * serve their details, likes, shares and comments.
 */
class SchoolCalendar {

    static void register(PortalServer portal) {
        portal.on("school_types", request -> {
            JsonArray types = new JsonArray();
            for (JsonElement row : portal.table("school_types")) {
                JsonObject type = row.getAsJsonObject().deepCopy();
                type.remove("yearly_events_pdf");
                types.add(type);
            }
            JsonObject reply = PortalServer.reply(1, "School types", "学部");
            reply.add("school_types", types);
            return reply;
        });

        portal.on("calender_data", request -> {
            JsonObject type = portal.find("school_types", "id", request.param("school_type_id"));
            LocalDate day = date(request);
            JsonObject data = new JsonObject();
            JsonArray events = new JsonArray();
            JsonArray notices = new JsonArray();
            JsonArray days = new JsonArray();
            data.add("event_list", events);
            data.add("notice_list", notices);
            data.add("date_list", days);
            JsonObject reply;
            if (type == null || day == null) {
                reply = PortalServer.reply(0, "No calendar for this school type and date.", "该学部和日期没有日历。");
                reply.addProperty("yearly_events_pdf", "");
                reply.add("calendar_data", data);
                return reply;
            }
            String typeId = type.get("id").getAsString();
            TreeSet<LocalDate> marked = new TreeSet<>();
            for (JsonElement row : portal.table("events")) {
                JsonObject event = row.getAsJsonObject();
                if (!forType(event, typeId)) continue;
                if (covers(event, day)) events.add(event(portal, event, request.param("user_id")));
                mark(event, day, marked);
            }
            for (JsonElement row : portal.table("news")) {
                JsonObject notice = row.getAsJsonObject();
                if (!notice.has("notice_type") || !forType(notice, typeId)) continue;
                if (covers(notice, day)) notices.add(notice(notice));
                mark(notice, day, marked);
            }
            for (LocalDate date : marked) {
                days.add(date.toString());
            }
            reply = PortalServer.reply(1, "Calendar", "日历");
            reply.addProperty("yearly_events_pdf", portal.filesUrl() + type.get("yearly_events_pdf").getAsString());
            reply.add("calendar_data", data);
            return reply;
        });
    }

    /** The requested day (year, month 1-12, day), or null when it is no date. */
    private static LocalDate date(PortalServer.Request request) {
        try {
            return LocalDate.of(Integer.parseInt(request.param("year")), Integer.parseInt(request.param("month")),
                    Integer.parseInt(request.param("day")));
        } catch (NumberFormatException | DateTimeException e) {
            return null;
        }
    }

    private static boolean forType(JsonObject row, String typeId) {
        return row.has("school_type_ids") && (',' + row.get("school_type_ids").getAsString() + ',').contains(',' + typeId + ',');
    }

    private static LocalDate start(JsonObject row) {
        return LocalDate.parse(row.get("start_date").getAsString());
    }

    /** The last day of a row; an end of 0000-00-00 means it ends on its start day. */
    private static LocalDate end(JsonObject row) {
        String end = row.get("end_date").getAsString();
        return end.startsWith("0000") ? start(row) : LocalDate.parse(end);
    }

    private static boolean covers(JsonObject row, LocalDate day) {
        return !day.isBefore(start(row)) && !day.isAfter(end(row));
    }

    /** Adds the row's days that fall in the month of the given day. */
    private static void mark(JsonObject row, LocalDate day, TreeSet<LocalDate> marked) {
        for (LocalDate date = start(row); !date.isAfter(end(row)); date = date.plusDays(1)) {
            if (date.getYear() == day.getYear() && date.getMonth() == day.getMonth()) marked.add(date);
        }
    }

    private static JsonObject event(PortalServer portal, JsonObject row, String userId) {
        JsonObject event = Events.item(portal, row, userId);
        JsonObject category = portal.find("event_categories", "id", row.get("category_id").getAsString());
        event.addProperty("share_count", row.get("total_share").getAsString());
        event.add("category_name", category.get("name"));
        event.add("category_name_cn", category.get("name_cn"));
        return event;
    }

    /** A notice (a news row with a notice_type) as the notice lists show it. */
    static JsonObject notice(JsonObject row) {
        JsonObject notice = row.deepCopy();
        notice.addProperty("share_count", row.get("total_share").getAsString());
        notice.addProperty("addedOn", row.get("datetime").getAsString());
        return notice;
    }
}
