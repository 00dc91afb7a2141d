/*
 * Runs the forgot-password screen. The user picks a country code and types a phone number, and
 * valid input is sent as a ForgetPasswordRequest through Volley. submitForgetPassword shows
 * progress, wraps the result callback in LoadingCallback so progress is hidden on every outcome,
 * and hands off to requestWithVolley. That method pairs a response listener with a
 * SessionErrorListener carrying a RetryWithTokenAction, which re-attaches a fresh token header and
 * resends through RetryErrorListener with no retry action of its own, so there is no third
 * attempt. A response with all three fields moves LoginActivity to the verification step, while
 * failures open an error page that resubmits through onRetry with request code 1.
 */
package com.torvedor.enterprise.android.tbc.login.verification

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment
import com.torvedor.enterprise.android.tbc.base.error.GeneralErrorFragment
import com.torvedor.enterprise.android.tbc.base.ui.widget.InputLayoutView
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCBaseEditText
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCRoundCornerButton
import com.torvedor.enterprise.android.tbc.common.dialog.DialogHelper
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers
import com.torvedor.enterprise.android.tbc.common.utils.ui.DeviceUtils
import com.torvedor.enterprise.android.tbc.common.utils.ui.ItemActionListener
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView
import com.torvedor.enterprise.android.tbc.login.activity.LoginActivity
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.ErrorResponse
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.request.reader.ForgetPasswordRequest
import com.torvedor.enterprise.android.tbc.network.response.reader.ForgetPasswordResponse
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener
import com.torvedor.enterprise.android.tbc.utils.ui.keyboard.BottomButtonKeyboardHelper
import com.torvedor.enterprise.android.tbc.utils.ui.picker.PickerDialogFragment
import com.tbcstory.app.android.R
import org.json.JSONException
import org.json.JSONObject

/**
 * Implementing GeneralErrorFragment.ResultListener is what routes the error page's retry and
 * cancel back into onRetry and onCancel.
 */
class ForgetPasswordFragment : BaseFragment(), GeneralErrorFragment.ResultListener {

    private lateinit var phoneInputView: InputLayoutView
    /**
     * Assigned in setupCountryCodeView rather than bindViews, so setupViews must run before
     * submitForgetPassword or the picker touch this field.
     */
    private lateinit var countryCodeView: TBCTextView
    private lateinit var nextButton: TBCRoundCornerButton

    override fun getLayoutId(): Int = R.layout.fragment_forget_password

    /**
     * Binds only the phone input and button; the country code view lives inside a layout inflated
     * later into the phone input's empty container.
     */
    override fun bindViews(rootView: View) {
        phoneInputView = rootView.findViewById(R.id.ilvPhoneInput)
        nextButton = rootView.findViewById(R.id.btnNext)
    }

    override fun setupViews() {
        // Must run first because it creates countryCodeView, which the submit path and the picker
        // read.
        setupCountryCodeView()

        val etPhoneInput = phoneInputView.findViewById<TBCBaseEditText>(R.id.etInputContent)

        // Any editor action submits, and invalid input is rejected inside submitForgetPassword.
        // Returning false leaves the action unconsumed, so the keyboard's default handling still
        // runs.
        etPhoneInput.setOnEditorActionListener { _, _, _ ->
            submitForgetPassword()
            false
        }

        context?.let { DeviceUtils.showKeyboard(it, etPhoneInput) }

        // Passes the phone validity check as the condition linked to the edit text, so the
        // button's clickable state follows the same rule that submitForgetPassword enforces.
        nextButton.bindClickableCondition(etPhoneInput) { isPhoneInputValid() }

        nextButton.setOnClickListener { submitForgetPassword() }
        // The button starts unclickable, because the field is empty when the screen opens.
        nextButton.isClickable = false

        // A click on any action bar item goes back. Long clicks and title taps are ignored.
        getActionBarView()?.onActionBarItemClickListener = object : ItemActionListener {
            override fun onItemClick(button: View, position: Int) {
                hostActivity?.onBackPressed()
            }

            override fun onItemLongClick(button: View, position: Int) {

            }

            override fun onTextClick(titleView: TextView) {
            }

        }

        // Runs only while the fragment has a host activity; otherwise the margin adjustment is
        // skipped.
        hostActivity?.let { BottomButtonKeyboardHelper.adjustBottomMargin(it, nextButton) }
    }

