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
            // Request code 0 with FLAG_UPDATE_CURRENT means a matching PendingIntent that already
            // exists is reused, with its extras replaced by this intent's extras, rather than a
            // new one being created.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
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
            // Mask 6 sets bits 2 and 4, so the second and third constructor arguments take their
            // declared defaults.
            return new NotificationWrapper(notification, 0, 0, 6, null);
        }
    }
}
