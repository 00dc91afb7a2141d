/*
 * Supplies the shared base for the app's fragments. It builds one root view from fragment_base,
 * inflates the subclass layout into it, then runs the view hooks and later the setup hooks.
 * Loading, banners and error dialogs are passed on to the host BaseActivity, and full-page errors
 * are pushed as a GeneralErrorFragment. mBaseActivity is only set in onViewCreated, so anything
 * that uses it works only from that point on. isEnabled lets the host close the newest tagged
 * child fragment.
 */
package com.torvedor.enterprise.android.tbc.base.error

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Vibrator
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import com.google.firebase.analytics.FirebaseAnalytics
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity
import com.torvedor.enterprise.android.tbc.base.analytics.ScreenTracker
import com.torvedor.enterprise.android.tbc.base.ui.widget.GeneralErrorView
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCProgressDialogManager
import com.torvedor.enterprise.android.tbc.common.cache.Logger
import com.torvedor.enterprise.android.tbc.common.callback.Toggleable
import com.torvedor.enterprise.android.tbc.common.utils.permission.SpecialPermission
import com.torvedor.enterprise.android.tbc.common.utils.ui.DeviceUtils
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCActionBarView
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.tbcstory.app.android.R

/**
 * Screen tracking comes from getScreenName and onAnalyticsReady, and the Toggleable check comes
 * from isEnabled.
 */
abstract class BaseFragment : android.support.v4.app.Fragment(), ScreenTracker, Toggleable {
    /**
     * The logger is tagged with the concrete subclass's simple name and is created on first use.
     */
    protected val logger: Logger by lazy {
        Logger.create(this::class.java.simpleName)
    }

    /**
     * The root is built once per fragment instance and kept after the view is destroyed, so a
     * later onCreateView hands back the same root with its old content.
     */
    var containerView: ViewGroup? = null
    /**
     * This is true only for the onCreateView pass that actually built the root, and it tells
     * onActivityCreated whether to run onContentReady.
     */
    var viewInflated = false

    /**
     * The default is the dialog tags and the ignored dialog tags, both empty, so isEnabled returns
     * false unless a subclass lists tags. A new list is built on every access.
     */
    open val dismissibleTags: List<String>
        get() = getDialogTags() + getIgnoredDialogTags()

    open fun getDialogTags(): List<String> = ArrayList()

    open fun getIgnoredDialogTags(): List<String> = ArrayList()

    /**
     * This is set in onViewCreated. Reading it earlier, for example from a view hook during the
     * first inflation, throws UninitializedPropertyAccessException.
     */
    lateinit var mBaseActivity: BaseActivity
    /**
     * This and errorViewStub are assigned from the fragment_base root during the first inflation
     * only.
     */
    lateinit private var contentContainer: ViewGroup
    lateinit private var errorViewStub: ViewStub
    /**
     * While this is null, hideErrorView does nothing.
     */
    private var errorView: GeneralErrorView? = null
    /**
     * The only writer is onAnalyticsReady, so this stays null until the tracker delivers an
     * instance.
     */
    var analytics: FirebaseAnalytics? = null
        private set

    /**
     * The content layout. The default is getLayoutId, which a subclass overrides instead.
     */
    protected open fun getLayoutResId(): Int = getLayoutId()

    protected open fun getLayoutId(): Int = 0

    /**
     * The screen name for tracking. The default is pageName, which defaults to getPageTitle and
     * then to getTitle, so a subclass overrides whichever one it names.
     */
    override fun getScreenName(): String = pageName

    open val pageName: String
        get() = getPageTitle()

    open fun getPageTitle(): String = getTitle()

    open fun getTitle(): String = ""

    /**
     * This is null while the fragment is not attached to an activity.
     */
    val hostActivity: android.support.v4.app.FragmentActivity?
        get() = activity

    val baseActivity: BaseActivity
        get() = mBaseActivity

    fun getActivity2(): Activity?
    {
        return super.getActivity()
    }

    fun getContext2(): Context?
    {
        return context
    }

    /**
     * The override only delegates, and it may return null when detached.
     */
    override fun getContext(): Context?
    {
        return super.getContext()
    }

    override fun onAnalyticsReady(firebaseAnalytics: FirebaseAnalytics?)
    {
        analytics = firebaseAnalytics
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so dependencies are in place before onCreateView.
        inject()
    }

