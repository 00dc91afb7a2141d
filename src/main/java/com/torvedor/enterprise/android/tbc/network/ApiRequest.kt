/*
 * Builds and sends Volley HTTP requests whose body is the request object itself, serialized with
 * Gson. Subclasses supply the endpoint module and HTTP method. A private list of header
 * interceptors fills the header map and is kept out of the body. request() logs the call, wraps a
 * JSON-parsing listener in a TBCBaseVolleyRequest and queues it, and hands SessionErrorListener a
 * closure that swaps the token header and resends once. requestWithoutRetryCallback() follows the
 * same path but gives SessionErrorListener no closure, so it never resends.
 */
package com.torvedor.enterprise.android.tbc.network

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.network.headers.DefaultHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.headers.HeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.headers.LanguageHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

/**
 * Subclasses become the JSON body: every backing field they declare is serialized unless it
 * carries JsonFieldMarker.
 */
abstract class ApiRequest {

    abstract fun getAPIModule(): ApiUrl

    /**
     * urlParamsForGet is appended with no separator added, so a subclass returning "?id=5" must
     * include the "?" itself. With the default "", the url is just the module's built URL.
     */
    open val url: String get() = getAPIModule().buildUrl() + urlParamsForGet
    protected abstract fun getRequestMethod(): RequestMethod
    open val urlParamsForGet get() = ""
    /**
     * Used as the Volley timeout in milliseconds, so 30000 gives each single attempt 30 seconds.
     */
    open val timeout: Int get() = 30000
    /**
     * This is false for a fresh request, because the default list holds only the default and
     * language interceptors. It turns true once a TokenHeaderInterceptor has been added.
     */
    open val canTriggerSessionExpired get() = iHeaderInterceptorList.any { it is TokenHeaderInterceptor }

    // Skipped by customGson, so it never ends up in the request body
    @field:JsonFieldMarker
    private val iHeaderInterceptorList = mutableListOf<HeaderInterceptor>(
        DefaultHeaderInterceptor(), LanguageHeaderInterceptor()
    )

    /**
     * Interceptors run in list order and all write into the same map in getHeaders(), so one added
     * here runs after the two defaults.
     */
    fun addHeaderInterceptor(iHeaderInterceptor: HeaderInterceptor) {
        iHeaderInterceptorList.add(iHeaderInterceptor)
    }

    /**
     * Removes every interceptor whose name equals the tag. If none matches, the list is unchanged.
     */
    fun removeHeaderInterceptorByTag(tag: String) {
        iHeaderInterceptorList.removeAll { it.name == tag }
    }

    /**
     * A new map is built on every call, so headers always reflect the current interceptor list,
     * including a token swapped in by the retry closure.
     */
    open fun getHeaders(): MutableMap<String, String> = mutableMapOf<String, String>().also { map ->
        iHeaderInterceptorList.forEach { it.applyHeaders(map) }
    }

    /**
     * The default tag is the full URL including GET parameters, so two requests to the same URL
     * share a tag.
     */
    open fun getRequestTag(): String = url

    /**
     * Properties here such as url and timeout are getters without backing fields, so Gson does not
     * emit them. Only subclass fields end up in the body. Each call serializes again, which is why
     * the logging below re-serializes several times.
     */
    open fun getRequestBodyByteArray(): ByteArray? {
        return if (getRequestMethod() == RequestMethod.GET) {
            null
        } else customGson.toJson(this).toByteArray()
    }

    /**
     * Returns the enum constant's name, for example "POST", not its numeric value.
     */
    fun getRequestMethodName(): String {
        return getRequestMethod().name
    }

