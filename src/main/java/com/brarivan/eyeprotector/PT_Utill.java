/*
 * Builds and posts the app's control notification. It uses a custom layout showing the app name,
 * with on and off buttons that launch PT_StartActviity and PT_StopActviity, while tapping the body
 * opens PT_MainActivity. On API 26 and later a channel is created first. Each call posts under the
 * same NOTIFICATION_ID, so a repeat call replaces the shown notification rather than adding
 * another.
 */
package com.brarivan.eyeprotector;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

public class PT_Utill {

    /**
     * Holds the builder from the most recent setNotification call.
     */
    public static NotificationCompat.Builder builder;
    public static String NOTIFICATION_CHANNEL_ID = "10001", NOTIFICATION_CHANNEL_NAME = "screen_channel";
    public static int NOTIFICATION_ID = 12345;


    public static void setNotification(Context context) {
        SharedPreferences pref = context.getSharedPreferences("eye_protector", Context.MODE_PRIVATE);

        Log.e("noti", pref.getBoolean("main_color", false) + "");
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.pt_layout_noti);

        Intent notificationIntent = new Intent(context, PT_MainActivity.class);
        // Request codes 2, 0 and 1, together with the different target activities, keep the three
        // PendingIntents apart. FLAG_UPDATE_CURRENT refreshes an existing one in place instead of
        // creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 2, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent notificationIntent_start = new Intent(context, PT_StartActviity.class);
        PendingIntent contentIntent_start = PendingIntent.getActivity(context, 0, notificationIntent_start,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent notificationIntent_stop = new Intent(context, PT_StopActviity.class);
        PendingIntent contentIntent_stop = PendingIntent.getActivity(context, 1, notificationIntent_stop,
                PendingIntent.FLAG_UPDATE_CURRENT);

        contentView.setTextViewText(R.id.tv_title, context.getResources().getString(R.string.app_name));
        contentView.setOnClickPendingIntent(R.id.img_off, contentIntent_stop);
        contentView.setOnClickPendingIntent(R.id.img_on, contentIntent_start);

        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.app_name));

        builder.setContent(contentView);
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        builder.setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 a notification must name a channel; creating a channel whose ID already
        // exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

}
