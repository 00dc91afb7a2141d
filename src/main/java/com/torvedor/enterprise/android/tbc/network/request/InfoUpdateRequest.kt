/*
 * Holds optional profile fields for Gson to write as JSON under the given names; Gson's default
 * settings leave out any left null.
 */
package com.torvedor.enterprise.android.tbc.network.request

import com.google.gson.annotations.SerializedName

data class InfoUpdateRequest(
    @SerializedName("ageGroup")
    val ageGroup: String? = null,
    @SerializedName("displayName")
    val displayName: String? = null,
    @SerializedName("gender")
    val gender: String? = null
)
