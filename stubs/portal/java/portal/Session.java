package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Sign-in: social_save_user finds the user by email or creates one for a known role. */
class Session {

    static void register(PortalServer portal) {
        portal.on("social_save_user", request -> {
            JsonObject role = portal.find("roles", "name", request.param("role"));
            if (request.param("email").isEmpty() || role == null) {
                return PortalServer.reply(0, "You are not allowed to sign in here.", "您无权在此登录。");
            }
            JsonObject user = portal.find("users", "user_email", request.param("email"));
            if (user == null) {
                user = new JsonObject();
                user.addProperty("id", portal.nextId("users"));
                user.addProperty("user_email", request.param("email"));
                user.addProperty("role_ids", role.get("id").getAsString());
                user.addProperty("group_ids", role.get("group_ids").getAsString());
                user.addProperty("department_ids", "");
                user.addProperty("is_first_login", "1");
                user.addProperty("fname", request.param("fname"));
                user.addProperty("lname", request.param("lname"));
                user.addProperty("phone", "");
                user.addProperty("profile_image", "avatar.png");
                portal.table("users").add(user);
            } else {
                user.addProperty("is_first_login", "0");
            }
            JsonObject reply = PortalServer.reply(1, "Login successfully", "登录成功");
            reply.addProperty("user_image_url", portal.filesUrl());
            reply.add("user_details", userDetails(user));
            return reply;
        });
    }

    private static JsonObject userDetails(JsonObject user) {
        JsonObject details = new JsonObject();
        details.addProperty("user_id", user.get("id").getAsString());
        for (String key : new String[]{"user_email", "role_ids", "group_ids", "department_ids", "is_first_login", "fname", "lname", "profile_image"}) {
            details.add(key, user.get(key));
        }
        JsonArray emails = new JsonArray();
        JsonObject email = new JsonObject();
        email.addProperty("email", user.get("user_email").getAsString());
        emails.add(email);
        details.add("email_list", emails);
        JsonArray phones = new JsonArray();
        if (!user.get("phone").getAsString().isEmpty()) {
            JsonObject phone = new JsonObject();
            phone.addProperty("phone", user.get("phone").getAsString());
            phones.add(phone);
        }
        details.add("phone_list", phones);
        return details;
    }
}
