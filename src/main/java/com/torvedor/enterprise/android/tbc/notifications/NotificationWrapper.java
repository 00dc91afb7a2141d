/*
 * Immutable value holding a Notification, the id to post it under and a channel importance, with
 * equality over all three fields. createChannel turns the notification's channel id into a
 * NotificationChannel on API 26 and above, using that id as both the channel id and the name.
 */
package com.torvedor.enterprise.android.tbc.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.os.Build;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationWrapper {

    public static final Companion Companion = new Companion(null);

    private final Notification notification;
    private final int notificationId;
    private final int importance;

    public NotificationWrapper(
        Notification notification,
        int notificationId,
        int importance
    ) {
        Intrinsics.checkParameterIsNotNull(notification, "notification");
        this.notification = notification;
        this.notificationId = notificationId;
        this.importance = importance;
    }

    public final Notification getNotification() {
        return this.notification;
    }

    public NotificationWrapper(Notification notification, int notificationId, int importance, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Mask bit 2 replaces an omitted id with the current time in milliseconds modulo
        // Integer.MAX_VALUE, which fits in an int and is never negative; mask bit 4 replaces an
        // omitted importance with 3.
        this(notification, (i & 2) != 0 ? (int) (System.currentTimeMillis() % ((long) Integer.MAX_VALUE)) : notificationId, (i & 4) != 0 ? 3 : importance);
    }

    public final int getNotificationId() {
        return notificationId;
    }

    public final NotificationChannel createChannel() {
        // Returns null below API 26, where NotificationChannel and getChannelId are unavailable,
        // so callers must handle a null channel.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
            ? new NotificationChannel(
                notification.getChannelId(),
                notification.getChannelId(),
                importance
            )
            : null;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof NotificationWrapper)) {
                return false;
            }
            NotificationWrapper notificationWrapper = (NotificationWrapper) obj;
            if (!Intrinsics.areEqual(this.notification, notificationWrapper.notification) ? false : this.notificationId == notificationWrapper.notificationId ? this.importance == notificationWrapper.importance : false) {
                return true;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        Notification notification = this.notification;
        // Uses the usual multiplier-31 combination: with notification hash h, id 5 and importance
        // 3, the result is (h·31 + 5)·31 + 3 = 961h + 158.
        return Integer.valueOf(this.importance).hashCode() + ((Integer.valueOf(this.notificationId).hashCode() + ((notification != null ? notification.hashCode() : 0) * 31)) * 31);
    }

    public String toString() {
        return "TBCNotification(notification=" + this.notification + ", notificationId=" + this.notificationId + ", importance=" + this.importance + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
