/*
 * Shows the replies under one comment of a story and lets a logged-in reader post, retry and
 * report replies. Arguments read in onContentReady pick the start mode, which decides the close
 * icon, whether reply mode opens and whether the thread is fetched or taken from preloaded data.
 * Loaded pages go through showSubComments or loadPreviousComments into the adapter and the shared
 * pagingModel. A posted reply first appears as a pending row, is sent by PendingCommentSender, and
 * on success the thread is reloaded. Login prompts return through onLoginResult, where the request
 * code decides whether input focus or a report resumes.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.base.ui.widget.GeneralErrorView
import com.torvedor.enterprise.android.tbc.event.reader.ReaderLogoutEvent
import com.torvedor.enterprise.android.tbc.comment.adapter.CommentAdapter2
import com.torvedor.enterprise.android.tbc.comment.requests.SubCommentsAPIDataRequest
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers
import com.torvedor.enterprise.android.tbc.common.utils.ui.BaseRecyclerViewContainer
import com.torvedor.enterprise.android.tbc.common.utils.ui.DeviceUtils
import com.torvedor.enterprise.android.tbc.common.utils.ui.EdgeItemDecoration
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCEditText
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView
import com.torvedor.enterprise.android.tbc.common.utils.ui.focus.FocusHelper
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.login.verification.LoginGate
import com.torvedor.enterprise.android.tbc.login.verification.RequestLoginRegisterDialogFragment
import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.models.comment.CommentItem
import com.torvedor.enterprise.android.tbc.models.comment.PendingCommentItem
import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAPIData
import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAction
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.sendRequest
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logCloseScreen
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logPostSubcomment
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logRegisterPopupLater
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logResendSubcomment
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logSubcommentLoadMore
import com.tbcstory.app.android.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Reply screen built on CommentReportFragment. onContentInflated must bind the views before
 * onContentReady wires them, and readArguments must run before the lazy adapter is first touched,
 * since the adapter needs storyInfo.
 */
