/*
 * Keeps the server's notification setting in step with the system notification permission by
 * checking it each time the app returns to the foreground. When the stored switch differs from the
 * system value, the new value is stored and a notification token request is sent through Volley by
 * a private action class. That class logs the request, sets its retry policy, cancels queued
 * requests with the same tag and adds it to the queue. A listener parses the JSON reply and
 * reports success or failure to the callback, and a failure puts the stored switch back.
 */
package com.torvedor.enterprise.android.tbc.setting;

import android.app.Activity;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences;
import com.torvedor.enterprise.android.tbc.common.cache.ForegroundTracker;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener;
import com.torvedor.enterprise.android.tbc.notifications.NotificationHelper;
import com.torvedor.enterprise.android.tbc.notifications.request.NotificationTokenRequest;

object NotificationSwitchSync : ForegroundTracker.ForegroundListener {

    /**
     * Going to the background does nothing; only a return to the foreground checks the setting.
     */
    override fun onBackground() {
    }

    override fun onForeground(activity: Activity) {

        // Example: stored true and system now false, so false is stored and sent; if the request
        // fails, true is stored again.
        val currentSwitch = AppPreferences.instance.isNotificationPreferenceEnabled(activity, "NOTIFICATION_SWITCH")
        val newSwitch = NotificationHelper.instance.areNotificationsEnabled(activity)

        if (currentSwitch != newSwitch) {
            // Stored before sending, as the request reads it; a failure puts the old value back,
            // so a later foreground sends again until the server has the current system setting.
            AppPreferences.instance.setNotificationPreferenceEnabled(activity, "NOTIFICATION_SWITCH", newSwitch)
            val tokenRequest = NotificationTokenRequest(activity, null)

            val syncAction = SyncRequestAction(tokenRequest, activity, object : VolleyNetworkUtil.Callback<Any> {
                override fun onRespond(result: Any) {
                }

                override fun onFail(error: NetworkError2) {
                    AppPreferences.instance.setNotificationPreferenceEnabled(activity, "NOTIFICATION_SWITCH", currentSwitch)
                }
            })
            // The action passes itself as the retry action for SessionErrorListener, so a retry
            // runs invoke below.
            syncAction.performRequest(syncAction)
        }
    }

    // Re-sends the request with the latest token header; used as the retry after a session refresh
    private class SyncRequestAction(private val apiRequest: ApiRequest,
                                    private val context: Context,
                                    private val callback: VolleyNetworkUtil.Callback<Any>?) : () -> Unit {

        /**
         * Swaps the old token header for one with the current login token, then resends with a
         * null retry action, so the resent request carries no further retry.
         */
        override operator fun invoke() {
            apiRequest.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
            apiRequest.addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))
            performRequest(null)
        }

        fun performRequest(retryAction: (() -> Unit)?) {
            // With no queue, neither callback method runs, so the newly stored switch stays in
            // place even though nothing was sent.
            val requestQueue = VolleyNetworkUtil.getRequestQueue(context) ?: run {
                VolleyNetworkUtil.networkLog.debug("requestQueue is null")
                return
            }

            VolleyNetworkUtil.networkLog
                    .debug("==================================Start Request==================================\n\n")
            VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil url >>> ${apiRequest.url}")
            VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil Method >>> ${apiRequest.getRequestMethodName()}")
            VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil param >>> ${apiRequest.urlParamsForGet}")
            VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil header >>> ${apiRequest.getHeaders()}")
            VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil body >>> ${apiRequest.getRequestBodyByteArray()}")
            // The line above logs only the array object; this prints the body bytes as text when a
            // body exists.
            apiRequest.getRequestBodyByteArray()?.also {
                VolleyNetworkUtil.networkLog.debug("${String(it)}\n\n")
            }
            VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil apiModule >>> ${apiRequest.getAPIModule()}")
            VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil requestTag >>> ${apiRequest.getRequestTag()}")
            VolleyNetworkUtil.networkLog
                    .debug("==================================End Request==================================\n\n")

            val request = TBCBaseVolleyRequest(apiRequest, PlainJsonListener(callback), SessionErrorListener(apiRequest, retryAction, context, callback))

            // Custom retry policy for volley
            val retryPolicy = DefaultRetryPolicy(
                    apiRequest.timeout,
                    0,
                    0f)

            // Zero retries with a zero backoff multiplier means Volley makes one attempt, bounded
            // by the request's own timeout.
            request.setRetryPolicy(retryPolicy)
            request.setShouldCache(false)

            // Removes any pending request with the same tag before adding this one, so repeated
            // foreground events don't queue duplicate syncs.
            VolleyNetworkUtil.cancelAll(context, request.getTag().toString())

            VolleyNetworkUtil.prepareRequest(apiRequest, false)

            requestQueue.add(request)
        }

    }

    private class PlainJsonListener(private val callback: VolleyNetworkUtil.Callback<Any>?) : Response.Listener<String> {

        /**
         * A null body does nothing, so neither callback method is called.
         */
        override fun onResponse(json: String?) {
            VolleyNetworkUtil.networkLog
                    .debug("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil json >>> $json")
            VolleyNetworkUtil.networkLog
                    .debug("==================================End Response==================================")

            json?.let {

                try {
                    // TypeToken<Any> gives no concrete model, so Gson builds generic maps, lists
                    // or primitives from the JSON.
                    val t = object : TypeToken<Any>() {}.type
                    val storyModel = VolleyNetworkUtil.storyGson.fromJson<Any>(it, t)
                    callback?.onRespond(storyModel)

                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logThrowable(e)
                    // A parse failure is reported as an unknown error, which makes the onFail
                    // above restore the earlier switch value.
                    callback?.onFail(NetworkError2.UnknownError())
                }
            }
        }

    }

}