    /**
     * Only request code 1, which the submit failure path sets, triggers a resubmit. That resubmit
     * reads the current country code and phone text again, not the values from the failed attempt.
     */
    override fun onRetry(requestCode: Int, bundle: Bundle?) {
        when(requestCode){
            1 -> {
                submitForgetPassword()
            }
        }
    }

    /**
     * Cancelling the error page does nothing, so the user stays on this form with their input
     * intact.
     */
    override fun onCancel(requestCode: Int, bundle: Bundle?) {
    }

    private fun setupCountryCodeView() {
        // The country code layout is inflated into the phone input's empty container, and
        // tvCountryCode is then looked up inside that container.
        val vEmpty = phoneInputView.vEmptyContainer
        LayoutInflater.from(context).inflate(R.layout.view_phone_registration_country_code, vEmpty)
        countryCodeView = vEmpty.findViewById(R.id.tvCountryCode)
        countryCodeView.setOnClickListener { showCountryCodePickerDialog() }
    }

    /**
     * Validity is decided by InputLayoutView; this check both gates the button and guards
     * submission.
     */
    private fun isPhoneInputValid() : Boolean {
        return phoneInputView.isInputValid()
    }

    /**
     * Lets onResume skip hiding the keyboard on the first resume, which keeps the keyboard that
     * setupViews opened.
     */
    private var isFirstResume = true

    private fun submitForgetPassword() {

        // Guards every entry point, the editor action, the button and onRetry, so invalid input
        // never reaches the network.
        if( !isPhoneInputValid() ){
            return
        }

        // The country code sent is whatever text the view shows, which the picker listener sets
        // from the country code list.
        val countryCode = countryCodeView.text.toString()
        val phoneNumber = phoneInputView.findViewById<TBCBaseEditText>(R.id.etInputContent).text.toString()

        val request = ForgetPasswordRequest(
            countryCode = countryCode,
            phoneNumber = phoneNumber
        )

        val forgetPasswordCallback = object : VolleyNetworkUtil.Callback<ForgetPasswordResponse> {
            override fun onRespond(result: ForgetPasswordResponse) {

                // Destructuring depends on the component order of ForgetPasswordResponse: country
                // code, phone number, then ttl. This phoneNumber shadows the outer one.
                val (fcountryCode, phoneNumber, ttl) = result

                // Forwarding happens only when all three values are non-null; otherwise nothing
                // further happens, although LoadingCallback has already hidden the progress.
                NullSafeInvokers.INSTANCE.invokeIfAllNotNull(fcountryCode, phoneNumber, ttl) { safeCountryCode, safePhoneNumber, safeTtl ->
                    forwardToLogin(safeCountryCode, safePhoneNumber, safeTtl)
                }

            }

            override fun onFail(e: NetworkError2) {
                // Request code 1 is the value onRetry matches to resubmit.
                val requestCode = 1
                promptErrorPage(e, requestCode = requestCode)
            }
        }

        // Clears any earlier error view before a new attempt starts.
        hideErrorView()

        val baseActivity = baseActivity
        baseActivity.showProgress("")
        // Passing true makes LoadingCallback hide this progress before it forwards a response, a
        // failure or a session expiry.
        val loadingCallback = LoadingCallback(baseActivity, true, forgetPasswordCallback)

        requestWithVolley(baseActivity, request, loadingCallback)
    }

