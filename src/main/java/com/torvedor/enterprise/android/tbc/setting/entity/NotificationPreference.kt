package com.torvedor.enterprise.android.tbc.setting.entity

import android.content.Context
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences

/**
 * One switch of the notification settings, saved in AppPreferences under its name. The main
 * switch is always enabled; the others are enabled only while the main switch is on.
 */
sealed class NotificationPreference(val name: String) {
    var isChecked: Boolean = true
    var isEnabled: Boolean = true

    class NotificationSwitch : NotificationPreference("NOTIFICATION_SWITCH")
    class Episode : NotificationPreference("EPISODE")
    class Story : NotificationPreference("STORY")
    class Promotion : NotificationPreference("PROMOTION")
    class Comment : NotificationPreference("COMMENT")

    companion object {
        val NOTIFICATION_PREFERENCES = arrayOf("NOTIFICATION_SWITCH", "EPISODE", "STORY", "PROMOTION", "COMMENT")

        fun create(name: String): NotificationPreference? = when (name) {
            "NOTIFICATION_SWITCH" -> NotificationSwitch()
            "EPISODE" -> Episode()
            "STORY" -> Story()
            "PROMOTION" -> Promotion()
            "COMMENT" -> Comment()
            else -> null
        }

        // Unknown names are left out; a preference never saved counts as checked.
        fun fromContext(context: Context, names: Array<String>): List<NotificationPreference> {
            val preferences = names.mapNotNull { create(it) }
            preferences.forEach {
                it.isChecked = AppPreferences.instance.isNotificationPreferenceEnabled(context, it.name)
            }
            updateEnabled(preferences)
            return preferences
        }

        fun updateEnabled(preferences: List<NotificationPreference>) {
            val mainSwitchOn = preferences.firstOrNull { it is NotificationSwitch }?.isChecked ?: true
            preferences.forEach { it.isEnabled = it is NotificationSwitch || mainSwitchOn }
        }
    }
}
