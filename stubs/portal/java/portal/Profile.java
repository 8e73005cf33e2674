/*
 * Registers profile endpoints that find the user row by user_id and edit it in place in memory.
 * Names and phone are overwritten, and absent fields become empty. An uploaded picture is kept in
 * portal.uploads under a generated name. The password changes only when old_password matches the
 * stored one.
 */
package portal;

import com.google.gson.JsonObject;

/** Profile and settings: the user's details and their edits, the push switch and the password. */
class Profile {

    static void register(PortalServer portal) {
        portal.on("user_profile_details", request -> {
            JsonObject user = portal.find("users", "id", request.param("user_id"));
            if (user == null) return notFound();
            JsonObject details = new JsonObject();
            for (String key : new String[]{"user_email", "fname", "lname", "phone", "profile_image"}) {
                details.add(key, user.get(key));
            }
            JsonObject reply = PortalServer.reply(1, "User details", "用户资料");
            reply.addProperty("user_image_url", portal.filesUrl());
            reply.add("user_details", details);
            return reply;
        });

        portal.on("user_profile_update", request -> {
            JsonObject user = portal.find("users", "id", request.param("user_id"));
            if (user == null) return notFound();
            for (String key : new String[]{"fname", "lname", "phone"}) {
                user.addProperty(key, request.param(key));
            }
            byte[] picture = request.files.get("file");
            if (picture != null) {
                String upload = request.param("file");
                String extension = upload.contains(".") ? upload.substring(upload.lastIndexOf('.')) : "";
                String name = "profile_" + request.param("user_id") + "_" + (portal.uploads.size() + 1) + extension;
                portal.uploads.put(name, picture);
                user.addProperty("profile_image", name);
            }
            return PortalServer.reply(1, "Profile updated successfully", "资料更新成功");
        });

        portal.on("user_notification_update", request -> {
            JsonObject user = portal.find("users", "id", request.param("user_id"));
            if (user == null) return notFound();
            user.addProperty("notification", request.param("notification"));
            return request.param("notification").equals("1")
                    ? PortalServer.reply(1, "Push notifications are on", "推送通知已开启")
                    : PortalServer.reply(1, "Push notifications are off", "推送通知已关闭");
        });

        portal.on("change_password", request -> {
            JsonObject user = portal.find("users", "id", request.param("user_id"));
            if (user == null) return notFound();
            if (!user.has("password") || !user.get("password").getAsString().equals(request.param("old_password"))) {
                return PortalServer.reply(0, "Current password is incorrect", "当前密码不正确");
            }
            user.addProperty("password", request.param("new_password"));
            return PortalServer.reply(1, "Password changed successfully", "密码修改成功");
        });
    }

    private static JsonObject notFound() {
        return PortalServer.reply(0, "User not found", "用户不存在");
    }
}