    private fun showCountryCodePickerDialog() {
        context?.apply {
            val countryCodeList = ArrayList<String>()
            countryCodeList.addAll(resources.getStringArray(R.array.country_code_list))

            // indexOf gives -1 when the displayed code is not in the list, and that -1 is passed
            // unchanged to the picker as the current index.
            val currentValueIndex = countryCodeList.indexOf(countryCodeView.text.toString())
            val pickerDialogFragment = PickerDialogFragment.newInstance(
                getString(R.string.login_phone_country_code_title), currentValueIndex,
                countryCodeList)

            // The listener gets the same list the picker shows, so a selected index maps straight
            // back to its string.
            pickerDialogFragment.listener = CountryCodePickerListener(countryCodeList, this@ForgetPasswordFragment)

            DialogHelper(this@ForgetPasswordFragment)
                .show(pickerDialogFragment, "TBCPickerDialog")
        }
    }

    /**
     * Assumes the host is a LoginActivity; the cast throws for any other host. A missing host
     * skips navigation.
     */
    private fun forwardToLogin(countryCode: String, phoneNumber: String, ttl: Int) {
        hostActivity?.let {
            (it as LoginActivity).goToForgetPasswordVerification(countryCode, phoneNumber, ttl)
        }
    }

    /**
     * Holds the fragment so a selection can write into its private countryCodeView; items[index]
     * is shown as the new code.
     */
    private class CountryCodePickerListener(private val items: ArrayList<String>,
                                            private val fragment: ForgetPasswordFragment) : PickerDialogFragment.PickerListener {
        override fun onValueSelected(index: Int) {
            fragment.countryCodeView.text = items[index]
        }

    }

    /**
     * Looks up the screen name in the AppConfig map under the default country code key; a missing
     * or null entry yields an empty name.
     */
    override fun getScreenName(): String {
        return AppConfig.getScreenNames()[ConfigKeys.getDefaultCountryCodeKey()] as String? ?: ""
    }

    /**
     * Wraps another callback so progress is hidden first, when dismissLoadingOnFinish is set, and
     * then passes every outcome through unchanged. A null inner callback only hides the progress.
     */
    private class LoadingCallback(private val activity: BaseActivity,
                                  private val dismissLoadingOnFinish: Boolean,
                                  private val callback: VolleyNetworkUtil.Callback<ForgetPasswordResponse>?)
        : VolleyNetworkUtil.Callback<ForgetPasswordResponse> {

        override fun onRespond(result: ForgetPasswordResponse) {
            if (dismissLoadingOnFinish) {
                activity.hideProgress()
            }

            callback?.onRespond(result)
        }

        override fun onFail(e: NetworkError2) {
            if (dismissLoadingOnFinish) {
                activity.hideProgress()
            }

            callback?.onFail(e)
        }

        override fun onSessionExpired(e: NetworkError2) {
            if (dismissLoadingOnFinish) {
                activity.hideProgress()
            }

            callback?.onSessionExpired(e)
        }
    }

    /**
     * Sets up the first attempt: a 401 seen by SessionErrorListener can run RetryWithTokenAction,
     * which resends the same request object.
     */
    private fun requestWithVolley(context: Context, request: ForgetPasswordRequest,
                                  callback: VolleyNetworkUtil.Callback<ForgetPasswordResponse>) {

        // The retry action shares the request instance with the first attempt, so its header
        // changes apply to that object.
        val retryWithToken = RetryWithTokenAction(request, context, callback)
        val errorListener = SessionErrorListener(request, retryWithToken, context, callback)
        val responseListener = ForgetPasswordResponseListener(callback)

        putRequest(context, request, responseListener, errorListener)
    }

    private class RetryWithTokenAction(
        private val request: ForgetPasswordRequest,
        private val context: Context,
        private val callback: VolleyNetworkUtil.Callback<ForgetPasswordResponse>?
    ) : () -> Unit {
        override fun invoke() {
            retryRequest()
        }

        private fun retryRequest() {
            // Removes any interceptor with this tag before adding the new one, so a resend carries
            // exactly one token header, built from the token LoginManager returns for this
            // context.
            request.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
            request.addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))

