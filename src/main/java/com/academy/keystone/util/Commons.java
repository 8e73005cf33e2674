package com.academy.keystone.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: the app language, the app's download folders and today's date.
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
}
