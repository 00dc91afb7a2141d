/*
 * Lets the reader change their display name. newInstance stores a ReaderInfo in the fragment
 * arguments, and setupViews reads it back and prefills the name field. setupViews also wires the
 * keyboard action, the update button and the action-bar item. saveUserName checks the typed name
 * and sends a ReaderInfoUpdateRequest. On success it stores the updated reader locally and pops
 * the back stack; on failure it opens an error page whose retry, under request code 100, runs
 * saveUserName again.
 */
package com.torvedor.enterprise.android.tbc.setting.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.ui.keyboard.util.KeyboardUtils
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment
import com.torvedor.enterprise.android.tbc.base.error.GeneralErrorFragment
import com.torvedor.enterprise.android.tbc.base.ui.widget.InputLayoutView
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCBaseEditText
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCRoundCornerButton
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers
import com.torvedor.enterprise.android.tbc.common.utils.ui.DeviceUtils
import com.torvedor.enterprise.android.tbc.common.utils.ui.ItemActionListener
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.request.ReaderInfoUpdateRequest
import com.torvedor.enterprise.android.tbc.network.response.TBCBaseNetworkUtilCallback
import com.torvedor.enterprise.android.tbc.network.volley.sendRequest
import com.torvedor.enterprise.android.tbc.utils.ui.keyboard.BottomButtonKeyboardHelper
import com.tbcstory.app.android.R
import org.json.JSONObject

class UpdateUserNameFragment : BaseFragment(), GeneralErrorFragment.ResultListener {