            // A null retry action means RetryErrorListener cannot retry again, which caps the flow
            // at two sends.
            putRequest(context, request, RetryResponseListener(callback), RetryErrorListener(request, null, context, callback))
        }
    }

    private class RetryResponseListener(private val callback: VolleyNetworkUtil.Callback<ForgetPasswordResponse>?)
        : Response.Listener<String> {
        /**
         * Parses the body with storyGson into ForgetPasswordResponse. Any exception, whether from
         * parsing or thrown inside callback.onRespond, is logged and reported as UnknownError
         * through onFail.
         */
        override fun onResponse(json: String?) {
            VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $json")
            VolleyNetworkUtil.networkLog.info("==================================End Response==================================")
            if (json == null) {
                return
            }
            try {
                val type = object : TypeToken<ForgetPasswordResponse>() {}.type
                val result = VolleyNetworkUtil.storyGson.fromJson<ForgetPasswordResponse>(json, type)
                callback?.onRespond(result)
            } catch (e: Exception) {
                VolleyNetworkUtil.networkLog.info(e.toString())
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }

    private class RetryErrorListener(private val request: ForgetPasswordRequest,
                                     private val retryAction: (() -> Unit)?,
                                     private val context: Context,
                                     private val callback: VolleyNetworkUtil.Callback<ForgetPasswordResponse>?)
        : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
            VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

            // Null when the error carries no network response, which also rules out the 401
            // branch.
            val errorStatusCode = error?.networkResponse?.statusCode
            // All five conditions must hold to attempt a login refresh. The only construction of
            // this listener in this file passes a null retryAction, so errors here always go to
            // handleError.
            if (error != null &&
                errorStatusCode == 401 &&
                request.canTriggerSessionExpired &&
                LoginManager.hasCachedLogin(context) &&
                retryAction != null
            ) {
                // After a successful refresh the retry action runs; if the refresh fails, the
                // original 401 error is mapped and reported.
                LoginManager.autoLoginWithRefresh(context, object : LoginManager.AutoLoginCallback {
                    override fun onAutoLoginSuccess() {
                        retryAction.invoke()
                    }

                    override fun onAutoLoginFailed(e: NetworkError2) {
                        handleError(request, error, callback)
                    }
                })
            } else {
                // A null error is logged but reaches no callback.
                if (error != null) {
                    handleError(request, error, callback)
                }
            }
        }
    }

    private class ForgetPasswordResponseListener(private val callback: VolleyNetworkUtil.Callback<ForgetPasswordResponse>?)
        : Response.Listener<String> {
        /**
         * Same handling as RetryResponseListener, for the first attempt: the parsed response goes
         * to onRespond, and a parse or callback exception becomes UnknownError through onFail.
         */
        override fun onResponse(json: String?) {
            VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $json")
            VolleyNetworkUtil.networkLog.info("==================================End Response==================================")
            if (json == null) {
                return
            }
            try {
                val type = object : TypeToken<ForgetPasswordResponse>() {}.type
                val result = VolleyNetworkUtil.storyGson.fromJson<ForgetPasswordResponse>(json, type)
                callback?.onRespond(result)
            } catch (e: Exception) {
                VolleyNetworkUtil.networkLog.info(e.toString())
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Any later resume, such as a return from the picker or the error page, hides the keyboard
        // from the focused view.
        if( isFirstResume ){
            isFirstResume = false
        }else {
            hostActivity?.let { DeviceUtils.hideKeyboardFromFocus(it) }
        }

    }

    companion object {

        // Logs the request and adds it to the Volley request queue
        private fun putRequest(context: Context, request: ApiRequest,
                               responseListener: Response.Listener<String>,
                               errorListener: Response.ErrorListener) {
            val requestQueue = VolleyNetworkUtil.getRequestQueue(context)
            // Without a queue the request is logged and dropped, and neither listener is called.
            if (requestQueue == null) {
                VolleyNetworkUtil.networkLog.info("requestQueue is null")
                return
            }
            VolleyNetworkUtil.networkLog.info("==================================Start Request==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil url >>> ${request.url}")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil Method >>> ${request.getRequestMethodName()}")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil param >>> ${request.urlParamsForGet}")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil header >>> ${request.getHeaders()}")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil body >>> ${request.getRequestBodyByteArray()}")
            val requestBodyByteArray = request.getRequestBodyByteArray()
            // The body bytes are logged a second time as UTF-8 text, but only when a body exists.
            if (requestBodyByteArray != null) {
                VolleyNetworkUtil.networkLog.info(String(requestBodyByteArray, Charsets.UTF_8) + "\n\n")
            }
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil apiModule >>> ${request.getAPIModule()}")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil requestTag >>> ${request.getRequestTag()}")
            VolleyNetworkUtil.networkLog.info("==================================End Request==================================\n\n")

            val volleyRequest = TBCBaseVolleyRequest(request, responseListener, errorListener)
            // The arguments are the request's own timeout, zero retries and zero backoff, so
            // Volley sends once and never retries on its own; retries come only from the token
            // path.
            volleyRequest.setRetryPolicy(DefaultRetryPolicy(request.timeout, 0, 0f))
            volleyRequest.setShouldCache(false)
            // Cancels any queued request that has the same tag before adding this one, so repeated
            // submits do not stack up.
            VolleyNetworkUtil.cancelAll(context, volleyRequest.tag.toString())
            VolleyNetworkUtil.prepareRequest(request, false)
            requestQueue.add(volleyRequest)
        }

        // Maps a Volley error to a NetworkError2 and reports it to the callback
        private fun handleError(request: ApiRequest, error: VolleyError,
                                callback: VolleyNetworkUtil.Callback<ForgetPasswordResponse>?) {
            val canTriggerSessionExpired = request.canTriggerSessionExpired
            // Volley's NetworkError and TimeoutError mean that no usable server reply arrived.
            val isConnectionError = error is NetworkError || error is TimeoutError
            val hasNetworkResponse = error.networkResponse != null
            var isServerError = false
            // A body counts as a server error when its JSON has any of the known error field
            // names. A body that is not valid JSON is logged and leaves the flag false.
            val responseData = error.networkResponse?.data
            if (responseData != null) {
                val json = String(responseData, Charsets.UTF_8)
                val errorKeys = ErrorResponse.companion.errorFieldNames
                try {
                    val jsonObject = JSONObject(json)
                    for (key in errorKeys) {
                        if (jsonObject.has(key)) {
                            isServerError = true
                            break
                        }
                    }
                } catch (e: JSONException) {
                    VolleyNetworkUtil.networkLog.info(e.toString())
                }
            }

            // Branch order matters. Connection and timeout errors win even when a body exists. A
            // body with a known error key wins over a bare status code. For example, a 500 whose
            // JSON has one of ErrorResponse.companion.errorFieldNames becomes ServerError, and a 500 without
            // one becomes SystemError(500).
            val networkError: NetworkError2 = when {
                isConnectionError -> NetworkError2.ConnectionError()
                isServerError -> {
                    // isServerError is set only when response data existed, so this check holds; a
                    // body that does not fit ErrorResponse becomes UnknownError.
                    val data = checkNotNull(error.networkResponse?.data) { "data should be present in $error for TBCServerError" }
                    val errorJson = String(data, Charsets.UTF_8)
                    try {
                        val errorResponse = VolleyNetworkUtil.storyGson.fromJson(errorJson, ErrorResponse::class.java)
                        NetworkError2.ServerError(errorResponse)
                    } catch (e: Exception) {
                        VolleyNetworkUtil.networkLog.info(e.toString())
                        NetworkError2.UnknownError()
                    }
                }
                hasNetworkResponse -> {
                    val networkResponse = checkNotNull(error.networkResponse) { "errorStatusCode should not be null for TBCSystemError" }
                    NetworkError2.SystemError(networkResponse.statusCode)
                }
                else -> NetworkError2.UnknownError()
            }

            // For requests marked canTriggerSessionExpired, an error whose code is 401 goes to
            // onSessionExpired instead of onFail, and LoadingCallback hides the progress on both
            // routes.
            if (canTriggerSessionExpired && networkError.errorCode == 401) {
                callback?.onSessionExpired(networkError)
                return
            }
            callback?.onFail(networkError)
        }
    }
}
