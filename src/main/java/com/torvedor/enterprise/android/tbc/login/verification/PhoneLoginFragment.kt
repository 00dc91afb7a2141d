/*
 * Runs a phone-number and password login screen whose results feed back to the host activity.
 * setupViews wires both inputs to isInputValid, which gates the login button, and submitLogin
 * reads the phone, password and country code text and passes them to LoginManager.loginWithPhone.
 * A non-null profile leads to onLoginSucceeded, either directly or after the notification
 * permission dialog and a return from settings; a null profile or a network failure shows a
 * non-dismissable error whose retry calls submitLogin again. onLoginSucceeded logs analytics,
 * sends the notification token, sets RESULT_OK with LoginActivity.resultKey and finishes the
 * activity. setupViews reads the views that bindViews assigns, so bindViews must have run first.
 */
package com.torvedor.enterprise.android.tbc.login.verification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.base.entity.ValidationPattern
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment
import com.torvedor.enterprise.android.tbc.base.error.GeneralErrorFragment
import com.torvedor.enterprise.android.tbc.base.ui.widget.InputLayoutView
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCBaseEditText
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCRoundCornerButton
import com.torvedor.enterprise.android.tbc.common.dialog.DialogHelper
import com.torvedor.enterprise.android.tbc.common.utils.ui.DeviceUtils
import com.torvedor.enterprise.android.tbc.common.utils.ui.ItemActionListener
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView
import com.torvedor.enterprise.android.tbc.permission.dialog.NotificationPermissionDialog
import com.torvedor.enterprise.android.tbc.login.activity.LoginActivity
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.network.volley.sendRequest
import com.torvedor.enterprise.android.tbc.notifications.NotificationHelper
import com.torvedor.enterprise.android.tbc.notifications.request.NotificationTokenRequest
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logLoginSource
import com.torvedor.enterprise.android.tbc.utils.ui.keyboard.BottomButtonKeyboardHelper
import com.torvedor.enterprise.android.tbc.utils.ui.picker.PickerDialogFragment
import com.tbcstory.app.android.R

class PhoneLoginFragment : BaseFragment(), GeneralErrorFragment.ResultListener {

    companion object {

        /**
         * showCountryCodePicker passes the literal string with this same value, so listing this
         * constant in getDialogTags also covers the picker.
         */
        private const val DIALOG_TAG_COUNTRY_CODE_PICKER = "TBCPickerDialog"
        private const val DIALOG_TAG_PERMISSIONS_DIALOG = "PermissionNotificationDialogFragment"

        /**
         * Distinguishes a retry from the error page, handled in onRetry, from a return from
         * notification settings, handled in onActivityResult.
         */
        private const val REQUEST_CODE_LOGIN_RETRY = 1
        private const val REQUEST_CODE_START_SETTINGS = 2
    }

    private lateinit var phoneInput: InputLayoutView
    private lateinit var passwordInput: InputLayoutView
    private lateinit var forgetPasswordView: TBCTextView
    private lateinit var loginButton: TBCRoundCornerButton

    /**
     * Assigned in setupCountryCodeView rather than bindViews, so reading it before setupViews runs
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var countryCodeView: TextView

    /**
     * A missing entry for the country code key gives a null cast, which orEmpty turns into an
     * empty screen name.
     */
    override fun getScreenName(): String =
        (AppConfig.getScreenNames()[ConfigKeys.getCountryCodeKey()] as String?).orEmpty()

