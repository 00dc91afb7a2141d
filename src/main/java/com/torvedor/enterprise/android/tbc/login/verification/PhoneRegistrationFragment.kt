/*
 * Registers a new reader from a username, a phone number with a country code, a password and an
 * optional cropped avatar. bindViews finds the input layouts and inflates the avatar and
 * country-code views into their empty containers. setupListeners relies on that, because it uses
 * the lateinit avatarView and countryCodeView. The register button is clickable only while all
 * three layouts are valid. submitRegistration sends a ReaderRegisterRequest; on success the
 * response's country code, phone number and count-down go with avatarPath to LoginActivity's phone
 * verification, and on failure an error page with request code 1 lets onRetry resend.
 */
package com.torvedor.enterprise.android.tbc.login.verification

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.base.entity.ValidationPattern
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment
import com.torvedor.enterprise.android.tbc.base.error.GeneralErrorFragment
import com.torvedor.enterprise.android.tbc.base.ui.widget.InputLayoutView
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCBaseEditText
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCRoundCornerButton
import com.torvedor.enterprise.android.tbc.common.cache.Logger
import com.torvedor.enterprise.android.tbc.common.dialog.DialogHelper
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers
import com.torvedor.enterprise.android.tbc.common.utils.ui.DeviceUtils
import com.torvedor.enterprise.android.tbc.common.utils.ui.ItemActionListener
import com.torvedor.enterprise.android.tbc.login.activity.LoginActivity
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.request.reader.ReaderRegisterRequest
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderRegisterResponse
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.network.volley.sendRequest
import com.torvedor.enterprise.android.tbc.permission.dialog.ReadWriteStoragePermissionDialog
import com.torvedor.enterprise.android.tbc.utils.ui.keyboard.BottomButtonKeyboardHelper
import com.torvedor.enterprise.android.tbc.utils.ui.picker.PickerDialogFragment
import com.makeramen.roundedimageview.RoundedImageView
import com.permission.library.core.callback.PermissionCallback
import com.tbcstory.app.android.R
import com.theartofdev.edmodo.cropper.CropImage

class PhoneRegistrationFragment : BaseFragment(), GeneralErrorFragment.ResultListener {

    companion object

    private val SPACING_IN_DP = 8
    /**
     * Passed to the cropper as both the requested width and height, so with the 1:1 aspect ratio
     * the output is 1000 by 1000.
     */
    private val AVATAR_SIZE = 1_000

    private lateinit var scrollView: ScrollView
    private lateinit var registerTitleView: TextView
    private lateinit var usernameLayout: InputLayoutView
    private lateinit var phoneLayout: InputLayoutView
    private lateinit var passwordLayout: InputLayoutView
    private lateinit var avatarView: RoundedImageView
    private lateinit var countryCodeView: TextView
    private lateinit var registerButton: TBCRoundCornerButton

    /**
     * Path of the last cropped image URI, or null when no avatar was picked; it is handed as is to
     * the phone verification screen.
     */
    private var avatarPath: String? = null

    /**
     * Falls back to an empty string when the screen-name map has no entry for this key or the
     * entry is null.
     */
    override val pageName: String
        get() = AppConfig.getScreenNames()[ConfigKeys.getPhoneRegistrationKey()] as String? ?: ""

    override fun getLayoutResId(): Int {
        return R.layout.fragment_phone_registration
    }

    /**
     * The two setup calls read usernameLayout and phoneLayout, so they must come after those
     * assignments.
     */
    override fun bindViews(rootView: View) {
        scrollView = rootView.findViewById(R.id.svInput)
        registerTitleView = rootView.findViewById(R.id.tvRegisterTitle)
        usernameLayout = rootView.findViewById(R.id.ilvUsername)
        phoneLayout = rootView.findViewById(R.id.ilvPhone)
        passwordLayout = rootView.findViewById(R.id.ilvPassword)
        registerButton = rootView.findViewById(R.id.btnRegister)

        setupAvatarView()
        setupCountryCodeView()
    }

