package com.torvedor.enterprise.android.tbc.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.torvedor.enterprise.android.tbc.notifications.NotificationWrapper;
import com.torvedor.enterprise.android.tbc.splashscreen.activity.SplashScreenActivity;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FcmNotifications {
    public static final Factory FACTORY = new Factory(null);

    public static final class Factory {
        private Factory() {}

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final NotificationWrapper createNotification(Context context, String channel, String title,
                String body, String deepLink) {
            // The notification's id is also its content intent's request code, so each
            // notification keeps a PendingIntent of its own, with its own deep link.
            int notificationId = (int) (System.currentTimeMillis() % ((long) Integer.MAX_VALUE));
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
                    SplashScreenActivity.Companion.createIntent(context, deepLink),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // setChannelId below overrides the channel id given here, so the notification is
            // posted to the caller's channel.
            Notification notification = new NotificationCompat.Builder(context, "MyFcmListenerService")
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(contentIntent)
                    .setChannelId(channel)
                    .build();
            // Mask 4 sets bit 4, so the third constructor argument takes its declared default.
            return new NotificationWrapper(notification, notificationId, 0, 4, null);
        }
    }
}
