package com.torvedor.enterprise.android.tbc.setting.entity

import android.content.Context

/**
 * The notification settings screen's list of preferences: read from AppPreferences by init, then
 * changed one at a time.
 */
class NotificationPreferenceControl {
    var notificationPreferences: List<NotificationPreference> = emptyList()
        private set

    fun init(context: Context) {
        notificationPreferences =
            NotificationPreference.fromContext(context, NotificationPreference.NOTIFICATION_PREFERENCES)
    }

    // Replaces the preference of the same name, then re-derives which ones are enabled.
    fun updateNotificationPreference(preference: NotificationPreference) {
        notificationPreferences = notificationPreferences.map { if (it.name == preference.name) preference else it }
        NotificationPreference.updateEnabled(notificationPreferences)
    }
}