    /**
     * T is reified so that TypeToken<T> inside the inline body captures the full generic type. For
     * example, List<Item> is parsed as a list of Item rather than a raw list.
     */
    inline fun <reified T> request(context: Context, callback: VolleyNetworkUtil.Callback<T>? = null) {
        val networkUtil = VolleyNetworkUtil
        // Resends once with a fresh token header, without a further retry
        val refreshTokenAndRetry: () -> Unit = refreshTokenAndRetry@{
            // Dropping the old token interceptor first keeps the retried request from holding two
            // token interceptors at once.
            removeHeaderInterceptorByTag("TokenHeaderInterceptor")

            // The token is read when the retry runs, not when request() was called, so a token
            // stored in the meantime is picked up.
            val token = LoginManager.getToken(context)
            addHeaderInterceptor(TokenHeaderInterceptor(token))

            val requestQueue = networkUtil.getRequestQueue(context)
            if (requestQueue == null) {
                networkUtil.networkLog.info("requestQueue is null")
                return@refreshTokenAndRetry
            }
            networkUtil.networkLog.info("==================================Start Request==================================\n\n")
            networkUtil.networkLog.info("VolleyNetworkUtil url >>> $url")
            networkUtil.networkLog.info("VolleyNetworkUtil Method >>> ${getRequestMethodName()}")
            networkUtil.networkLog.info("VolleyNetworkUtil param >>> $urlParamsForGet")
            networkUtil.networkLog.info("VolleyNetworkUtil header >>> ${getHeaders().keys}")
            // This logs the array's reference, not its contents. The next lines print the decoded
            // text instead.
            networkUtil.networkLog.info("VolleyNetworkUtil body >>> ${getRequestBodyByteArray()}")
            getRequestBodyByteArray()?.let {
                VolleyNetworkUtil.networkLog.info("${String(it)}\n\n")
            }
            networkUtil.networkLog.info("VolleyNetworkUtil apiModule >>> ${getAPIModule()}")
            networkUtil.networkLog.info("VolleyNetworkUtil requestTag >>> ${getRequestTag()}")
            networkUtil.networkLog.info("==================================End Request==================================\n\n")
            object : Response.Listener<String> {
                override fun onResponse(response: String?) {
                    VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
                    VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $response")
                    VolleyNetworkUtil.networkLog.info("==================================End Response==================================")
                    // When the response string is null, neither onRespond nor onFail is called.
                    response?.let {
                        try {
                            // The anonymous TypeToken subclass is created inside the inlined code,
                            // where T is already the caller's concrete type.
                            val result = VolleyNetworkUtil.storyGson.fromJson<T>(it, object : TypeToken<T>() {}.type)
                            callback?.onRespond(result)
                        } catch (e: Exception) {
                            VolleyNetworkUtil.networkLog.logThrowable(e)
                            callback?.onFail(NetworkError2.UnknownError())
                        }
                    }
                }
            }.let {
                TBCBaseVolleyRequest(this, it, SessionErrorListener(this, null, context, callback)).apply {
                    // Zero retries and a zero backoff multiplier mean Volley makes exactly one
                    // attempt, bounded by timeout.
                    setRetryPolicy(DefaultRetryPolicy(timeout, 0, 0f))
                    setShouldCache(false)
                    // Pending requests whose tag matches this one are cancelled before it is
                    // queued, so only the newest of them runs.
                    networkUtil.cancelAll(context, tag.toString())

                    networkUtil.prepareRequest(this@ApiRequest, false)
                    requestQueue.add(this)
                }
            }
        }

        // This is the first attempt. The retry closure above only runs if SessionErrorListener
        // invokes it.
        val requestQueue = networkUtil.getRequestQueue(context)
        if (requestQueue == null) {
            networkUtil.networkLog.info("requestQueue is null")
            return
        }
        networkUtil.networkLog.info("==================================Start Request==================================\n\n")
        networkUtil.networkLog.info("VolleyNetworkUtil url >>> $url")
        networkUtil.networkLog.info("VolleyNetworkUtil Method >>> ${getRequestMethodName()}")
        networkUtil.networkLog.info("VolleyNetworkUtil param >>> $urlParamsForGet")
        // The full header map, including values, is logged here, while the retry path logs only
        // the keys.
        networkUtil.networkLog.info("VolleyNetworkUtil header >>> ${getHeaders()}")
        networkUtil.networkLog.info("VolleyNetworkUtil body >>> ${getRequestBodyByteArray()}")
        getRequestBodyByteArray()?.let {
            VolleyNetworkUtil.networkLog.info("${String(it)}\n\n")
        }
        networkUtil.networkLog.info("VolleyNetworkUtil apiModule >>> ${getAPIModule()}")
        networkUtil.networkLog.info("VolleyNetworkUtil requestTag >>> ${getRequestTag()}")
        networkUtil.networkLog.info("==================================End Request==================================\n\n")
        object : Response.Listener<String> {
            override fun onResponse(response: String?) {
                VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $response")
                VolleyNetworkUtil.networkLog.info("==================================End Response==================================")
                response?.let {
                    try {
                        val result = VolleyNetworkUtil.storyGson.fromJson<T>(it, object : TypeToken<T>() {}.type)
                        callback?.onRespond(result)
                    } catch (e: Exception) {
                        VolleyNetworkUtil.networkLog.logThrowable(e)
                        callback?.onFail(NetworkError2.UnknownError())
                    }
                }
            }
        }.let {
            // This is the only place where a non-null retry action is supplied. Both the retry and
            // requestWithoutRetryCallback pass null instead.
            TBCBaseVolleyRequest(this, it, SessionErrorListener(this, refreshTokenAndRetry, context, callback)).apply {
                setRetryPolicy(DefaultRetryPolicy(timeout, 0, 0f))
                setShouldCache(false)
                networkUtil.cancelAll(context, tag.toString())
                networkUtil.prepareRequest(this@ApiRequest, false)
                requestQueue.add(this)
            }
        }
    }

