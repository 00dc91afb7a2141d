/*
 * Gson model of the JSON under the FCM "message" data key, where absent fields stay null.
 */
package com.torvedor.enterprise.android.tbc.fcm.entity

import com.google.gson.annotations.SerializedName

data class MessageModel(
    @SerializedName("body")
    val body: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("badge")
    val badge: Int? = null
)
