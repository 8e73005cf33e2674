package com.academy.keystone.util;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: the app language, the app's download folders, today's date and a reply
 * field's text.
 */
public class Commons {

    public static void setLanguage(android.content.Context context, String language) {
        LocaleHelper.setLocale(context, language);
    }

    public static void setLocale(android.content.Context context, String language) {
        LocaleHelper.setLocale(context, language);
    }

    /**
     * Folders sit in the app's own external storage, which needs no runtime permission.
     */
    public static String getFolderDirectoryForPdf() {
        return GlobalClass.getInstance().getExternalFilesDir(null) + "/Keystone Pdf";
    }

    public static String getFolderDirectoryForImage() {
        return GlobalClass.getInstance().getExternalFilesDir(null) + "/Keystone Images";
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(new Date());
    }

    /** The field's text as sent, or "" for a JSON null. */
    public static String getText(JsonObject object, String key) {
        return object.get(key).isJsonNull() ? "" : object.get(key).getAsString();
    }
}
