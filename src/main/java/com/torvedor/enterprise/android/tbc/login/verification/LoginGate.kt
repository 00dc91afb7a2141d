package com.torvedor.enterprise.android.tbc.login.verification

import android.support.v4.app.Fragment
import android.view.View
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.network.NetworkError2

/**
 * Guards actions that need a reader. A reader who is not logged in gets
 * RequestLoginRegisterDialogFragment, which opens LoginActivity; once login succeeds the guarded
 * action runs and the fragment, if it is a LoginActionListener, gets onLoginResult with the
 * request code.
 */
object LoginGate {

    /**
     * Told when login from the gate ends. requestCode is the one given to the gate.
     */
    interface LoginActionListener {
        fun onLoginResult(requestCode: Int, readerInfo: ProfileInfo.ReaderInfo?)

        fun onError(error: NetworkError2) {}
    }

    /**
     * A logged-in reader runs listener at once. Otherwise onLoginRequired runs and the login
     * prompt opens; listener runs with the same view after a successful login.
     */
    @JvmStatic
    fun setLoginRequiredClickListener(view: View, listener: View.OnClickListener, fragment: Fragment?,
                                      onLoginRequired: (() -> Unit)?, requestCode: Int) {
        view.setOnClickListener { clicked ->
            val context = clicked.context
            if (LoginManager.isLoggedIn(context) || fragment == null) {
                listener.onClick(clicked)
            } else {
                onLoginRequired?.invoke()
                RequestLoginRegisterDialogFragment.show(fragment, requestCode) { listener.onClick(clicked) }
            }
        }
    }

    /**
     * Opens the login prompt for the fragment without an action to run afterwards.
     */
    @JvmStatic
    fun openLogin(fragment: Fragment, requestCode: Int) {
        RequestLoginRegisterDialogFragment.show(fragment, requestCode)
    }
}