    /**
     * Runs in onCreate, before any view exists; the default does nothing.
     */
    protected open fun inject() {}

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // When no root exists yet, fragment_base is inflated without attaching it to the
        // container, which only supplies layout params.
        if (containerView == null) {
            inflater.inflate(R.layout.fragment_base, container, false).let {

                // If fragment_base's top element is not a ViewGroup, the subclass content cannot
                // be added and view creation fails here.
                containerView = it as? ViewGroup
                        ?: throw IllegalStateException("Root view cannot be created")

                containerView?.let {
                    // Because a root is passed, the content is attached to it and inflate returns
                    // that same base root, not the content's own top view.
                    val inflatedView = inflater.inflate(getLayoutResId(), containerView)
                    errorViewStub = it.findViewById(R.id.vsErrorViewContainer)
                    contentContainer = it.findViewById(R.id.rlFragmentBaseContainer)

                    // This runs inside onCreateView, before the framework onViewCreated. On a
                    // first creation mBaseActivity is still unset in bindViews through
                    // onViewCreated(rootView).
                    inflatedView?.let { onContentInflated(it) }  //should get called before onViewCreated
                }

                viewInflated = true
            }
        }
        else {
            // The retained root is returned unchanged, and clearing the flag keeps onContentReady
            // from running the setup hooks a second time.
            viewInflated = false
        }
        return containerView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // By this point onViewCreated has run, so the setup hooks may use mBaseActivity.
        if (viewInflated) {
            onContentReady()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast fails with ClassCastException if the host is not a BaseActivity.
        hostActivity?.let { mBaseActivity = it as BaseActivity }
    }

    /**
     * A BaseActivity host handles the request and callback itself; any other host goes through
     * PermissionHelper with this fragment's context. When no activity is attached, nothing is
     * requested.
     */
    fun requestPermissionsForResult(requestCode: Int, permissions: Array<String>, listener: com.permission.library.core.callback.PermissionCallback) {
        hostActivity?.let {
            if (it is BaseActivity) {
                it.requestPermissions(requestCode, permissions, listener)
            }
            else {
                com.permission.library.core.PermissionHelper.requestPermissions(context, requestCode, permissions, listener)
            }
        }
    }