    /**
     * Apart from its first line, this matches request()'s first attempt, but with no token refresh
     * on session errors.
     */
    inline fun <reified T> requestWithoutRetryCallback(context: Context, callback: VolleyNetworkUtil.Callback<T>? = null) {
        val networkUtil = VolleyNetworkUtil
        val requestQueue = networkUtil.getRequestQueue(context)
        if (requestQueue == null) {
            networkUtil.networkLog.info("requestQueue is null")
            return
        }
        networkUtil.networkLog.info("==================================Start Request==================================\n\n")
        networkUtil.networkLog.info("VolleyNetworkUtil url >>> $url")
        networkUtil.networkLog.info("VolleyNetworkUtil Method >>> ${getRequestMethodName()}")
        networkUtil.networkLog.info("VolleyNetworkUtil param >>> $urlParamsForGet")
        networkUtil.networkLog.info("VolleyNetworkUtil header >>> ${getHeaders()}")
        networkUtil.networkLog.info("VolleyNetworkUtil body >>> ${getRequestBodyByteArray()}")
        getRequestBodyByteArray()?.let {
            VolleyNetworkUtil.networkLog.info("${String(it)}\n\n")
        }
        networkUtil.networkLog.info("VolleyNetworkUtil apiModule >>> ${getAPIModule()}")
        networkUtil.networkLog.info("VolleyNetworkUtil requestTag >>> ${getRequestTag()}")
        networkUtil.networkLog.info("==================================End Request==================================\n\n")
        object : Response.Listener<String> {
            override fun onResponse(response: String?) {
                VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $response")
                VolleyNetworkUtil.networkLog.info("==================================End Response==================================")
                response?.let {
                    try {
                        val result = VolleyNetworkUtil.storyGson.fromJson<T>(it, object : TypeToken<T>() {}.type)
                        callback?.onRespond(result)
                    } catch (e: Exception) {
                        VolleyNetworkUtil.networkLog.logThrowable(e)
                        callback?.onFail(NetworkError2.UnknownError())
                    }
                }
            }
        }.let {
            TBCBaseVolleyRequest(this, it, SessionErrorListener(this, null, context, callback)).apply {
                setRetryPolicy(DefaultRetryPolicy(timeout, 0, 0f))
                setShouldCache(false)
                networkUtil.cancelAll(context, tag.toString())
                networkUtil.prepareRequest(this@ApiRequest, false)
                requestQueue.add(this)
            }
        }
    }

    /**
     * The numbers match Volley's Request.Method constants, which is why PATCH is 7: 5 and 6 belong
     * to OPTIONS and TRACE, which are not offered here.
     */
    enum class RequestMethod(val value: Int) {
        GET(0),
        POST(1),
        PUT(2),
        DELETE(3),
        HEAD(4),
        PATCH(7)
    }

    companion object {

        // Serializes request bodies, leaving out fields marked with JsonFieldMarker
        private val customGson = GsonBuilder()
            .setExclusionStrategies(object : ExclusionStrategy {
                // A field is skipped only when it carries JsonFieldMarker. A null FieldAttributes
                // yields false, so such a field is kept.
                override fun shouldSkipField(f: FieldAttributes?): Boolean {
                    return f?.getAnnotation(JsonFieldMarker::class.java) != null
                }

                // No whole class is excluded, so nested objects are serialized field by field
                // under the rule above.
                override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                    return false
                }
            })
            .create()
    }
}
