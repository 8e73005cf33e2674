/*
 * Builds the "home" reply from the other tables at request time, and answers status 0 for an
 * unknown user. Dates are compared as strings against today's ISO date, so stored dates need the
 * yyyy-MM-dd form for the comparisons to hold; events whose start is "0000-00-00" are dropped.
 * first cuts a list to five as a subList view. Videos are gallery_files of type "0" that take
 * their title and description from their gallery row. The unread count covers messages addressed
 * to the user that they have neither deleted nor viewed, using Messages.isFor and Messages.has.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The home feed, computed from what the other endpoints hold: the banners showing today, events
 * from today on (soonest first), today's notices, the latest articles and publications, the media
 * hub's videos (newest first), and the user's unread message count.
 */
class Home {
    private static final int LIMIT = 5;

    static void register(PortalServer portal) {
        portal.on("home", request -> {
            String userId = request.param("user_id");
            JsonObject user = portal.find("users", "id", userId);
            if (user == null) {
                return PortalServer.reply(0, "User not found", "未找到用户");
            }
            String today = LocalDate.now().toString();

            JsonArray banners = new JsonArray();
            for (JsonObject banner : portal.rows("banners")) {
                if (banner.get("enable_date").getAsString().compareTo(today) <= 0
                        && banner.get("disable_date").getAsString().compareTo(today) >= 0) {
                    banners.add(banner);
                }
            }

            List<JsonObject> upcoming = new ArrayList<>();
            for (JsonObject event : portal.rows("events")) {
                String start = event.get("start_date").getAsString();
                String end = event.get("end_date").getAsString();
                if (!start.equals("0000-00-00") && (start.compareTo(today) >= 0 || end.compareTo(today) >= 0)) {
                    upcoming.add(event);
                }
            }
            upcoming.sort(Comparator.comparing(event -> event.get("start_date").getAsString()));
            JsonArray events = PortalServer.array(first(upcoming), event -> Events.item(portal, event, userId));

            JsonArray notices = new JsonArray();
            for (JsonObject news : portal.rows("news")) {
                if (news.has("notice_type") && news.get("start_date").getAsString().compareTo(today) <= 0
                        && news.get("end_date").getAsString().compareTo(today) >= 0) {
                    notices.add(SchoolCalendar.notice(news));
                }
            }

            List<JsonObject> articles = new ArrayList<>();
            for (JsonObject news : portal.rows("news")) {
                if (news.has("is_article")) articles.add(news);
            }
            PortalServer.newestFirst(articles, "datetime");

            List<JsonObject> publications = PortalServer.newestFirst(portal.rows("publications"), "datetime");
            JsonArray publicationList = PortalServer.array(first(publications), publication -> {
                JsonObject item = publication.deepCopy();
                item.remove("liked_by");
                PortalServer.addLikedBy(publication, userId, item);
                return item;
            });

            List<JsonObject> videos = new ArrayList<>();
            for (JsonObject file : portal.rows("gallery_files")) {
                if (file.get("type").getAsString().equals("0")) {
                    JsonObject gallery = portal.find("gallery", "id", file.get("gallery_id").getAsString());
                    JsonObject video = file.deepCopy();
                    for (String key : new String[]{"title", "title_cn", "description", "description_cn"}) {
                        video.add(key, gallery.get(key));
                    }
                    video.addProperty("is_home_page_show", "1");
                    videos.add(video);
                }
            }
            PortalServer.newestFirst(videos, "addedOn");

            int unread = 0;
            for (JsonObject message : portal.rows("messages")) {
                if (Messages.isFor(message, user) && !Messages.has(message, "deleted_by_users", userId)
                        && !Messages.has(message, "view_by_users", userId)) {
                    unread++;
                }
            }

            JsonObject reply = PortalServer.reply(1, "Home", "首页");
            for (String base : new String[]{"banner_url", "event_image_url", "article_image_url",
                    "publication_image_url", "publication_file_url", "gallery_url"}) {
                reply.addProperty(base, portal.filesUrl());
            }
            reply.addProperty("unread_message_count", unread);
            reply.add("banners", banners);
            reply.add("upcoming_events", events);
            reply.add("notice_today", notices);
            reply.add("article_list", PortalServer.array(first(articles)));
            reply.add("publication_list", publicationList);
            reply.add("video_list", PortalServer.array(first(videos)));
            return reply;
        });
    }

    private static List<JsonObject> first(List<JsonObject> rows) {
        return rows.subList(0, Math.min(LIMIT, rows.size()));
    }
}
