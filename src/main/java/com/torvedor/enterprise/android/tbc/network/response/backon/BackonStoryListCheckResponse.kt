package com.torvedor.enterprise.android.tbc.network.response.backon

/**
 * Story uuid to whether the reader has backed it on; filled by
 * BackonStoryListCheckResponseDeserializer from a JSON object of booleans.
 */
data class BackonStoryListCheckResponse(
    val backonedMap: MutableMap<String, Boolean> = HashMap()
)
