/*
 * Persists the reader details from a successful verify response, then forwards the response to an
 * optional wrapped callback. onRespond hands straight to handleVerifyResponse, and failures are
 * passed through unchanged. Session expiry runs only the default from VolleyNetworkUtil.Callback
 * and never reaches the wrapped callback.
 */
package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderVerifyResponse
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

/**
 *Get [ReaderVerifyResponse] and save reader and token
 *
 */
class ReaderVerifyHandler(
    private val context: Context,
    private val callback: VolleyNetworkUtil.Callback<ReaderVerifyResponse>?,
): VolleyNetworkUtil.Callback<ReaderVerifyResponse>{
    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    override fun onRespond(`object`: ReaderVerifyResponse) {
        handleVerifyResponse(`object` as ReaderVerifyResponse)
    }

    /**
     * Save the reader info and tokens, then pass the response on
     * @param respondObject [ReaderVerifyResponse] (Parsed api response)
     */
    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    fun handleVerifyResponse(respondObject: ReaderVerifyResponse) {

        // Saving comes first, so if it throws one of the declared cipher exceptions, the wrapped
        // callback is never told of the response.
        LoginManager.saveEncryptedReaderInfo(context, respondObject.readerInfo, respondObject.token,respondObject.refreshToken)


        callback?.onRespond(respondObject)


    }

    override fun onFail(error: NetworkError2) {
        callback?.onFail(error)
    }

    override fun onSessionExpired(error: NetworkError2) {
        super.onSessionExpired(error)
    }
}
