/*
 * Carries the story list check response type so Gson can deserialize JSON into it.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.network.response.backon.BackonStoryListCheckResponse

class BackonStoryListCheckTypeToken : TypeToken<BackonStoryListCheckResponse>()
