package com.torvedor.enterprise.android.tbc.login.verification

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import com.torvedor.enterprise.android.tbc.base.error.BaseDialogFragment
import com.torvedor.enterprise.android.tbc.login.activity.LoginActivity
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.tbcstory.app.android.R

/**
 * Asks a reader who is not logged in to log in or register. Either button opens LoginActivity on
 * that page; when the reader comes back logged in, the pending action runs and the target
 * fragment is told through LoginGate.LoginActionListener.
 */
class RequestLoginRegisterDialogFragment : BaseDialogFragment() {

    companion object {
        const val TAG = "RequestLoginRegisterDialogFragment"
        private const val REQUEST_LOGIN = 301

        /**
         * Shows the prompt over fragment; requestCode comes back in onLoginResult.
         */
        @JvmStatic
        @JvmOverloads
        fun show(fragment: Fragment, requestCode: Int = 0, onLoggedIn: (() -> Unit)? = null) {
            val manager = fragment.fragmentManager ?: return
            val dialog = RequestLoginRegisterDialogFragment()
            dialog.onLoggedIn = onLoggedIn
            dialog.setTargetFragment(fragment, requestCode)
            dialog.show(manager, TAG)
        }
    }

    private var onLoggedIn: (() -> Unit)? = null

    override fun getLayoutResId(): Int = R.layout.dialog_fragment_request_login_register

    override fun allowsBackPress(): Boolean = true

    override fun bindViews(rootView: View) {
        rootView.findViewById<View>(R.id.btnLogin).setOnClickListener {
            openLogin(LoginActivity.Companion.PageType.LOGIN)
        }
        rootView.findViewById<View>(R.id.btnRegister).setOnClickListener {
            openLogin(LoginActivity.Companion.PageType.REGISTER)
        }
        rootView.findViewById<View>(R.id.tvLater).setOnClickListener { tryDismiss() }
    }

    private fun openLogin(pageType: LoginActivity.Companion.PageType) {
        val context = context ?: return
        val intent = Intent(context, LoginActivity::class.java)
        intent.putExtra(LoginActivity.getPageTypeKey(), pageType)
        startActivityForResult(intent, REQUEST_LOGIN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_LOGIN) {
            return
        }
        // Login reports RESULT_IS_LOGIN_SUCCESS; registration closes the screen once the reader is
        // verified and logged in, without a result.
        val success = (resultCode == Activity.RESULT_OK
                && data?.getBooleanExtra(LoginActivity.resultKey, false) == true)
                || context?.let { LoginManager.isLoggedIn(it) } == true
        if (success) {
            onLoggedIn?.invoke()
            val target = targetFragment
            if (target is LoginGate.LoginActionListener) {
                target.onLoginResult(targetRequestCode, context?.let { LoginManager.getReaderInfo(it) })
            }
        }
        onLoggedIn = null
        tryDismiss()
    }
}