    override fun setupListeners() {
        // Each field binds the same whole-form check, so whichever field changes, the button state
        // reflects all three fields together.
        usernameLayout.findViewById<TBCBaseEditText>(R.id.etInputContent).run {
            registerButton.bindClickableCondition(this) { isFormValid() }
        }

        phoneLayout.findViewById<TBCBaseEditText>(R.id.etInputContent).run {
            registerButton.bindClickableCondition(this) { isFormValid() }
        }

        // The password field gets the new-password content and length rules on top of whatever
        // rules the layout already has.
        with(passwordLayout) {
            validationPatterns.add(ValidationPattern.NewPasswordPattern())
            validationPatterns.add(ValidationPattern.NewPasswordLengthPattern())
        }
        passwordLayout.findViewById<TBCBaseEditText>(R.id.etInputContent).run {
            // Focus moves to the title first so the password field loses focus before the keyboard
            // is hidden. submitRegistration checks validity itself, so the action does nothing on
            // an invalid form. Returning true consumes the action.
            setOnEditorActionListener { _, _, _ ->
                registerTitleView.requestFocus()
                hostActivity?.run { DeviceUtils.hideKeyboardFromFocus(this) }

                submitRegistration()
                true
            }
            registerButton.bindClickableCondition(this) { isFormValid() }
        }

        // With storage permissions the cropper opens at once. Otherwise an explanation dialog is
        // shown, but only while a fragment manager exists. Allow requests both storage permissions
        // and opens the cropper once they are granted. Denial or exit leaves the avatar unchanged.
        avatarView.setOnClickListener {
            if (hasStoragePermissions()) {
                openAvatarCropper()
            } else {
                fragmentManager?.let {
                    val dialog = ReadWriteStoragePermissionDialog()
                    dialog.setListener(object : ReadWriteStoragePermissionDialog.ActionListener {
                        override fun onAllow() {
                            requestPermissionsForResult(LoginActivity.STORAGE_REQUEST_CODE, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), object : PermissionCallback {
                                override fun onPermissionGranted() {
                                    openAvatarCropper()
                                }

                                override fun onPermissionDenied(permissions: Array<String>) {}
                            })
                        }

                        override fun onExit() {}
                    })
                    dialog.show(it, ReadWriteStoragePermissionDialog::class.java.name)
                }
            }
        }

        countryCodeView.setOnClickListener { showCountryCodePicker() }

        // Any action bar item closes the host activity, whatever its position.
        getActionBarView()?.onActionBarItemClickListener = object : ItemActionListener {
            override fun onItemClick(button: View, position: Int) {
                hostActivity?.finish()
            }

            override fun onItemLongClick(button: View, position: Int) {}

            override fun onTextClick(titleView: TextView) {}
        }

