/*
 * Parses a string response body with the shared Gson instance into an object not bound to any
 * model class, and passes it to an optional callback after logging the body. A null body ends the
 * call without either callback method being run.
 */
package com.torvedor.enterprise.android.tbc.login.request

import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.networkLog
import com.google.gson.reflect.TypeToken

class ObjectResponseListener(private val callback: VolleyNetworkUtil.Callback<Any?>?) : Response.Listener<String> {

    override fun onResponse(json: String?) {
        networkLog.info("==================================Start Response==================================\n\n")
        networkLog.info("VolleyNetworkUtil json >>> $json")
        networkLog.info("==================================End Response==================================")
        if (json != null) {
            try {
                // An exception thrown inside onRespond is caught here as well, so a callback that
                // fails while handling the result also receives onFail.
                callback?.onRespond(VolleyNetworkUtil.storyGson.fromJson(json, ObjectTypeToken().type))
            } catch (e: Exception) {
                networkLog.logThrowable(e)
                // Any parse or handler failure is reported as UnknownError after the throwable is
                // logged.
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }

    /**
     * Carries the generic type for the Gson parser.
     */
    private class ObjectTypeToken: TypeToken<Any>()
}
