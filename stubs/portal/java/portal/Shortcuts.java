package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

/**
 * The home grid's shortcuts: the air-quality feed (in the shape of the WAQI feed the app reads)
 * and its advice, settings, the contact form, useful links and weekly bulletins.
 */
class Shortcuts {

    static void register(PortalServer portal) {
        // The feed, under apiUrl(). WAQI reports each pollutant as its own index and the station's
        // AQI as the highest one.
        portal.on("feed/beijing/shunyixincheng/", request -> {
            // Unlike the live WAQI feed, whose iaqi also carries other pollutants and weather
            // readings and whose data also names the station, its city and its dominant pollutant,
            // this stub reports only pm25 and pm10 from the last aqi_readings row and takes the
            // station AQI as the larger of the two.
            JsonArray readings = portal.table("aqi_readings");
            JsonObject latest = readings.get(readings.size() - 1).getAsJsonObject();
            int pm25 = latest.get("pm25").getAsInt();
            int pm10 = latest.get("pm10").getAsInt();
            JsonObject data = new JsonObject();
            data.addProperty("aqi", Math.max(pm25, pm10));
            JsonObject iaqi = new JsonObject();
            iaqi.add("pm25", value(pm25));
            iaqi.add("pm10", value(pm10));
            data.add("iaqi", iaqi);
            JsonObject time = new JsonObject();
            time.addProperty("s", latest.get("time").getAsString());
            data.add("time", time);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "ok");
            reply.add("data", data);
            return reply;
        });

        portal.on("get_aqi_details", request -> {
            int aqi;
            try {
                aqi = Integer.parseInt(request.param("aqi"));
            } catch (NumberFormatException e) {
                return PortalServer.reply(0, "Invalid AQI value", "无效的空气质量指数");
            }
            for (JsonElement row : portal.table("aqi_advice")) {
                JsonObject band = row.getAsJsonObject();
                if (aqi <= band.get("max").getAsInt()) {
                    JsonObject data = new JsonObject();
                    for (String key : new String[]{"health_concern", "health_concern_cn", "recommended_actions", "recommended_actions_cn"}) {
                        data.add(key, band.get(key));
                    }
                    JsonObject reply = PortalServer.reply(1, "AQI details", "空气质量详情");
                    reply.add("data", data);
                    return reply;
                }
            }
            return PortalServer.reply(0, "No advice for this AQI", "没有该指数的建议");
        });

        portal.on("settings", request -> {
            JsonObject reply = PortalServer.reply(1, "Settings", "设置");
            reply.addProperty("settings_image_url", portal.filesUrl());
            reply.add("settings", portal.db.get("settings"));
            return reply;
        });

        portal.on("contact_us", request -> {
            JsonObject reply;
            if (request.param("name").trim().isEmpty() || request.param("email").trim().isEmpty() || request.param("message").trim().isEmpty()) {
                reply = PortalServer.reply(0, "Name, email and message are required.", "姓名、电子邮箱和留言为必填项。");
                reply.addProperty("message1", "Name, email and message are required.");
                return reply;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", portal.nextId("contact_messages"));
            for (String key : new String[]{"name", "email", "phone", "message"}) {
                row.addProperty(key, request.param(key));
            }
            row.addProperty("datetime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            portal.table("contact_messages").add(row);
            reply = PortalServer.reply(1, "Thank you, we will get back to you soon.", "谢谢，我们会尽快回复您。");
            reply.addProperty("message1", "Thank you, we will get back to you soon.");
            return reply;
        });

        portal.on("usefull_links", request -> {
            JsonArray links = new JsonArray();
            for (JsonElement row : portal.table("usefull_links")) {
                if (row.getAsJsonObject().get("deleted").getAsString().equals("0")) links.add(row);
            }
            JsonObject reply = PortalServer.reply(1, "Useful links", "实用链接");
            reply.addProperty("usefull_link_image_url", portal.filesUrl());
            reply.add("usefull_links", links);
            return reply;
        });

        // A bulletin goes to the groups it names; the user sees those shared with any of theirs.
        portal.on("weekly_bulletins", request -> {
            JsonObject user = portal.find("users", "id", request.param("user_id"));
            JsonArray bulletins = new JsonArray();
            JsonObject reply;
            if (user == null) {
                reply = PortalServer.reply(0, "User not found", "未找到用户");
            } else {
                List<String> groups = Arrays.asList(user.get("group_ids").getAsString().split(","));
                for (JsonElement row : portal.table("weekly_bulletins")) {
                    JsonObject bulletin = row.getAsJsonObject();
                    if (bulletin.get("deleted").getAsString().equals("0")
                            && Arrays.stream(bulletin.get("group_ids").getAsString().split(",")).anyMatch(groups::contains)) {
                        bulletins.add(bulletin);
                    }
                }
                reply = PortalServer.reply(1, "Weekly bulletins", "每周简报");
            }
            reply.addProperty("weekly_bulletin_url", portal.filesUrl());
            reply.add("weekly_bulletins", bulletins);
            return reply;
        });
    }

    private static JsonObject value(int v) {
        JsonObject value = new JsonObject();
        value.addProperty("v", v);
        return value;
    }
}
