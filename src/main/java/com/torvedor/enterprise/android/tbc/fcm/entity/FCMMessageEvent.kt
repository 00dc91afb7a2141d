/*
 * Carries a push message's title, text and optional deep link to in-app subscribers.
 */
package com.torvedor.enterprise.android.tbc.fcm.entity

data class FCMMessageEvent(
    val title: String?,
    val content: String?,
    val deepLink: String? = null
) {
    fun getBannerMessage(): String {
        // A newline goes in only when both parts are non-blank: ("Hi","There") gives "Hi\nThere",
        // ("Hi",null) gives "Hi", and a blank title stays as is, so ("  ","x") gives "  x".
        val nextLine = if (title.isNullOrBlank() || content.isNullOrBlank())
            "" else "\n"
        return StringBuilder()
            .append(title ?: "")
            .append(nextLine)
            .append(content ?: "")
            .toString()
    }
}