    /**
     * Lets onResume skip the keyboard toggle on the first resume and apply it on every later one.
     */
    private var firstResume: Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_phone_login
    }

    override fun bindViews(rootView: View) {
        phoneInput = rootView.findViewById(R.id.ilvPhoneInput)
        passwordInput = rootView.findViewById(R.id.ilvPasswordInput)
        forgetPasswordView = rootView.findViewById(R.id.tvForgetPassword)
        loginButton = rootView.findViewById(R.id.btnLogin)
    }

    override fun setupViews() {
        // Runs first so that countryCodeView exists before any click or submitLogin can read it.
        setupCountryCodeView()
        setupActionBar()

        // phone input
        val editText = phoneInput.findViewById<TBCBaseEditText>(R.id.etInputContent)
        // Both edit texts are bound with the same check, which requires the phone and the password
        // to pass validation.
        loginButton.bindClickableCondition(editText) { isInputValid() }

        // password input
        val passwordEditText = passwordInput.findViewById<TBCBaseEditText>(R.id.etInputContent)
        passwordEditText.setOnEditorActionListener { _, _, _ ->
            submitLogin()
            // Returning false leaves the editor action unconsumed, so the keyboard's default
            // handling still runs after the submit.
            return@setOnEditorActionListener false
        }
        loginButton.bindClickableCondition(passwordEditText) { isInputValid() }
        // validate in isPasswordValid applies this pattern on top of whatever the input already
        // checks.
        passwordInput.validationPatterns.add(ValidationPattern.OldPasswordPattern())

        forgetPasswordView.setOnClickListener { onForgetPasswordClick() }

        // input errors
        phoneInput.setErrorMessageType(InputLayoutView.InputError.InputErrorType.PHONE_EMPTY)
        passwordInput.setErrorMessageType(InputLayoutView.InputError.InputErrorType.PASSWORD_EMPTY)

        // button
        loginButton.setOnClickListener {
            submitLogin()
        }
        // The button starts non-clickable until the bound validity check passes.
        loginButton.isClickable = false

        activity?.let {
            BottomButtonKeyboardHelper.adjustBottomMargin(it, loginButton)
        }
    }

    override fun getDialogTags(): List<String> {
        return listOf(DIALOG_TAG_COUNTRY_CODE_PICKER, DIALOG_TAG_PERMISSIONS_DIALOG)
    }

    /**
     * Only the login retry code is acted on; any other code is ignored.
     */
    override fun onRetry(requestCode: Int, data: Bundle?) {
        when (requestCode) {
            REQUEST_CODE_LOGIN_RETRY -> {
                submitLogin()
            }
        }
    }

    /**
     * Login errors are shown with isDismissable set to false, so cancelling needs no handling here.
     */
    override fun onCancel(requestCode: Int, data: Bundle?) {}

    /**
     * Returning from settings finishes the login whatever resultCode is and whether or not
     * notifications were actually enabled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_START_SETTINGS -> {
                onLoginSucceeded()
            }
        }
    }

    private fun isInputValid(): Boolean {
        return isPhoneValid() && isPasswordValid()
    }

    private fun submitLogin() {
        // Returns silently with no context, for example once the fragment is detached.
        val ctx = context ?: return
        // Checked again here because the password editor action reaches this method without the
        // button's clickable gate.
        if (isInputValid()) {
            val phoneNumber = phoneInput.findViewById<TBCBaseEditText>(R.id.etInputContent).text.toString()
            val password = passwordInput.findViewById<TBCBaseEditText>(R.id.etInputContent).text.toString()
            val countryCode = countryCodeView.text.toString()
            showLoading()
            LoginManager.loginWithPhone(ctx, phoneNumber, password, countryCode, object : VolleyNetworkUtil.Callback<ProfileInfo.ReaderInfo?> {
                override fun onRespond(response: ProfileInfo.ReaderInfo?) {
                    ctx.let {
                        dismissLoading()
                        // A null profile counts as a wrong phone or password, not as a network
                        // error.
                        if (response != null) {
                            // With notifications off, the login finishes only after the user picks
                            // allow or exit in the dialog.
                            if (!NotificationHelper.instance.areNotificationsEnabled(it)) {
                                showPermissionDialog()
                            } else {
                                onLoginSucceeded()
                            }
                        } else {
                            showErrorFragment(message = it.getString(R.string.error_msg_login_invalid_user),
                                    requestCode = REQUEST_CODE_LOGIN_RETRY, isDismissable = false)
                        }
                    }
                }

                override fun onFail(error: NetworkError2) {
                    dismissLoading()
                    // Uses the same retry code as the invalid-user case, so retrying from either
                    // error page resubmits the current field values.
                    promptErrorPage(error = error, requestCode = REQUEST_CODE_LOGIN_RETRY, isDismissable = false)
                }
            })
        }
    }

    private fun showPermissionDialog() {
        // permission is not enable
        val permissionDialog = NotificationPermissionDialog()
        permissionDialog.setListener(object : NotificationPermissionDialog.ActionListener {
            override fun onAllow() {
                // Opening settings defers the finish to onActivityResult with
                // REQUEST_CODE_START_SETTINGS.
                NotificationHelper.instance.openSettingsForFragment(this@PhoneLoginFragment, REQUEST_CODE_START_SETTINGS)
            }
            override fun onExit() {
                onLoginSucceeded()
            }
        })
        permissionDialog.show(childFragmentManager, DIALOG_TAG_PERMISSIONS_DIALOG)
    }

    private fun onLoginSucceeded() {
        // Both the login event and the login source are logged only when analytics is non-null;
        // the inner let re-reads the same property.
        analytics?.let {
            AnalyticsLogger.instance.logLogin(it, AnalyticsLogger.LoginType.PHONE)
            analytics?.let { currentAnalytics ->
                logLoginSource(currentAnalytics, AnalyticsLogger.LoginType.PHONE)
            }
        }
        // The token request has a null callback, so its outcome is not awaited before the activity
        // finishes.
        sendNotificationToken()
        val intent = Intent()
        // The caller sees RESULT_OK together with a true extra under LoginActivity.resultKey.
        intent.putExtra(LoginActivity.resultKey, true)
        val activity = activity
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    private fun sendNotificationToken() {
        val ctx = context ?: return
        val request = NotificationTokenRequest(ctx, null)
        // With a null callback and Any as the response type, the response is ignored.
        request.sendRequest<Any>(ctx, null)
    }

    private fun isPhoneValid(): Boolean {
        return phoneInput.validate()
    }

    private fun isPasswordValid(): Boolean {
        return passwordInput.validate()
    }

    override fun setupActionBar() {
        val actionBarView = getActionBarView()
        // Any action bar item click finishes the activity without setting a result, so the caller
        // gets RESULT_CANCELED unless a result was set earlier.
        actionBarView?.onActionBarItemClickListener = object : ItemActionListener {
            override fun onTextClick(v: TextView) {
                // ignore
            }
            override fun onItemClick(v: View, buttonId: Int) {
                activity?.finish()
            }

            override fun onItemLongClick(v: View, buttonId: Int) {
            }
        }
    }

    private fun setupCountryCodeView() {
        val emptyInputContainer = phoneInput.vEmptyContainer
        // Passing the container as root attaches the country code layout inside the phone input's
        // empty container.
        LayoutInflater.from(context).inflate(R.layout.view_phone_registration_country_code, emptyInputContainer)
        countryCodeView = emptyInputContainer.findViewById(R.id.tvCountryCode)
        countryCodeView.setOnClickListener { showCountryCodePicker() }
    }

    private fun showCountryCodePicker() {
        val ctx = context ?: return
        val countryCodeList = arrayListOf<String>()
        countryCodeList.addAll(ctx.resources.getStringArray(R.array.country_code_list))
        // If the current text is not in the list, indexOf gives -1, and that value is passed to
        // the picker as the selection.
        val selectedIndex = countryCodeList.indexOf(countryCodeView.text.toString())
        val picker = PickerDialogFragment.newInstance(ctx.getString(R.string.login_phone_country_code_title), selectedIndex, countryCodeList)
        picker.listener = object : PickerDialogFragment.PickerListener {
            override fun onValueSelected(newValueIndex: Int) {
                // submitLogin reads this text as the country code, so the picked entry is sent on
                // the next login.
                countryCodeView.text = countryCodeList[newValueIndex]
            }
        }
        val dialogHelper = DialogHelper(this)
        dialogHelper.show(picker, "TBCPickerDialog")
    }

    private fun onForgetPasswordClick() {
        activity?.let {
            (it as LoginActivity).showForgetPassword()
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears validation errors on every resume, such as after returning from the error page or
        // settings.
        phoneInput.clearError()
        passwordInput.clearError()

        // The keyboard toggle applies only to resumes after the first one.
        if (firstResume) {
            firstResume = false
        } else {
            activity?.let {
                DeviceUtils.toggleKeyboard(it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
