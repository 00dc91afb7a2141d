package com.torvedor.enterprise.android.tbc.base.error

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Vibrator
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.firebase.analytics.FirebaseAnalytics
import com.torvedor.enterprise.android.tbc.base.analytics.ScreenTracker

/**
 * The DialogFragment twin of BaseFragment. The content comes from createView, or else from the
 * layout of getLayoutResId; the view hooks run once it exists and the setup hooks once the
 * activity is created. Every hook is empty by default.
 */
abstract class BaseDialogFragment : DialogFragment(), ScreenTracker {

    var analytics: FirebaseAnalytics? = null
        private set

    val hostActivity: android.support.v4.app.FragmentActivity?
        get() = activity

    override fun onAnalyticsReady(firebaseAnalytics: FirebaseAnalytics?) {
        analytics = firebaseAnalytics
    }

    /**
     * The content layout. The default is getLayoutId, which a subclass overrides instead.
     */
    open fun getLayoutResId(): Int = getLayoutId()

    open fun getLayoutId(): Int = 0

    /**
     * A view built by the subclass; null inflates the layout of getLayoutResId.
     */
    open fun createView(): View? = null

    /**
     * The screen name for tracking. The default is configValue, which defaults to getPageName and
     * then to getTitle, so a subclass overrides whichever one it names.
     */
    override fun getScreenName(): String = configValue

    open val configValue: String
        get() = getPageName()

    open fun getPageName(): String = getTitle()

    open fun getTitle(): String = ""

    /**
     * The dialog window's background colour; 0 keeps the theme's background.
     */
    open fun getBackgroundColor(): Int = 0

    /**
     * When true, the back key dismisses the dialog even while it is not cancelable.
     */
    open fun allowsBackPress(): Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        getBackgroundColor().takeIf { it != 0 }?.let {
            dialog.window?.setBackgroundDrawable(ColorDrawable(it))
        }
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && allowsBackPress()) {
                dismissDialog()
                true
            }
            else {
                false
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        readArguments()
        val view = createView() ?: inflater.inflate(getLayoutResId(), container, false)
        bindViews(view)
        initViews(view)
        onContentInflated(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
        setUpViews()
        setupListeners()
        initListeners()
        applyDialogText()
        // The dialog and the bound views exist here.
        setupDialog()
        onContentReady()
        ScreenTracker.ScreenTrackerDefaults.trackScreen(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    open fun readArguments() {}

    open fun loadArguments() {}

    open fun bindViews(rootView: View) {}

    open fun initViews(rootView: View) {}

    open fun onContentInflated(rootView: View) {}

    open fun setupDialog() {}

    open fun setupViews() {}

    open fun setUpViews() {}

    open fun setupListeners() {}

    open fun initListeners() {}

    open fun applyDialogText() {}

    open fun onContentReady() {}

    open fun clearViewCache() {}

    open fun `_$_clearFindViewByIdCache`() {}

    /**
     * Dismisses unless the state is already saved, in which case nothing happens.
     */
    open fun tryDismiss() {
        if (!isStateSaved) {
            dismiss()
        }
    }

    fun dismissDialog() {
        dismissAllowingStateLoss()
    }

    fun close() {
        dismissDialog()
    }

    fun closeToolbar() {
        dismissDialog()
    }

    protected fun vibrateDevice() {
        val ctx: Context = context ?: return
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            (ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(500)
        }
    }
}
