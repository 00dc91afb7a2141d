/*
 * Holds the networking state the Volley error listeners share: a logger, a lazily created
 * RequestQueue, and two Gson instances with custom deserializers. errorGson decodes ErrorResponse
 * bodies for the listeners. storyGson carries adapters for story, landing, bookmark and backon
 * response types. Requests reach the queue through addToRequestQueue, which creates the queue on
 * first use; cancelAll drops requests by tag. Callback is the contract the listeners report to,
 * through onFail or onSessionExpired.
 */
package com.torvedor.enterprise.android.tbc.network.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.models.landing.LandingInfo;
import com.torvedor.enterprise.android.tbc.models.landing.LandingInfoDeserializer;
import com.torvedor.enterprise.android.tbc.models.story.MediaSealItem;
import com.torvedor.enterprise.android.tbc.models.story.NonSizableMedia;
import com.torvedor.enterprise.android.tbc.models.story.SizableMedia;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaDeserializer;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaItem;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaItemList;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaItemListDeserializer;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaSealItemDeserializer;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaSealItemNonSizableMediaDeserializer;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaSealItemSizableMediaDeserializer;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.ErrorResponse;
import com.torvedor.enterprise.android.tbc.network.ErrorResponseDeserializer;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.response.backon.BackonStoryListCheckResponse;
import com.torvedor.enterprise.android.tbc.network.response.backon.BackonStoryListCheckResponseDeserializer;
import com.torvedor.enterprise.android.tbc.network.response.bookmark.BookmarkedStoryListCheckResponse;
import com.torvedor.enterprise.android.tbc.network.response.bookmark.BookmarkedStoryListCheckResponseDeserializer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * As a Kotlin object this is a single process-wide instance, so the queue and Gson instances are
 * shared by every caller.
 */
object VolleyNetworkUtil {
  val networkLog = Logger.create("Network")
  /**
   * Only ErrorResponse has an adapter here, so parsing errors is kept apart from the story
   * adapters.
   */
  val errorGson: Gson = GsonBuilder()
      .registerTypeAdapter(ErrorResponse::class.java, ErrorResponseDeserializer())
      .create()
  /**
   * registerTypeAdapter binds each deserializer to exactly its registered class. Subclasses of
   * these types are not routed through these adapters.
   */
  val storyGson: Gson = GsonBuilder()
      .registerTypeAdapter(BookmarkedStoryListCheckResponse::class.java, BookmarkedStoryListCheckResponseDeserializer())
      .registerTypeAdapter(BackonStoryListCheckResponse::class.java, BackonStoryListCheckResponseDeserializer())
      .registerTypeAdapter(LandingInfo::class.java, LandingInfoDeserializer())
      .registerTypeAdapter(StoryMediaItem::class.java, StoryMediaDeserializer())
      .registerTypeAdapter(StoryMediaItemList::class.java, StoryMediaItemListDeserializer())
      .registerTypeAdapter(MediaSealItem::class.java, StoryMediaSealItemDeserializer())
      .registerTypeAdapter(SizableMedia::class.java, StoryMediaSealItemSizableMediaDeserializer())
      .registerTypeAdapter(NonSizableMedia::class.java, StoryMediaSealItemNonSizableMediaDeserializer())
      .create()
  /**
   * This is null until the first getRequestQueue call and then reused for every later call.
   */
  private var requestQueue: RequestQueue? = null

  /**
   * The application context is used so the long-lived queue holds no Activity. The context passed
   * on the first call decides how the queue is built; later contexts are ignored.
   */
  fun getRequestQueue(context: Context) =
      requestQueue ?: Volley.newRequestQueue(context.applicationContext).also { requestQueue = it }

  fun <T> addToRequestQueue(context: Context, request: Request<T>) {
    // Volley.newRequestQueue starts the queue, so the request is dispatched on Volley's threads as
    // soon as it is added.
    getRequestQueue(context)?.add(request)
  }

  fun cancelAll(context: Context, tag: String) {
    // This cancels only requests whose tag equals the given string. If no queue exists yet,
    // calling this creates one.
    getRequestQueue(context)?.cancelAll(tag)
  }

  fun prepareRequest(request: ApiRequest, forceRefresh: Boolean = false) {
    // Nothing is prepared on the request at the moment.
  }

  /**
   * Callback is contravariant in T, so a Callback<Any> is accepted where a Callback<SomeResponse>
   * is expected. The listeners hold Callback<*>, which lets them call only the error methods.
   */
  interface Callback<in T> {

    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    fun onRespond(response: T)

    /**
     * onFail receives every mapped error that is not routed to onSessionExpired, including
     * connection, server, system and unknown errors.
     */
    fun onFail(error: NetworkError2)

    // Optional to handle; does nothing unless overridden.
    fun onSessionExpired(error: NetworkError2) {
    }
  }
}