class SubCommentFragment : CommentReportFragment() {
    companion object {
        /**
         * The two codes must stay distinct, because onLoginResult routes on them.
         */
        private const val REQUEST_CODE_INPUT_FOCUS = 123
        private const val REQUEST_CODE_REPORT = 124

        /**
         * Builds the fragment for a normal start; no preloaded data is stored, so every mode that
         * loads fetches the thread from the network.
         */
        fun newInstance(storyInfo: StoryInfo, commentItem: CommentItem, subCommentAction: SubCommentAction): SubCommentFragment {
            return SubCommentFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(BundleKeys.getStoryKey(), storyInfo)
                    putSerializable(BundleKeys.getSubcommentKey(), commentItem)
                    putSerializable(BundleKeys.getSubcommentActionKey(), subCommentAction)
                }
            }
        }

        /**
         * Same as newInstance plus a preloaded SubCommentAPIData; onContentReady uses that data
         * only in the DeepLink branch, where it skips the first request.
         */
        fun newInstanceWithData(storyInfo: StoryInfo,
                                commentItem: CommentItem,
                                subCommentAction: SubCommentAction,
                                subCommentAPIData: SubCommentAPIData): SubCommentFragment {
            return SubCommentFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(BundleKeys.getStoryKey(), storyInfo)
                    putSerializable(BundleKeys.getSubcommentKey(), commentItem)
                    putSerializable(BundleKeys.getSubcommentActionKey(), subCommentAction)
                    putSerializable(BundleKeys.getSubcommentApiDataKey(), subCommentAPIData)
                }
            }
        }
    }

    /**
     * Holds the list plus its error view; load failures with an empty list are shown here, and the
     * base loading indicator is attached to it in onViewCreated.
     */
    lateinit var recyclerViewContainer: BaseRecyclerViewContainer

    lateinit var rvComment: RecyclerView
        private set
    lateinit var etInput: TBCEditText
        private set
    lateinit var ivClose: ImageView
    lateinit var tvPublish: TBCTextView
        private set
    lateinit var tvCancel: TBCTextView
        private set
    lateinit var tvLeaveMessageIndictor: TBCTextView
        private set

    /**
     * Parent comment whose uuid is needed to load the thread and to post a reply; when it is null,
     * loads end at once and posts are marked as failed.
     */
    private var commentItem: CommentItem? = null
    /**
     * Preloaded thread from newInstanceWithData, or null when none was passed.
     */
    private var subCommentData: SubCommentAPIData? = null
    var listener: Callback? = null
    /**
     * Comment chosen for a report while the reader still has to log in; onLoginResult reads it for
     * REQUEST_CODE_REPORT and then clears it.
     */
    private var selectedComment: CommentItem? = null

    /**
     * Start mode; stays LeaveComment when the arguments carry no SubCommentAction.
     */
    private var action: SubCommentAction = SubCommentAction.LeaveComment

    /**
     * Created on first access, which is in onContentReady after readArguments; touching it
     * earlier, or with no story UUID, throws IllegalStateException from checkNotNull.
     */
    private val subCommentAdapter: CommentAdapter2 by lazy {
        checkNotNull(storyInfo?.uuid) { "story UUID is unexectedly null" }.let {
            CommentAdapter2(it).apply {
                setPendingCommentListener(object : CommentAdapter2.PendingCommentClickListener {
                    override fun onPendingCommentClick(pendingCommentItem: PendingCommentItem) {
                        // A row that is still sending ignores taps; only a failed or waiting row
                        // offers the retry or delete dialog.
                        if (!pendingCommentItem.isSending()) {
                            showSendFailedDialog(pendingCommentItem)
                        }
                    }
                })

                setSubCommentListener(object : CommentAdapter2.SubCommentClickListener {
                    override fun onSubCommentClick(commentItem: CommentItem?, subCommentAction: SubCommentAction) {
                        // Without a display name there is nothing to address, so the tap is
                        // ignored.
                        val displayName = commentItem?.reader?.displayName ?: return

                        context?.let {
                            // A logged-in reader gets the input prefilled with the mention and
                            // reply mode; otherwise the click on the input goes through the
                            // LoginGate listener, which opens the login prompt.
                            if (LoginManager.isLoggedIn(it)) {
                                showReplyIndicator(displayName, showComments = true)
                                toggleReplyMode(true)
                            } else {
                                etInput.performClick()
                            }
                        }
                    }
                })

                setViewMoreListener(object : CommentAdapter2.ViewMoreClickListener {
                    override fun onViewMoreClick() {
                        // The load-more tap is logged first, then the older page is requested.
                        analytics?.apply {
                            logSubcommentLoadMore(this, storyInfo?.storyName ?: "")
                        }

                        loadPreviousComments()
                    }
                })
            }
        }
    }

    /**
     * Looks the name up in the configured screen names; gives an empty name when the key has no
     * entry.
     */
    override fun getScreenName(): String =
            AppConfig.getScreenNames()[ConfigKeys.getSubCommentScreen()] as String? ?: ""

    /**
     * Told after a reply has been posted and the thread reload has started.
     */
    interface Callback {
        fun onCompleted()
    }

    override fun getLayoutResId() = R.layout.fragment_sub_comment

    override fun onContentInflated(rootView: View) {
        recyclerViewContainer = rootView.findViewById(R.id.recyclerViewContainer)
        // The container's own RecyclerView is cast here, so later code can set its layout manager,
        // adapter and decorations.
        rvComment = recyclerViewContainer.rvRecyclerView as RecyclerView
        etInput = rootView.findViewById(R.id.etInput)
        ivClose = rootView.findViewById(R.id.ivClose)
        tvPublish = rootView.findViewById(R.id.tvPublish)
        tvCancel = rootView.findViewById(R.id.tvCancel)
        tvLeaveMessageIndictor = rootView.findViewById(R.id.tvLeaveMessageIndictor)
    }

    override fun onContentReady() {
        super.onContentReady()

        // Must run before anything reads storyInfo, commentItem or action below, including the
        // lazy adapter.
        readArguments()

        ivClose.setOnClickListener {
            activity?.let {
                DeviceUtils.hideKeyboardFromFocus(it)
                // delay 240ms for keyboard hiding
                Handler().postDelayed({
                    // Checked again inside the delayed block because the fragment may be detached
                    // by the time the delay ends.
                    activity?.let {
                        analytics?.apply {
                            logCloseScreen(this, getScreenName())
                        }
                        it.onBackPressed()
                    }
                }, 240)
            }
        }

        etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Each edit swaps the Cancel and Publish buttons, so only one of them shows while
            // typing.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateButtonVisibility(s)
            }
        })

        etInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Regaining focus restores the button that fits the current text; losing it hides
                // both buttons and leaves reply mode.
                updateButtonVisibility(etInput.text ?: "")
                toggleReplyMode(true)
            } else {
                tvCancel.visibility = View.GONE
                tvPublish.visibility = View.GONE
                toggleReplyMode(false)
            }
        }

        // The first listener runs only for a logged-in reader. Otherwise the login prompt opens
        // and its result comes back to onLoginResult as REQUEST_CODE_INPUT_FOCUS.
        LoginGate.setLoginRequiredClickListener(etInput,
                View.OnClickListener {
                    FocusHelper.Companion.focusView(etInput)
                    context?.let {
                        DeviceUtils.showKeyboard(it, etInput)
                    }
                    toggleReplyMode(true)
                },
                this@SubCommentFragment, {
            analytics?.apply {
                logRegisterPopupLater(this)
            }
        }, REQUEST_CODE_INPUT_FOCUS)

        // Back on the keyboard keeps reply mode only if there is something to publish;
        // whitespace-only text counts as blank here, while updateButtonVisibility checks emptiness
        // only.
        etInput.keyboardCallBack = object : TBCEditText.KeyboardCallback {
            override fun onKeyboardBack() {
                tvCancel.visibility = View.GONE

                if (etInput.text.isNullOrBlank()) {
                    toggleReplyMode(false)
                    tvPublish.visibility = View.GONE
                } else {
                    toggleReplyMode(true)
                    tvPublish.visibility = View.VISIBLE
                }
            }
        }

        tvCancel.setOnClickListener {
            // Dropping focus fires the focus listener, which hides both buttons and leaves reply
            // mode.
            etInput.clearFocus()
            activity?.let {
                DeviceUtils.hideKeyboardFromFocus(it)
            }
        }

        tvPublish.setOnClickListener {
            sendComment()
        }

        // Lets rows raise the context menu handled in onContextItemSelected, where item 0 starts a
        // report.
        registerForContextMenu(rvComment)

        activity?.let {
            // Reversed layout stacked from the end: adapter position 0 is drawn at the bottom, so
            // every scrollToPosition(0) in this class brings the bottom row into view.
            val layoutManager = LinearLayoutManager(it, LinearLayoutManager.VERTICAL, true)
            layoutManager.stackFromEnd = true
            rvComment.layoutManager = layoutManager
        }

        rvComment.overScrollMode = View.OVER_SCROLL_NEVER
        rvComment.adapter = subCommentAdapter
        // Adds extra space only to the row that ScrollOffsetProvider picks, the highest position,
        // which the reversed layout draws at the top.
        rvComment.addItemDecoration(EdgeItemDecoration(endInit = {
            addSpace(resources.getDimensionPixelOffset(R.dimen.general_padding_10dp), ScrollOffsetProvider(rvComment))
        }))

        rvComment.addOnLayoutChangeListener(LayoutChangeListener(rvComment))

        // Each branch needs a context; when the fragment has none, no icon is set and nothing is
        // loaded.
        when(action) {
            SubCommentAction.LeaveComment -> {
                context?.let {
                    ivClose.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.home_icon_browser_back))

                    loadSubComments()
                    // Reply mode opens at once only for a logged-in reader; a logged-out reader
                    // reaches the login prompt by tapping the input.
                    toggleReplyMode(LoginManager.isLoggedIn(it))
                }
            }
            // Browsing mode: the thread is loaded but the keyboard stays closed.
            SubCommentAction.ViewMoreComment -> {
                context?.let {
                    ivClose.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.home_icon_browser_back))
                    loadSubComments()
                    toggleReplyMode(false)
                }
            }
            // Uses the close icon instead of back; preloaded data is shown directly and saves a
            // request, otherwise the thread is fetched.
            SubCommentAction.DeepLink -> {
                context?.let {
                    ivClose.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.home_icon_close))
                    toggleReplyMode(false)
                    subCommentData?.let {
                        showSubComments(it)
                    } ?: loadSubComments()
                }
            }
            else -> {
                context?.let {
                    ivClose.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.home_icon_browser_back))
                }
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration follows the view's life, so the logout subscriber only runs while the views
        // it touches exist; onDestroyView undoes both calls.
        addLoadingIndicatorListener(recyclerViewContainer)
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        removeLoadingIndicatorListener(recyclerViewContainer)
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override val dismissibleTags: List<String>
        get() = listOf("RequestLoginRegisterDialogFragment")

    override fun onLoginResult(requestCode: Int, readerInfo: ProfileInfo.ReaderInfo?) {
        when(requestCode) {
            REQUEST_CODE_INPUT_FOCUS -> {
                // A null readerInfo means the prompt closed without a login, so focus and keyboard
                // stay as they were.
                if (readerInfo != null) {
                    FocusHelper.Companion.focusView(etInput)
                    context?.let {
                        DeviceUtils.showKeyboard(it, etInput)
                    }
                }
            }
            REQUEST_CODE_REPORT -> {
                // Resumes the report picked in onContextItemSelected; the field is cleared whether
                // or not a uuid was found, so a later login cannot replay it.
                selectedComment?.uuid?.let {
                    showReportDialog(it)
                }
                selectedComment = null
            }
        }
    }

    /**
     * Delivered on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReaderLogoutEvent(readerLogoutEvent: ReaderLogoutEvent) {
        // After logout, the former reader's unsent rows and draft text are dropped and the
        // keyboard closes.
        subCommentAdapter.clearPendingComments()
        etInput.text?.clear()
        activity?.let {
            DeviceUtils.hideKeyboardFromFocus(it)
        }
    }

    override fun onError(error: NetworkError2) {
    }

    override fun readArguments() {
        // Each argument is read with a safe cast, so a missing or mistyped value leaves the field
        // null or keeps its default instead of throwing.
        storyInfo = arguments?.getSerializable(BundleKeys.getStoryKey()) as? StoryInfo

        commentItem = arguments?.getSerializable(BundleKeys.getSubcommentKey()) as? CommentItem

        (arguments?.getSerializable(BundleKeys.getSubcommentActionKey()) as? SubCommentAction)?.let {
            action = it
        }

        (arguments?.getSerializable(BundleKeys.getSubcommentApiDataKey()) as? SubCommentAPIData)?.let {
            subCommentData = it
        }
    }

    private fun sendComment() {
        context?.let {
            // Without reader info nothing is posted and the draft stays in the input.
            LoginManager.getReaderInfo(it)?.let { readerInfo ->
                PendingCommentItem(etInput.text.toString(), readerInfo, profileAvatar = readerInfo.avatar).apply {
                    addPendingComment(this)
                    clearInput()
                    sendPendingComment(this)
                }
                analytics?.apply {
                    logPostSubcomment(this, storyInfo?.storyName ?: "")
                }
            }
        }
    }

    private fun addPendingComment(pendingCommentItem: PendingCommentItem) {
        subCommentAdapter.addPendingComment(pendingCommentItem)
        // Brings position 0 into view, drawn at the bottom by the reversed layout.
        rvComment.scrollToPosition(0)
    }

    private fun updateButtonVisibility(text: CharSequence) {
        // Empty text offers only Cancel, any text offers only Publish; for example typing "a"
        // hides Cancel and shows Publish.
        if (text.isEmpty()) {
            tvCancel.visibility = View.VISIBLE
            tvPublish.visibility = View.GONE
        } else {
            tvCancel.visibility = View.GONE
            tvPublish.visibility = View.VISIBLE
        }
    }

    private fun loadSubComments() {
        // Every path below ends the loading state: on response, on failure, or at once through the
        // trailing elvis when the parent comment has no uuid.
        showLoading()

        commentItem?.uuid?.let { commentUuid ->
            SubCommentsAPIDataRequest(null, null, 20, commentUuid).let {
                object : VolleyNetworkUtil.Callback<SubCommentAPIData> {
                    override fun onRespond(item: SubCommentAPIData) {
                        dismissLoading()
                        showSubComments(item)
                    }

                    override fun onFail(error: NetworkError2) {
                        dismissLoading()
                        // With rows already on screen a dialog reports the error and keeps the
                        // list; an empty list shows the container's error view, whose retry runs
                        // this method again.
                        if (hasComments()) {
                            showErrorDialog(error)
                        } else {
                            recyclerViewContainer.error = error
                            recyclerViewContainer.setOnGeneralErrorListener(object : GeneralErrorView.GeneralErrorListener {
                                override fun onRetry() {
                                    loadSubComments()
                                }

                                override fun onCancel() {
                                }
                            })
                        }
                    }
                }.let { callback ->
                    hideErrorView()
                    // The activity shows its progress and the callback is wrapped in
                    // HideLoadingCallback before the request goes out.
                    baseActivity.let { activity ->
                        activity.showProgress("")
                        it.sendRequest(activity,
                                HideLoadingCallback(activity, true, callback))
                    }
                }
            }
        } ?: dismissLoading()
    }

    private fun showSubComments(data: SubCommentAPIData) {
        // Merges the new page's cursors into the shared pagingModel so a later
        // loadPreviousComments knows where to continue.
        pagingModel.mergeAfter(data.getPagingModel())
        recyclerViewContainer.error = null

        // Sets the indicator text for the parent's author without prefilling the input, so loading
        // a thread never overwrites a draft.
        data.primaryComment?.let {
            showReplyIndicator(it.reader?.displayName ?: "", showComments = false)
        }

        // The parent comment goes through resolveCommentItem before the adapter shows it.
        subCommentAdapter.setComment(
                resolveCommentItem(data.primaryComment)
        )

        // Passes the remaining count with the paging data, which the adapter uses for its paging
        // row.
        subCommentAdapter.setPagingModel(data.remainCount, data.getPagingModel())

        // Scrolls only when there are rows, to show the bottom of the reversed list.
        if (subCommentAdapter.itemCount > 0) {
            rvComment.scrollToPosition(0)
        }
    }

    private fun loadPreviousComments() {
        // Runs only when the parent uuid, a before cursor and a context all exist; with any one
        // missing nothing is sent and the loading state is dismissed.
        NullSafeInvokers.INSTANCE.invokeIfAllNotNull(
                commentItem?.uuid,
                pagingModel.before,
                context
        ) { safeCommentUUID: String, safeCommentBefore: String, safeContext: Context ->
            SubCommentsAPIDataRequest(safeCommentBefore, null, 20, safeCommentUUID).let { request ->
                object : VolleyNetworkUtil.Callback<SubCommentAPIData> {
                    override fun onRespond(response: SubCommentAPIData) {
                        // Merges into the before side of pagingModel, opposite to mergeAfter in
                        // showSubComments, and appends instead of replacing the adapter's comment.
                        pagingModel.mergeBefore(response.getPagingModel())
                        recyclerViewContainer.error = null
                        subCommentAdapter.addSubComments(resolveCommentItem(response.primaryComment))
                        subCommentAdapter.setPagingModel(response.remainCount, response.getPagingModel())
                    }

                    override fun onFail(error: NetworkError2) {
                        // The paging row is refreshed first, then the failure is split like in
                        // loadSubComments, but a retry asks again for the older page.
                        subCommentAdapter.refreshPagingFooter()
                        if (hasComments()) {
                            showErrorDialog(error)
                        } else {
                            recyclerViewContainer.error = error
                            recyclerViewContainer.setOnGeneralErrorListener(object : GeneralErrorView.GeneralErrorListener {
                                override fun onRetry() {
                                    loadPreviousComments()
                                }

                                override fun onCancel() {
                                }
                            })
                        }
                    }
                }.let { callback ->
                    request.sendRequest(safeContext, callback)
                }
            }
        } ?: dismissLoading()
    }

    /**
     * True when the adapter holds any row; used to pick a dialog or the full error view on
     * failure.
     */
    private fun hasComments(): Boolean {
        return subCommentAdapter.itemCount > 0
    }

    private fun sendPendingComment(pendingCommentItem: PendingCommentItem) {
        // Sends only when both the story and parent uuids exist; otherwise the row goes straight
        // to ERROR, which lets a tap open the retry dialog.
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(
                storyInfo?.uuid,
                commentItem?.uuid,
                PendingCommentSender(this, pendingCommentItem)
        ) ?: subCommentAdapter.updatePendingState(pendingCommentItem, PendingCommentItem.State.ERROR)
    }

    private fun clearInput() {
        etInput.text?.clear()
    }

    private fun showSendFailedDialog(pendingCommentItem: PendingCommentItem) {
        // Nothing is shown when the fragment has no activity, since createRetryDialog then returns
        // null.
        createRetryDialog(pendingCommentItem)?.show()
    }

    private fun createRetryDialog(pendingCommentItem: PendingCommentItem): AlertDialog? {
        // Retry sends the same pending item again, so its row is reused; delete only removes the
        // row from the adapter.
        return activity?.let {
            AlertDialog.Builder(it, R.style.DialogFragmentStyle)
                    .setCustomTitle(createDialogTitleView(
                            context?.getString(R.string.comment_failed_dialog_title) ?: ""
                    ))
                    .setPositiveButton(
                            R.string.comment_failed_btn_retry,
                            DialogInterface.OnClickListener { dialog, _ ->
                                sendPendingComment(pendingCommentItem)

                                analytics?.apply {
                                    logResendSubcomment(this, storyInfo?.storyName ?: "")
                                }
                            })
                    .setNegativeButton(R.string.comment_failed_btn_delete, DialogInterface.OnClickListener { dialog, _ ->
                        subCommentAdapter.removePendingComment(pendingCommentItem)
                    })
                    .create()
        }
    }

    /**
     * Custom dialog title with black text and the same padding on all four sides.
     */
    private fun createDialogTitleView(title: String): TextView {
        return TBCTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            text = title

            val padding = context.resources.getDimensionPixelSize(R.dimen.general_padding_10dp)

            setPadding(padding, padding, padding, padding)
        }
    }

    override fun onContextItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Item 0 is the report entry, and its groupId is used as the adapter position of the
            // row pressed.
            0 -> {
                // Kept so the report can resume after RequestLoginRegisterDialogFragment returns with
                // REQUEST_CODE_REPORT.
                selectedComment = subCommentAdapter.getCommentAt(item.groupId)
                context?.let {
                    if (!LoginManager.isLoggedIn(it)) {
                        // The report resumes in onLoginResult under REQUEST_CODE_REPORT once login
                        // succeeds.
                        RequestLoginRegisterDialogFragment.show(this@SubCommentFragment, REQUEST_CODE_REPORT)
                    } else {
                        subCommentAdapter.getCommentAt(item.groupId).uuid?.let {
                            showReportDialog(it)
                        }
                    }
                }
            }
        }
        // Always returns the base result, including after a report was handled.
        return super.onContextItemSelected(item)
    }

    private fun showReplyIndicator(displayName: String, showComments: Boolean) {
        // The indicator text comes from a format string with the display name as its argument.
        tvLeaveMessageIndictor.text = String.format(getString(R.string.comment_subcomment_indictor_bar_message), displayName)

        // For example displayName "abc" puts "@abc " in the input and places the cursor at index
        // 5, after the space.
        if (showComments) {
            String.format("@%s ", displayName).apply {
                etInput.setText(this)
                etInput.setSelection(etInput.length())
            }
        }
    }

    private fun toggleReplyMode(enabled: Boolean) {
        // Enabling shows the indicator, focuses the input and opens the keyboard; disabling hides
        // the indicator and the keyboard but leaves the input text as it is.
        tvLeaveMessageIndictor.visibility = if (enabled) View.VISIBLE else View.GONE

        if (enabled) {
            FocusHelper.Companion.focusView(etInput)
            context?.let {
                DeviceUtils.showKeyboard(it, etInput)
            }
        } else {
            context?.let {
                DeviceUtils.hideKeyboard(it, etInput)
            }
        }
    }

    /**
     * Sends the report with the story and comment uuids; ReportCallback shows the outcome.
     */
    override fun submitReport(commentUuid: String, reason: String) {
        context?.let {
            LoginManager.reportComment(
                    it,
                    storyInfo?.uuid ?: "",
                    commentUuid,
                    reason,
                    ReportCallback(it, this, commentUuid, reason)
            )
        }
    }

    // falls back to the given item when the context or the item is missing
    private fun resolveCommentItem(commentItem: CommentItem?): CommentItem? {
        // Passes both values to BlockedCommentFilter only when neither is null; a null result from
        // that call also falls back to the given item.
        return NullSafeInvokers.INSTANCE.invokeIfBothNotNull(
                context,
                commentItem,
                BlockedCommentFilter
        ) ?: commentItem
    }

    /**
     * When the list gets shorter (the keyboard opened), the newest row is scrolled back into view.
     */
    private class LayoutChangeListener(private val recyclerView: RecyclerView) : View.OnLayoutChangeListener {
        /**
         * Shrinking from the bottom, for example oldBottom 1800 and bottom 1100, triggers the
         * scroll; growing or an empty list does nothing.
         */
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            if (bottom < oldBottom && (recyclerView.adapter?.itemCount ?: 0) > 0) {
                // Posted so the scroll runs after the current layout pass has finished.
                recyclerView.post { recyclerView.scrollToPosition(0) }
            }
        }
    }

    /**
     * Gives the topmost row (the last position of the reversed list) its edge space.
     */
    private class ScrollOffsetProvider(private val recyclerView: RecyclerView) : EdgeItemDecoration.DecorationFilter {
        /**
         * Picks index itemCount - 1, for example 4 when there are 5 rows; with no rows the target
         * is -1 and no row matches.
         */
        override fun shouldDecorate(index: Int, view: View?, parent: RecyclerView, state: RecyclerView.State?) =
                index == (recyclerView.adapter?.itemCount ?: 0) - 1
    }

    /**
     * Posts the pending reply under the comment. On success the pending row goes, the thread is
     * loaded again and the caller is told; on failure the row is marked for retry.
     */
    private class PendingCommentSender(private val fragment: SubCommentFragment,
                                       private val pendingCommentItem: PendingCommentItem) : (String, String) -> Unit {
        override fun invoke(storyUuid: String, commentUuid: String) {
            // A detached fragment stops the send before the row is marked SENDING, so the row
            // keeps its previous state.
            val context = fragment.context ?: return
            // While SENDING, taps on the row are ignored by the pending-comment listener.
            fragment.subCommentAdapter.updatePendingState(pendingCommentItem, PendingCommentItem.State.SENDING)
            LoginManager.postSubComment(context, storyUuid, commentUuid, pendingCommentItem.content,
                    object : VolleyNetworkUtil.Callback<Any> {
                        override fun onRespond(response: Any) {
                            // Order on success: drop the pending row, reload the thread so the
                            // posted reply comes from the server, then notify the listener.
                            fragment.subCommentAdapter.removePendingComment(pendingCommentItem)
                            fragment.loadSubComments()
                            fragment.listener?.onCompleted()
                        }

                        override fun onFail(error: NetworkError2) {
                            // ERROR lets a tap on the row open the retry dialog.
                            fragment.subCommentAdapter.updatePendingState(pendingCommentItem, PendingCommentItem.State.ERROR)
                        }
                    })
        }
    }

    /**
     * Tells the reader the report went through, or shows why it failed.
     */
    private class ReportCallback(private val context: Context,
                                 private val fragment: SubCommentFragment,
                                 private val commentUuid: String,
                                 private val reason: String) : VolleyNetworkUtil.Callback<Any> {
        override fun onRespond(response: Any) {
            fragment.showMessage(context.getString(R.string.comment_report_success_title))
        }

        override fun onFail(error: NetworkError2) {
            fragment.showErrorDialog(error)
        }
    }
}