        registerButton.setOnClickListener { submitRegistration() }
        // The button starts unclickable until a bound condition passes.
        registerButton.isClickable = false
        hostActivity?.run { BottomButtonKeyboardHelper.adjustBottomMargin(this, registerButton) }
    }

    /**
     * Matches the tag showCountryCodePicker uses when it shows the picker dialog.
     */
    override fun getDialogTags(): List<String> {
        return listOf("TBCPickerDialog")
    }

    /**
     * Code 1 is the request code submitRegistration passes to promptErrorPage, so a retry resends
     * using the fields' current contents. Other codes are ignored.
     */
    override fun onRetry(requestCode: Int, extrasBundle: Bundle?) {
        when (requestCode) {
            1 -> submitRegistration()
            else -> return
        }
    }

    override fun onCancel(requestCode: Int, extrasBundle: Bundle?) {}

    /**
     * inflate with a root attaches the avatar view inside the username layout's empty container;
     * the avatar is then looked up within that container.
     */
    private fun setupAvatarView() {
        with(usernameLayout.vEmptyContainer) {
            LayoutInflater.from(this@PhoneRegistrationFragment.context).inflate(R.layout.view_phone_registration_profile_avatar, this)

            avatarView = findViewById(R.id.rivAvatar)
        }
    }

    private fun setupCountryCodeView() {
        with(phoneLayout.vEmptyContainer) {
            LayoutInflater.from(this@PhoneRegistrationFragment.context).inflate(R.layout.view_phone_registration_country_code, this)

            countryCodeView = findViewById(R.id.tvCountryCode)
        }
    }

    private fun isFormValid(): Boolean {
        return isUsernameValid && isPhoneValid && isPasswordValid
    }

    /**
     * Called only from the registration success callback.
     */
    private fun loginWithAccount(countryCode: String?, phoneNumber: String?, countDownSec: Int?) {
        // With no host activity nothing happens. Otherwise it throws unless the host is
        // LoginActivity and the country code, phone number and count-down are all present.
        hostActivity?.let {
            // Fails when hosted outside LoginActivity or when any response value is missing
            if (it !is LoginActivity || NullSafeInvokers.INSTANCE.invokeIfAllNotNull(countryCode, phoneNumber, countDownSec) { code, phone, countDown ->
                        hostActivity?.let { activity ->
                            (activity as LoginActivity).showPhoneVerification(code, phone, countDown, avatarPath)
                        }
                    } == null) {
                throw IllegalStateException("activity is not LoginActivity")
            }
        }
    }

    /**
     * The picker opens on the position of the country code currently shown; indexOf gives -1 when
     * the text is not in the array. A selection writes the chosen array entry back into
     * countryCodeView.
     */
    private fun showCountryCodePicker() {
        context?.let {
            val list = arrayListOf<String>()
            list.addAll(it.resources.getStringArray(R.array.country_code_list))
            val initialSelection = list.indexOf(countryCodeView.text.toString())
            val dialog = PickerDialogFragment.newInstance(it.getString(R.string.login_phone_country_code_title), initialSelection, list)
            dialog.listener = object : PickerDialogFragment.PickerListener {
                override fun onValueSelected(index: Int) {
                    countryCodeView.text = list[index]
                }
            }
            DialogHelper(this)
                    .show(dialog, "TBCPickerDialog")
        }
    }

    /**
     * Started with this fragment, so the crop result comes back to this fragment's
     * onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE. Nothing happens without a context.
     */
    private fun openAvatarCropper() {
        context?.let {
            CropImage.activity()
                    .setAspectRatio(1, 1)
                    .setRequestedSize(AVATAR_SIZE, AVATAR_SIZE)
                    .start(it, this)
        }
    }

    /**
     * A successful crop sets the avatar, and a crop error only logs its message. A cancelled crop
     * and any other request code are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val result = CropImage.getActivityResult(data)
                if (resultCode == Activity.RESULT_OK) {
                    setAvatar(result.uri)
                }
                else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    val error = result.error
                    Logger.create(this::class.java.simpleName).debug(error.message ?: "")
                }
            }
        }
    }

    /**
     * The stream is closed by use after decoding. If decoding yields null, the image stays as it
     * was, but avatarPath is still updated to the URI's path. A null URI or missing context
     * changes nothing.
     */
    private fun setAvatar(uri: Uri?) {
        context?.let {
            if (uri != null) {
                val selectedImage = it.contentResolver.openInputStream(uri)?.use { imageStream ->
                    BitmapFactory.decodeStream(imageStream)
                }
                if (selectedImage != null) {
                    avatarView.setImageBitmap(selectedImage)
                }
                avatarPath = uri.path
            }
        }
    }

    /**
     * The three validity getters delegate to each layout's own isValid, which applies that
     * layout's validation patterns.
     */
    private val isUsernameValid: Boolean
        get() = usernameLayout.isValid

    private val isPhoneValid: Boolean
        get() = phoneLayout.isValid

    private val isPasswordValid: Boolean
        get() = passwordLayout.isValid

    /**
     * Returns without doing anything when there is no context or the form is invalid, so both the
     * button and the keyboard action can call it unguarded.
     */
    private fun submitRegistration() {
        val ctx = context ?: return
        if (isFormValid()) {
            val countryCode = countryCodeView.text.toString()
            val phone = "${phoneLayout.findViewById<TBCBaseEditText>(R.id.etInputContent).text}"
            val username = "${usernameLayout.findViewById<TBCBaseEditText>(R.id.etInputContent).text}"
            val password = "${passwordLayout.findViewById<TBCBaseEditText>(R.id.etInputContent).text}"

            // The request is positional: phone, password, then country code and username, with the
            // other slots left null.
            NullSafeInvokers.INSTANCE.invokeIfBothNotNull(phone, password) { phone, pw ->
                ReaderRegisterRequest(phone, pw, null, null, countryCode, username, null, null).sendRequest(ctx, object : VolleyNetworkUtil.Callback<ReaderRegisterResponse> {
                    override fun onRespond(response: ReaderRegisterResponse) {
                        // The order is positional: the response's first three components are the
                        // country code, phone number and count-down seconds.
                        val (code, phoneNumber, countDownSec) = response
                        loginWithAccount(code, phoneNumber, countDownSec)
                    }

                    // Request code 1 routes a retry from the error page back through onRetry to
                    // this method.
                    override fun onFail(error: NetworkError2) {
                        promptErrorPage(error, requestCode = 1)
                    }
                })
            }
        }
    }

    /**
     * Re-evaluates each field's state when the fragment becomes visible again.
     */
    override fun onResume() {
        super.onResume()
        usernameLayout.refreshState()
        phoneLayout.refreshState()
        passwordLayout.refreshState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