    companion object Factory {
        /**
         * The reader is stored as a Serializable under the profile-info key, the same key
         * loadReaderInfo reads back.
         */
        fun newInstance(readerInfo: ProfileInfo.ReaderInfo): UpdateUserNameFragment {
            val fragment = UpdateUserNameFragment()
            val bundle = Bundle().apply {
                putSerializable(BundleKeys.bundleFactory.getProfileInfoKey(), readerInfo)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Stays null until setupViews calls loadReaderInfo.
     */
    private var readerInfo: ProfileInfo.ReaderInfo? = null

    private lateinit var inputView: InputLayoutView
    private lateinit var updateButton: TBCRoundCornerButton

    override fun getLayoutId(): Int {
        return R.layout.fragment_username_update
    }

    override fun bindViews(rootView: View) {
        // Both lateinit views are assigned here, so bindViews has to run before setupViews or any
        // method that touches them.
        inputView = rootView.findViewById(R.id.vInputUserName) as InputLayoutView
        updateButton = rootView.findViewById(R.id.tvUpdateBtn) as TBCRoundCornerButton
    }

    override fun setupViews() {
        // Runs first so the field holds the current name before the keyboard opens and before
        // originalName is first read.
        loadReaderInfo()

        val etUsername = inputView.findViewById(R.id.etInputContent) as TBCBaseEditText
        etUsername.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(editTextView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                saveUserName()
                // Returning false leaves the editor action unconsumed, so its default handling
                // still runs after the save attempt.
                return false
            }
        })
        KeyboardUtils.showKeyboard(etUsername)

        getActionBarView()?.onActionBarItemClickListener = object : ItemActionListener {
            override fun onItemClick(button: View, position: Int) {
                DeviceUtils.hideKeyboard(context, inputView.findViewById(R.id.etInputContent) as TBCBaseEditText)
                hostActivity?.onBackPressed()
            }

            override fun onItemLongClick(button: View, position: Int) {
                // Do nothing
            }

            override fun onTextClick(titleView: TextView) {
                // Do nothing
            }
        }

        updateButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                saveUserName()
            }
        })

        updateButton.bindClickableCondition(
                editText = etUsername,
                isClickableCondition = { isNameValid() }
        )
        // Set after the condition is bound, so the button starts unclickable even though the field
        // is prefilled.
        updateButton.isClickable = false

        hostActivity?.let {
            BottomButtonKeyboardHelper.adjustBottomMargin(it, updateButton)
        }
    }

    /**
     * Only code 100, the one passed to promptErrorPage in onFail, triggers a retry; any other code
     * is ignored.
     */
    override fun onRetry(requestCode: Int, data: Bundle?) {
        when (requestCode) {
            // retry code passed to promptErrorPage when the update fails
            100 -> {
                saveUserName()
            }
        }
    }

    override fun onCancel(requestCode: Int, data: Bundle?) {
        // Do nothing
    }

    override fun onPause() {
        super.onPause()
        // Does nothing when no view has focus.
        hostActivity?.currentFocus?.let {
            KeyboardUtils.hideKeyboard(it)
        }
    }

    override fun getScreenName(): String {
        // Falls back to an empty title when the config has no entry for this key or it is not a
        // String.
        return AppConfig.getScreenNames().get(ConfigKeys.getUpdateUserNameKey()) as String? ?: ""
    }

    /**
     * Captured on first access, which comes after loadReaderInfo, so later edits to the field do
     * not change it; if readerInfo is null, it is "".
     */
    private val originalName: String by lazy {
        readerInfo?.displayName ?: ""
    }

    private fun isNameValid(): Boolean {
        return inputView.isInputValid()
    }

    private fun loadReaderInfo() {

        val serializableKey = BundleKeys.bundleFactory.getProfileInfoKey()
        readerInfo = arguments?.getSerializable(serializableKey) as ProfileInfo.ReaderInfo
        readerInfo?.let {
            (inputView.findViewById(R.id.etInputContent) as TBCBaseEditText).setText(it.displayName)
        }
    }

    private fun saveUserName() {
        val userName = (inputView.findViewById(R.id.etInputContent) as TBCBaseEditText).text.toString()
        // The checks run in order. Typing the unchanged name "Ann" gives NAME_DUPLICATE. A
        // 27-character name gives NAME_INVALID, while 26 passes on to isNameValid. If isNameValid
        // fails, nothing happens.
        if (originalName == userName) {
            inputView.showInputError(InputLayoutView.InputError.InputErrorType.NAME_DUPLICATE)
        } else if (userName.length > 26) {
            inputView.showInputError(InputLayoutView.InputError.InputErrorType.NAME_INVALID)
        } else if (isNameValid()) {
            // The request is sent only when a context is attached and both the argument reader and
            // the logged-in reader id are non-null; the id serves only as this gate. Age group is
            // passed as is, and gender is uppercased.
            context?.let { initialContext ->
                NullSafeInvokers.INSTANCE.invokeIfBothNotNull(readerInfo, LoginManager.getReaderInfo(initialContext)?.id) { currentReaderInfo, readerId ->
                    val request = ReaderInfoUpdateRequest(
                            initialContext,
                            currentReaderInfo.ageGroup,
                            userName,
                            currentReaderInfo.gender?.uppercase()
                    )
                    request.sendRequest(initialContext, object : TBCBaseNetworkUtilCallback<JSONObject>() {
                        override fun onRespond(response: JSONObject) {
                            if (initialContext != null) {
                                DeviceUtils.hideKeyboard(initialContext, inputView.findViewById(R.id.etInputContent) as TBCBaseEditText)
                                // copy changes only displayName. Saving it through LoginManager
                                // before popping means the stored reader holds the new name when
                                // the previous screen resumes.
                                val updatedReadInfo = readerInfo?.copy(displayName = userName)
                                LoginManager.saveReaderInfo(initialContext, updatedReadInfo)
                                fragmentManager?.popBackStack()
                            }
                        }

                        override fun onFail(error: NetworkError2) {
                            // Retrying re-reads the field and repeats every check before sending
                            // again.
                            promptErrorPage(
                                    error,
                                    requestCode = 100
                            )
                        }
                    })
                }
            }
        }
    }
}
