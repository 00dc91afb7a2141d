/*
 * Turns incoming Firebase Cloud Messaging messages into something the user sees. onMessageReceived
 * reduces each message to a three-entry map of title, text and deep link. Title and text come from
 * a JSON payload under the "message" data key, with the message's notification part as the
 * fallback. The map is checked through AppPreferences and, when not blocked, saved there.
 * ForegroundTracker then picks the path: a system notification built by FcmNotifications when the
 * app is in the background, or an FCMMessageEvent posted on the default EventBus when it is in the
 * foreground.
 */
package com.torvedor.enterprise.android.tbc.fcm

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences
import com.torvedor.enterprise.android.tbc.common.cache.ForegroundTracker
import com.torvedor.enterprise.android.tbc.common.cache.Logger
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt.fromJsonClass
import com.torvedor.enterprise.android.tbc.fcm.entity.FCMMessageEvent
import com.torvedor.enterprise.android.tbc.fcm.entity.MessageModel
import org.greenrobot.eventbus.EventBus

class MyFcmListenerService : FirebaseMessagingService() {

    companion object {
        const val TAG = "MyFcmListenerService"
        /**
         * The map keeps the body text under this key as well, and not under KEY_BODY.
         */
        const val KEY_MESSGAE = "message"
        const val KEY_TITLE = "title"
        const val KEY_BODY = "body"
        const val KEY_DEEP_LINK = "deep_link"
    }

    /**
     * Built on first use, so a message that is blocked never creates the logger.
     */
    private val logger by lazy { Logger.create("FCM_PUSH") }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        remoteMessage?.let { message ->
            // Topic name without the "/topics/" prefix, or "None" when not sent to a topic
            val topic = message.from.let { fromId ->
                fromId?.let {
                    // For example, "/topics/news" gives "news", and a from value of "12345" gives
                    // "None"; replace removes every occurrence of the prefix, not only the leading
                    // one.
                    if (it.startsWith("/topics/")) {
                        fromId.replace("/topics/", "")
                    } else {
                        "None"
                    }
                } ?: "None"
            }
            message.data?.let { data ->
                val map = mutableMapOf<String, String>().apply {
                    val fcmBodyJson = data[KEY_MESSGAE]
                    // The raw string is null when the data has no "message" key, and the result is
                    // nullable; the fallback chains below cover a null model.
                    val messageModel: MessageModel? = fromJsonClass(Gson(),
                        fcmBodyJson, MessageModel::class.java)
                    // Each value falls back from the JSON field to the notification field to "",
                    // so all three keys always hold a non-null string and the let blocks below
                    // always run.
                    put(KEY_TITLE, messageModel?.title ?: message.notification?.title ?: "")
                    put(KEY_MESSGAE, messageModel?.body ?: message.notification?.body ?: "")
                    put(KEY_DEEP_LINK, data[KEY_DEEP_LINK] ?: "")
                }

                // Goes on only when AppPreferences.isFcmMapChanged returns false for this map, and
                // the map is saved only on that path, after the check.
                if (!shouldBlockNotificationForFCMMap(this, map)) {
                    AppPreferences.instance.saveFcmMapHash(this, map)

                    map[KEY_TITLE]?.let { title ->
                        map[KEY_MESSGAE]?.let { content ->
                            val deepLink: String = map[KEY_DEEP_LINK] ?: ""
                            // Only the background path uses the topic; the foreground event
                            // carries title, text and deep link only.
                            if (ForegroundTracker.instance.isInBackground()) {
                                logger.debug("Background handle")
                                handleOnMessageReceivedForAppBackgrounded(
                                    topic,
                                    title,
                                    content,
                                    deepLink,
                                )
                            } else {
                                logger.debug("Foreground handle")
                                handleOnMessageReceivedForAppForegrounded(
                                    title,
                                    content,
                                    deepLink,
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    private fun shouldBlockNotificationForFCMMap(
        context: Context,
        data: Map<String, String>,
    ): Boolean {
        return AppPreferences.instance.isFcmMapChanged(context, data)
    }

    private fun handleOnMessageReceivedForAppBackgrounded(
        topic: String,
        title: String,
        content: String,
        deepLink: String,
    ) {
        // A null result from the factory skips the whole block, so nothing is shown.
        FcmNotifications.FACTORY.createNotification(
            this,
            topic,
            title,
            content,
            deepLink,
        )?.also { notificationWrapper ->
            val notificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Notification channels exist from Android 8.0 (API 26), and the channel is registered
            // before notify so the notification has a channel to post to.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationWrapper.createChannel().also { channel ->
                    notificationManager.createNotificationChannel(channel)
                }
            }

            // Posting again with an existing notificationId replaces that notification instead of
            // adding a new one.
            notificationManager.notify(
                notificationWrapper.notificationId,
                notificationWrapper.notification,
            )
        }
    }

    private fun handleOnMessageReceivedForAppForegrounded(
        title: String,
        content: String,
        deepLink: String,
    ) {
        // Only subscribers registered on the default bus receive this event.
        val eventBus: EventBus = EventBus.getDefault()
        eventBus.post(
            FCMMessageEvent(
                title,
                content,
                deepLink,
            )
        )
    }
}
