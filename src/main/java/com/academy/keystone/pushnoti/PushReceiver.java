/*
 * Turns an incoming push broadcast into a system notification. It reads the title, body, type and
 * type_id extras, and for a logged-in user it maps the type to one detail screen and posts a
 * high-priority notification that opens that screen. The screen's intent passes the type and id on
 * to it. A time-based number serves as both the notification id and the PendingIntent request
 * code.
 */
package com.academy.keystone.pushnoti;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.academy.keystone.R;
import com.academy.keystone.pushnoti.pushActivity.Act_HosCorner;
import com.academy.keystone.pushnoti.pushActivity.Act_InTheLoopDetails;
import com.academy.keystone.pushnoti.pushActivity.Act_MessageDetails;
import com.academy.keystone.pushnoti.pushActivity.Act_NewsDetails;
import com.academy.keystone.pushnoti.pushActivity.Act_NoticeDetails;
import com.academy.keystone.util.Preferences;

import me.pushy.sdk.Pushy;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Push", "intent = " + intent);

        Preferences preferences = new Preferences(context);

        // These placeholders are kept only when the push lacks a "type" extra, and the type "Test
        // type" matches no branch below.
        String notificationTitle = "MyApp";
        String type = "Test type";
        String typeId = "type_id";
        String messageBody = "messageBody";

        // Only "type" is checked for null. When it is present, type_id, title and body are copied
        // as they are and may be null.
        if (intent.getStringExtra("type") != null) {
            type = intent.getStringExtra("type");
            typeId = intent.getStringExtra("type_id");

            notificationTitle = intent.getStringExtra("title");
            messageBody = intent.getStringExtra("body");

            Log.d("Push", "type = " + type);
            Log.d("Push", "notificationTitle = " + notificationTitle);
        }

        // The login check comes after the extras are read and logged, so a logged-out user still
        // produces log lines but never a notification.
        if (!preferences.isLogin()) return;

        Intent notificationIntent = null;

        // Matching uses equals, so it is case-sensitive: "News" opens a screen but "news" does
        // not.
        if (type.equals("HOS_Corners"))
            notificationIntent = new Intent(context, Act_HosCorner.class);
        else if (type.equals("In_the_loops"))
            notificationIntent = new Intent(context, Act_InTheLoopDetails.class);
        else if (type.equals("Mailboxes"))
            notificationIntent = new Intent(context, Act_MessageDetails.class);
        else if (type.equals("News"))
            notificationIntent = new Intent(context, Act_NewsDetails.class);
        else if (type.equals("Notices"))
            notificationIntent = new Intent(context, Act_NoticeDetails.class);

        // A push with no "type", or one no screen opens, shows nothing.
        if (notificationIntent == null) return;

        notificationIntent.putExtra("from", "push");
        notificationIntent.putExtra("type", type);
        notificationIntent.putExtra("type_id", typeId);
        // If the target screen is already in the task, every screen above it is closed rather than
        // a further copy being stacked on top.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The notification's id is also its PendingIntent's request code, so that each
        // notification keeps the extras of its own push.
        int notiId = getNotiId();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Build a Notification object
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.keystone)
                .setContentTitle(notificationTitle)
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(messageBody))
                .setLights(Color.RED, 1000, 1000)
                .setVibrate(new long[]{0, 400, 250, 400})
                .setSound(uri)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(PendingIntent.getActivity(context, notiId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Set the notification channel
        Pushy.setNotificationChannel(notification, context);

        // Get an instance of the NotificationManager service
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Build the notification and display it
        notificationManager.notify(notiId, notification.build());
    }

    /**
     * Casting the millisecond clock to int keeps its low 32 bits, so the id can be negative:
     * 1,700,000,000,000 becomes -807,049,216. Two pushes in the same millisecond get the same id,
     * so the second replaces the first notification, and FLAG_UPDATE_CURRENT gives the shared
     * PendingIntent the later push's extras.
     */
    private int getNotiId() {
        return (int) System.currentTimeMillis();
    }
}