    /**
     * Vibrates for 500 ms when VIBRATE is granted. Otherwise it asks for it with VIBRATE.ordinal
     * as the request code, and onRequestPermissionsResult retries once the permission is granted.
     */
    protected fun vibrateDevice() {
        context?.run {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
                hostActivity?.run {
                    (getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(500)
                }
            }
            else {
                requestPermissions(arrayOf(Manifest.permission.VIBRATE),
                        SpecialPermission.VIBRATE.ordinal)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
            grantResults: IntArray) {
        // Only the first result is checked. An empty array, as with a cancelled dialog, is
        // ignored; a result of [PERMISSION_GRANTED] with the VIBRATE code calls vibrateDevice
        // again.
        if (requestCode == SpecialPermission.VIBRATE.ordinal && grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            vibrateDevice()
        }
    }

    /**
     * Both read and write storage must be granted. Returns false when there is no host activity.
     */
    fun hasStoragePermissions(): Boolean {
        var ret = false
        hostActivity?.run {
            val hasWritePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val hasReadPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
            ret = hasWritePermission == PackageManager.PERMISSION_GRANTED
                    && hasReadPermission == PackageManager.PERMISSION_GRANTED
        }
        return ret
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called with the base root once the content layout is inflated into it. The default runs the
     * view hooks in this order.
     */
    protected open fun onContentInflated(view: View) {
        bindViews(view)
        initViews(view)
        findViews(view)
        onBindView(view)
        onViewCreated(view)
    }

    /**
     * Called from onActivityCreated after a fresh inflation. The default runs the setup hooks in
     * this order.
     */
    protected open fun onContentReady() {
        readArguments()
        setupViews()
        setupListeners()
        bindListeners()
        setupContent()
        setupActionBar()
        setupValidation()
        onViewReady()
    }

    protected open fun bindViews(rootView: View) {}

    protected open fun initViews(rootView: View) {}

    protected open fun findViews(rootView: View) {}

    protected open fun onBindView(rootView: View) {}

    protected open fun onViewCreated(rootView: View) {}

    protected open fun readArguments() {}

    protected open fun setupViews() {}

    protected open fun setupListeners() {}

    protected open fun bindListeners() {}

    protected open fun setupContent() {}

    protected open fun setupActionBar() {}

    protected open fun setupValidation() {}

    protected open fun onViewReady() {}

    /**
     * View lookups of the subclasses, under their several names. Each finds the view in the
     * current root; nothing is cached, so the clear hooks have nothing to drop.
     */
    open fun getViewById(id: Int): View? = view?.findViewById(id)

    open fun findCachedViewById(id: Int): View? = getViewById(id)

    open fun findCachedView(id: Int): View? = getViewById(id)

    open fun findViewCached(id: Int): View? = getViewById(id)

    open fun getCachedView(id: Int): View? = getViewById(id)

    /**
     * The action bar in the content layout, found by its fixed id; null when the layout has none.
     */
    fun getActionBarView(): TBCActionBarView? = view?.findViewById(R.id.actionBarView)

    open fun clearViewCache() {}

    open fun clearFindViewByIdCache() {}

    open fun `_$_findCachedViewById`(id: Int): View? = getViewById(id)

    open fun `_$_clearFindViewByIdCache`() {}

    protected fun showLoading(message: String = "") {
        // Any inline error view is hidden before the activity's progress dialog is shown. This
        // needs mBaseActivity to be set already.
        hideErrorView()
        mBaseActivity.showProgress(message)
    }

    protected open fun dismissLoading() {
        mBaseActivity.hideProgress()
    }

    fun hideErrorView() {
        errorView?.visibility = View.GONE
    }

    /**
     * Called by a subclass right before it sends a request; an error still shown is hidden.
     */
    protected fun onRequestStart() {
        hideErrorView()
    }

    @Suppress("unused", "MemberVisibilityCanPrivate")
    fun promptErrorPage(error: NetworkError2, isDismissable: Boolean = false, requestCode: Int = 0, data: Bundle? = null, isShowRetry: Boolean = true) {
        // The type and server message from the error are passed on with no icon and a bottom
        // margin of 0.
        showErrorFragment(error.errorType, error.errorResponse?.message, null, isDismissable, requestCode, 0, data, isShowRetry)
    }

    /**
     * Hides the keyboard, then creates a GeneralErrorFragment with this fragment as target under
     * requestCode. It replaces flFragmentContainer in the manager that holds this fragment and
     * adds the change to the back stack, so Back returns here. Does nothing when detached.
     */
    @Suppress("unused", "MemberVisibilityCanPrivate")
    fun showErrorFragment(errorType: NetworkError2.ErrorType? = null, message: String? = null, iconResId: Int? = null, isDismissable: Boolean = false, requestCode: Int = 0, bottomMargin: Int = 0, data: Bundle? = null, isShowRetry: Boolean = true) {
            hostActivity?.run {
                DeviceUtils.hideKeyboardFromFocus(this)

                GeneralErrorFragment.factory.create(errorType, message, iconResId, isDismissable, true, bottomMargin, requestCode, null, data, isShowRetry).let {
                    it.setTargetFragment(this@BaseFragment, requestCode)
                    this@BaseFragment.fragmentManager?.beginTransaction()?.replace(R.id.flFragmentContainer, it)?.addToBackStack(null)?.commit()
                }

            }
    }

    fun showErrorDialog(error : NetworkError2)
    {
        // Both arguments go to BaseActivity.showError, with null as the second.
        mBaseActivity.showError(error, null)
    }
    fun showErrorMessage(errorMessage: String) {
        mBaseActivity.showErrorBanner(errorMessage, null)
    }

    @Suppress("unused", "MemberVisibilityCanPrivate")
    fun showMessage(message : String)
    {
        mBaseActivity.showDefaultBanner(message)
    }

    @Suppress("unused", "MemberVisibilityCanPrivate")
    fun showMessageWithIcon(message: String, drawable: Drawable?)
    {
        mBaseActivity.showBanner(message, drawable)
    }

    /**
     * Registration is forwarded to the activity, so every add needs a matching
     * removeLoadingIndicatorListener call.
     */
    fun addLoadingIndicatorListener(onLoadingIndicatorListener: TBCProgressDialogManager.OnLoadingIndicatorListener)
    {
        mBaseActivity.addLoadingIndicatorListener(onLoadingIndicatorListener)
    }

    fun removeLoadingIndicatorListener(onLoadingIndicatorListener: TBCProgressDialogManager.OnLoadingIndicatorListener)
    {
        mBaseActivity.removeLoadingIndicatorListener(onLoadingIndicatorListener)
    }

    /**
     * Returns true only when it closed something, so the caller can treat Back as handled.
     */
    override fun isEnabled(): Boolean
    {
        var result = false
        // With no tags listed, the child fragments are never searched and the result is false.
        if (dismissibleTags.isNotEmpty())
        {
            // The search runs from the most recently added child. For example, with tags ["a"] and
            // children [x tagged "a", y tagged "b"], y is checked first and skipped, then x
            // matches. A fragment without a tag never matches, and dismissibleTags is rebuilt for
            // each child checked.
            childFragmentManager.fragments.asReversed().firstOrNull {
                dismissibleTags.contains(it.tag)
            }?.let {
                // Only DialogFragment and BaseFragment matches are handled; any other match
                // leaves the result false.
                when(it)
                {
                    is DialogFragment ->
                    {
                        it.dismiss()
                        result = true
                    }

                    is BaseFragment ->
                    {
                        // Pops the latest entry on the child back stack, and the pop runs
                        // asynchronously.
                        childFragmentManager.popBackStack()
                        result = true
                    }
                }
            }
        }
        return result
    }
}
