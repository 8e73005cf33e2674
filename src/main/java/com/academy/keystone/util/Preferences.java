/*
 * Copies values both ways between one private SharedPreferences file and GlobalClass's session
 * fields. loadPrefrence copies the stored values in, and savePrefrence copies the current ones out
 * and marks the user as logged in. clearPrefrence wipes the file and then reloads, so GlobalClass
 * is emptied as well. setLanguage keeps the stored language and GlobalClass in step.
 */
package com.academy.keystone.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * SharedPreferences wrapper: keeps the signed-in user's session and the app language across
 * starts, and copies them into GlobalClass.
 */
public class Preferences {
    private static final String PREF_NAME = "keystone_pref";

    private final SharedPreferences pref;
    private final GlobalClass globalClass;

    public Preferences(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The cast needs the app's Application class to be GlobalClass; any other Application
        // class throws ClassCastException here.
        globalClass = (GlobalClass) context.getApplicationContext();
    }

    public void loadPrefrence() {
        // Only id defaults to null, so an empty store leaves GlobalClass.getId() null while the
        // other fields become empty strings.
        globalClass.setId(pref.getString("id", null));
        globalClass.setEmail(pref.getString("email", ""));
        globalClass.setFname(pref.getString("fname", ""));
        globalClass.setLname(pref.getString("lname", ""));
        globalClass.setIslogin(pref.getString("islogin", ""));
        globalClass.setRole_ids(pref.getString("role_ids", ""));
        globalClass.setGroup_ids(pref.getString("group_ids", ""));
        globalClass.setDepartment_ids(pref.getString("department_ids", ""));
        globalClass.setP_image(pref.getString("p_image", ""));
        globalClass.setProfil_pic(pref.getString("profil_pic", ""));
        globalClass.setAppLanguage(getLanguage());
    }

    public void savePrefrence() {
        // The login flag is always written as true here and is removed only by clearPrefrence.
        // isLogin therefore reports true from the first save until sign-out.
        pref.edit()
                .putString("id", globalClass.getId())
                .putString("email", globalClass.getEmail())
                .putString("fname", globalClass.getFname())
                .putString("lname", globalClass.getLname())
                .putString("islogin", globalClass.getIslogin())
                .putString("role_ids", globalClass.getRole_ids())
                .putString("group_ids", globalClass.getGroup_ids())
                .putString("department_ids", globalClass.getDepartment_ids())
                .putString("p_image", globalClass.getP_image())
                .putString("profil_pic", globalClass.getProfil_pic())
                .putBoolean("login", true)
                .apply();
    }

    /**
     * Signs the user out; the device's push token and the chosen language stay.
     */
    public void clearPrefrence() {
        String pushToken = getStringVal("push_token");
        String language = getLanguage();
        // Editor.clear() is applied before the puts whatever their order in the chain, so the two
        // kept values survive. A push token that was never stored is written back empty.
        pref.edit().clear().putString("push_token", pushToken).putString("language", language).apply();
        // Reloading pushes the wiped values into GlobalClass, so its id becomes null and the
        // in-memory session matches storage.
        loadPrefrence();
    }

    public boolean isLogin() {
        return pref.getBoolean("login", false);
    }

    public String getLanguage() {
        return pref.getString("language", "en");
    }

    public void setLanguage(String language) {
        pref.edit().putString("language", language).apply();
        globalClass.setAppLanguage(language);
    }

    public Locale getAppLocale() {
        return new Locale(getLanguage());
    }

    public void saveString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    public String getStringVal(String key) {
        return pref.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    public void saveBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    public void saveInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    public int getMessageCounter() {
        return pref.getInt("message_counter", 0);
    }
}
