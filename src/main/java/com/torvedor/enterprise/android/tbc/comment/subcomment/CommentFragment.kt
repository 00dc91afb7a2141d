/*
 * Shows a story's comment thread in a reversed list, lets a logged-in reader post comments, and
 * opens the report and sub-comment flows. onContentInflated binds the views. onContentReady reads
 * the StoryInfo from the arguments, wires the listeners and fetches the newest page;
 * pull-to-refresh then pages backwards through pagingModel.before. A posted comment becomes a
 * PendingCommentItem in the adapter while LoginManager.postComment runs. On success it is removed
 * and the list is refetched; on failure it is marked ERROR, and tapping it offers retry or delete.
 * Login prompts use request code 123 for the input blocker and 124 for reporting, and both come
 * back through onLoginResult.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment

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
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.event.reader.ReaderLogoutEvent
import com.torvedor.enterprise.android.tbc.base.ui.widget.GeneralErrorView
import com.torvedor.enterprise.android.tbc.comment.adapter.CommentAdapter
import com.torvedor.enterprise.android.tbc.comment.requests.CommentAPIDataRequest
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers
import com.torvedor.enterprise.android.tbc.common.utils.ui.BaseRecyclerViewContainer
import com.torvedor.enterprise.android.tbc.common.utils.ui.DeviceUtils
import com.torvedor.enterprise.android.tbc.common.utils.ui.EdgeItemDecoration
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCEditText
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCSwipeRefreshLayout
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView
import com.torvedor.enterprise.android.tbc.common.utils.ui.focus.FocusHelper
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.login.verification.LoginGate
import com.torvedor.enterprise.android.tbc.login.verification.RequestLoginRegisterDialogFragment
import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData
import com.torvedor.enterprise.android.tbc.models.comment.CommentItem
import com.torvedor.enterprise.android.tbc.models.comment.PendingCommentItem
import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAction
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.network.volley.sendRequest
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logTriggerRegisterPopup
import com.tbcstory.app.android.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommentFragment : CommentReportFragment(){

    /**
     * Stores the story under BundleKeys.getStoryKey(), the same key loadStoryFromArguments reads
     * it back from.
     */
    companion object Factory {
        fun newInstance(storyInfo: StoryInfo) =
                CommentFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(BundleKeys.getStoryKey(), storyInfo)
                    }
                }
    }

    /**
     * Looks the screen name up in the AppConfig map by the comment screen key and returns an empty
     * string when there is no entry.
     */
    override fun getScreenName(): String {
        return (AppConfig.getScreenNames()[ConfigKeys.getCommentScreenKey()] as String?) ?: ""
    }

    override fun getLayoutResId(): Int = R.layout.fragment_comment

    /**
     * Created on first access, so storyInfo must already hold the story by then. onContentReady
     * calls loadStoryFromArguments before assigning rvComment.adapter, which keeps that order.
     */
    private val commentAdapter by lazy {
        //throw exception if story UUID is null
        CommentAdapter(storyInfo?.uuid ?: error("story UUID is unexectedly null")).also {
            it.setPendingClickListener(object : CommentAdapter.PendingClickListener {
                override fun onPendingClick(pendingCommentItem: PendingCommentItem) {
                    // Taps on a comment that is still sending are ignored; a pending comment in
                    // any other state gets the retry/delete dialog.
                    if (!pendingCommentItem.isSending()) {
                        showFailureDialog(pendingCommentItem)
                    }
                }
            })
            it.setSubCommentListener(object : CommentAdapter.SubCommentListener {
                override fun onSubCommentAction(commentItem: CommentItem, action: SubCommentAction) {
                    this@CommentFragment.onSubCommentAction(commentItem, action)
                }
            })
        }
    }

    //region fragment view components
    lateinit var srlComment: TBCSwipeRefreshLayout

    lateinit var recyclerViewContainer: BaseRecyclerViewContainer

    lateinit var rvComment: RecyclerView

    lateinit var etInput: TBCEditText

    lateinit var ivClose: ImageView

    lateinit var tvPublish: TBCTextView

    lateinit var tvCancel: TBCTextView

    lateinit var vInputBlocker: View
    //endregion

    private var selectedComment: CommentItem? = null
    /**
     * Set by the sub-comment screen's completion callback and consumed once by onResume to refetch
     * the list.
     */
    private var needsRefresh : Boolean = false

    override fun onContentInflated(rootView: View) {
        srlComment = rootView.findViewById(R.id.srlComment)
        recyclerViewContainer = rootView.findViewById(R.id.recyclerViewContainer)
        // The list is the container's inner RecyclerView, not a separate view found in the layout.
        rvComment = recyclerViewContainer.rvRecyclerView
        etInput = rootView.findViewById(R.id.etInput)
        ivClose = rootView.findViewById(R.id.ivClose)
        tvPublish = rootView.findViewById(R.id.tvPublish)
        tvCancel = rootView.findViewById(R.id.tvCancel)
        vInputBlocker = rootView.findViewById(R.id.vInputBlocker)
    }

    override fun onContentReady() {
        super.onContentReady()

        // Must run before anything touches commentAdapter, because its lazy initializer reads
        // storyInfo.uuid and throws when it is null.
        loadStoryFromArguments()

        ivClose.setOnClickListener {
            activity?.let {
                DeviceUtils.hideKeyboardFromFocus(it)
                // The back press runs 240 ms after the keyboard is hidden. activity is read again
                // at that moment, so nothing happens if the fragment has lost its activity in
                // between.
                Handler().postDelayed({
                    activity?.onBackPressed()
                }, 240)
            }
        }

        etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Only onTextChanged is used, so button visibility is recomputed on every edit.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateButtons(s)
            }
        })

        // Gaining focus reapplies the button rules to the current text; losing focus hides both
        // buttons whatever the input holds.
        etInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                updateButtons(etInput.text ?: "")
            } else {
                tvCancel.visibility = View.GONE
                tvPublish.visibility = View.GONE
            }
        }

        // vInputBlocker sits over the input. The first listener removes the blocker, focuses the
        // input and opens the keyboard. The second restores the blocker and logs the
        // register-popup trigger. 123 is the request code that onLoginResult handles for this
        // path.
        LoginGate.setLoginRequiredClickListener(vInputBlocker, View.OnClickListener {
            vInputBlocker.visibility = View.GONE
            FocusHelper.Companion.focusView(etInput)
            context?.let {
                DeviceUtils.showKeyboard(it, etInput)
            }
        },this,{
            vInputBlocker.visibility = View.VISIBLE
            analytics?.let {
                logTriggerRegisterPopup(it)
            }
        },123)

       // The keyboard's back key always hides Cancel, but Publish stays visible while the input
       // has non-blank text, so a typed draft can still be sent.
       etInput.keyboardCallBack = object : TBCEditText.KeyboardCallback {
           override fun onKeyboardBack() {
               tvCancel.visibility = View.GONE;
               if(etInput.text.isNullOrBlank()){
                   tvPublish.visibility = View.GONE
               }
           }
       }

        tvCancel.setOnClickListener {
            etInput.clearFocus()
            activity?.let {
                DeviceUtils.hideKeyboardFromFocus(it)
            }
        }

        tvPublish.setOnClickListener {
            submitPendingComment()
        }

        // Long-pressed items open a context menu that onContextItemSelected handles.
        registerForContextMenu(rvComment)

        activity?.let {
            // With reverseLayout set, adapter position 0 sits at the bottom. addPendingComment
            // scrolls to 0, and loadOlderComments scrolls to the old item count.
            rvComment.layoutManager = LinearLayoutManager(it, LinearLayoutManager.VERTICAL, true)
        }
        rvComment.overScrollMode = View.OVER_SCROLL_NEVER
        rvComment.adapter = commentAdapter
        // Adds 10dp of space only to the last adapter item, which the reversed layout draws at the
        // top of the list.
        rvComment.addItemDecoration(EdgeItemDecoration(endInit = {
            addSpace(resources.getDimensionPixelOffset(R.dimen.general_padding_10dp), object : EdgeItemDecoration.DecorationFilter {
                override fun shouldDecorate(index: Int, view: View?, parent: RecyclerView, state: RecyclerView.State?) =
                        index == (rvComment.adapter?.itemCount ?: 0) - 1
            })
        }))

        // Pulling loads older comments instead of reloading the newest page, and it is allowed
        // only while pagingModel reports that refreshing is possible.
        srlComment.setOnRefreshListener(object : TBCSwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadOlderComments()
            }

            override fun canRefresh(): Boolean {
                return pagingModel.canDoRefreshing()
            }
        })

        fetchCommentsNow()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loading listener is added here and removed in onDestroyView. The EventBus
        // registration is paired the same way, so logout events only reach a live view.
        addLoadingIndicatorListener(recyclerViewContainer)

        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        removeLoadingIndicatorListener(recyclerViewContainer)
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override val dismissibleTags: List<String>
        get() = listOf(
                "RequestLoginRegisterDialogFragment"
        )

    @Suppress("NON_EXHAUSTIVE_WHEN")
    override fun onLoginResult(requestCode: Int, readerInfo: ProfileInfo.ReaderInfo?) {
        // For 123, a null readerInfo means the login did not complete, so the input is left
        // unfocused.
        when (requestCode) {
            // login requested from the input blocker
            123 -> {
                readerInfo?.let {
                    FocusHelper.Companion.focusView(etInput)
                    context?.let {
                        DeviceUtils.showKeyboard(it, etInput)
                    }
                }
            }
            // login requested before reporting a comment
            124 -> {
                selectedComment?.let {
                    it.uuid?.let {
                        showReportDialog(it)
                    }
                }
                // Cleared whether or not a report dialog was shown, so a later 124 result cannot
                // reuse a stale selection.
                selectedComment = null
            }
        }
    }

    override fun onError(error: NetworkError2) {

    }

    /**
     * Runs on the main thread because it touches views. It drops unsent comments and typed text
     * once the reader is logged out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReaderLogoutEvent(readerLogoutEvent: ReaderLogoutEvent) {
        commentAdapter.clearPendingComments()
        etInput.text?.clear()
        activity?.let {
            DeviceUtils.hideKeyboardFromFocus(it)
        }
    }

    private fun loadStoryFromArguments() {
        // The safe cast gives null when the argument is missing or of another type; later calls
        // that need the uuid then do nothing.
        storyInfo = arguments?.getSerializable(BundleKeys.getStoryKey()) as? StoryInfo
    }

    private fun submitPendingComment() {
        // Returns without clearing the input when there is no context or no reader info, so the
        // draft is kept.
        val info = context?.let {
            LoginManager.getReaderInfo(it)
        } ?: return

        val pendingComment = PendingCommentItem(
                content = etInput.text.toString(),
                reader = info,
                profileAvatar = info.avatar)
        // The item is added before sending so sendComment can update its state in the adapter. The
        // input is cleared only after its text has been copied into the item.
        addPendingComment(pendingComment)
        clearInput()
        sendComment(pendingComment)
        analytics?.let {
            AnalyticsLogger.instance.logPostComment(it, storyInfo?.storyName ?: "")
        }
    }

    private fun addPendingComment(pendingComment: PendingCommentItem) {
        commentAdapter.addPendingComment(pendingComment)
        rvComment.scrollToPosition(0)
    }

    /**
     * Focused with blank text shows only Cancel; focused with text shows only Publish; unfocused
     * shows neither. For example, typing "a" into an empty focused field swaps Cancel for Publish.
     */
    private fun updateButtons(s : CharSequence){
        if (etInput.isFocused){
            if(s.isBlank()){
                tvCancel.visibility = View.VISIBLE
                tvPublish.visibility = View.GONE
            }else{
                tvCancel.visibility = View.GONE
                tvPublish.visibility = View.VISIBLE
            }
        } else {
            tvCancel.visibility = View.GONE
            tvPublish.visibility = View.GONE
        }
    }
    private fun stopRefresh() {
        srlComment.refreshComplete()
    }

    /**
     * Requests the newest page with no cursors and DEFAULT_LIMIT, then resets the paging model and
     * replaces the adapter's comments. On failure, a list that already has items gets an error
     * dialog; an empty list gets the full-screen error, whose retry calls this method again.
     * Nothing happens while the story uuid is null.
     */
    private fun fetchCommentsNow() {
        storyInfo?.uuid?.let { uuid ->
            val request = CommentAPIDataRequest(uuid, null, null, CommentAPIDataRequest.DEFAULT_LIMIT)
            val callback = object : VolleyNetworkUtil.Callback<CommentAPIData> {
                override fun onRespond(data: CommentAPIData) {
                    pagingModel.refreshPagingModel()
                    pagingModel.mergeAfter(data.getPagingModel())
                    recyclerViewContainer.setError(null)
                    val storyCommentList = data.storyCommentList
                    commentAdapter.setComments(filterBlockedComments(storyCommentList))
                }

                override fun onFail(e: NetworkError2) {
                    if (hasCommentItems()) {
                        showErrorDialog(e)
                    } else {
                        recyclerViewContainer.setError(e)
                        recyclerViewContainer.setOnGeneralErrorListener(object : GeneralErrorView.GeneralErrorListener {
                            override fun onRetry() {
                                fetchCommentsNow()
                            }

                            override fun onCancel() {
                            }
                        })
                    }
                }
            }
            onRequestStart()
            baseActivity.showProgress("")
            request.sendRequest(baseActivity, HideLoadingCallback(baseActivity, true, callback))
        }
    }

    private fun loadOlderComments() {
        // Runs only when the story uuid, the before cursor and the context are all non-null. When
        // the invoker yields null, stopRefresh runs so the spinner does not stay up.
        NullSafeInvokers.INSTANCE.invokeIfAllNotNull(storyInfo?.uuid, pagingModel.before, context) { safeStoryUUID, safeCommentBefore, safeContext ->
            val request = CommentAPIDataRequest(safeStoryUUID, safeCommentBefore, null, CommentAPIDataRequest.DEFAULT_LIMIT)
            val callback = object : VolleyNetworkUtil.Callback<CommentAPIData> {
                override fun onRespond(response: CommentAPIData) {
                    stopRefresh()
                    // Older pages are merged in without the reset that fetchCommentsNow does,
                    // keeping the cursors gathered so far.
                    pagingModel.mergeBefore(response.getPagingModel())
                    recyclerViewContainer.setError(null)
                    val storyCommentList = response.storyCommentList
                    // The count is taken before appending, so the scroll target is the first
                    // appended item. For example, with 20 items and 20 appended, it scrolls to
                    // position 20, just above the previous top in the reversed list.
                    val itemCount = commentAdapter.itemCount
                    commentAdapter.appendComments(filterBlockedComments(storyCommentList))
                    rvComment.scrollToPosition(itemCount)
                }

                override fun onFail(error: NetworkError2) {
                    stopRefresh()
                    if (hasCommentItems()) {
                        showErrorDialog(error)
                    } else {
                        recyclerViewContainer.setError(error)
                        recyclerViewContainer.setOnGeneralErrorListener(object : GeneralErrorView.GeneralErrorListener {
                            override fun onRetry() {
                                loadOlderComments()
                            }

                            override fun onCancel() {
                            }
                        })
                    }
                }
            }
            request.sendRequest(safeContext, callback)
        } ?: stopRefresh()
    }

    /**
     * When the preference hides blocked comments, blocked top-level comments are dropped and each
     * remaining item is copied without its blocked sub-comments. A null blocked flag counts as not
     * blocked, and a null sub-comment list stays null. For example, [A blocked, B with subs x
     * blocked and y] becomes [B with sub y]. Without a context, or with the preference on, the
     * list is returned as is.
     */
    private fun filterBlockedComments(commentList: List<CommentItem>): List<CommentItem> {
        context?.let { context ->
            if (!AppPreferences.instance.getShouldShowBlockedComment(context)) {
                return commentList.filterNot {
                    it.blocked ?: false
                }.map { item ->
                    item.copy(subCommentList = item.subCommentList?.filterNot { subItem ->
                        subItem.blocked ?: false
                    })
                }
            }
        }

        return commentList
    }

    /**
     * Decides between an error dialog over existing items and the full-screen error view.
     */
    private fun hasCommentItems(): Boolean {
        return commentAdapter.itemCount > 0
    }

    /**
     * Marks the item SENDING and posts it. Success removes the pending item and refetches the list
     * so the server copy appears. Failure marks it ERROR so a tap offers retry. A missing story
     * uuid marks it ERROR at once.
     */
    private fun sendComment(pendingComment: PendingCommentItem) {
        storyInfo?.uuid?.let { uuid ->
            commentAdapter.updatePendingState(pendingComment, PendingCommentItem.State.SENDING)

            context?.let {
                LoginManager.postComment(it, uuid, pendingComment.content, object : VolleyNetworkUtil.Callback<Any> {
                    override fun onRespond(data: Any) {
                        commentAdapter.removePendingComment(pendingComment)
                        fetchCommentsNow()
                    }

                    override fun onFail(e: NetworkError2) {
                        commentAdapter.updatePendingState(pendingComment, PendingCommentItem.State.ERROR)
                    }
                })
            }
        } ?: commentAdapter.updatePendingState(pendingComment, PendingCommentItem.State.ERROR)
    }

    private fun clearInput() {
        etInput.text?.clear()
    }

    private fun showFailureDialog(pendingCommentItem: PendingCommentItem) {
        buildFailureDialog(pendingCommentItem)?.show()
    }

    /**
     * Retry resends the same pending item and logs a resend; Delete drops it from the adapter.
     * Without an activity this returns null and showFailureDialog shows nothing.
     */
    private fun buildFailureDialog(pendingCommentItem: PendingCommentItem): AlertDialog? {
        return activity?.let {
            AlertDialog.Builder(it, R.style.DialogFragmentStyle)
                    .setView(createMessageView(context?.getString(R.string.comment_failed_dialog_title) ?: ""))
                    .setPositiveButton(R.string.comment_failed_btn_retry, { _, _ ->
                        sendComment(pendingCommentItem)
                        analytics?.let {
                            AnalyticsLogger.instance.logResendComment(it, storyInfo?.storyName ?: "")
                        }
                    })
                    .setNegativeButton(R.string.comment_failed_btn_delete, { _, _ ->
                        commentAdapter.removePendingComment(pendingCommentItem)
                    })
                    .create()
        }
    }

    /**
     * Uses a plain text view as the dialog body, with black text and 10dp padding on every side.
     */
    private fun createMessageView(msg: String): TextView =
            TBCTextView(context).apply {
                setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
                text = msg
                val padding = context.resources.getDimensionPixelSize(R.dimen.general_padding_10dp)
                setPadding(padding, padding, padding, padding)
            }

    /**
     * Only menu item id 0 is handled. groupId picks the comment, which is stored so the 124 login
     * result can still report it. A logged-out reader gets the login dialog; a logged-in one goes
     * straight to the report dialog. Every call is still passed to super.
     */
    override fun onContextItemSelected(item : MenuItem?) : Boolean{
        if (item != null && item.itemId == 0) {
            selectedComment = commentAdapter.getComment(item.groupId)
            context?.let {
                if(!LoginManager.isLoggedIn(it)){
                   RequestLoginRegisterDialogFragment.show(this,124)
                }else{
                    commentAdapter.getComment(item.groupId).uuid?.let {
                        showReportDialog(it)
                    }
                }
            }
        }
        return super.onContextItemSelected(item)
    }

    /**
     * Sends the story uuid, or an empty string when there is none, with the comment uuid and
     * reason. Success refetches the list; failure shows an error dialog.
     */
    override fun submitReport(commentUuid: String, reason: String) {
        context?.let {
            var uuid = storyInfo?.uuid ?: ""
            LoginManager.reportComment(it,uuid,commentUuid,reason,object : VolleyNetworkUtil.Callback<Any>{
                override fun onRespond(data: Any) {
                    fetchCommentsNow()
                }

                override fun onFail(e: NetworkError2) {
                    showErrorDialog(e)
                }
            })
        }
    }

    /**
     * Clears needsRefresh, then swaps the sub-comment screen into flContainer on the back stack.
     * Its completion callback sets the flag, and onResume here refetches when the user returns.
     * Nothing opens unless storyInfo and fragmentManager are both present.
     */
    protected fun onSubCommentAction(commentItem: CommentItem, subCommentAction: SubCommentAction) {
        needsRefresh = false
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(storyInfo, fragmentManager) { safeStoryInfo, safeFragmentManager ->
            val dialogFragment = SubCommentFragment.newInstance(safeStoryInfo, commentItem, subCommentAction).apply {
                listener = object : SubCommentFragment.Callback {
                    override fun onCompleted() {
                        needsRefresh = true
                    }
                }
            }
            safeFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.general_dismiss_fadein_enter,
                            R.anim.general_dismiss_fadein_exit,
                            R.anim.general_dismiss_fadein_enter,
                            R.anim.general_dismiss_fadein_exit)
                    .replace(R.id.flContainer, dialogFragment)
                    .addToBackStack(dialogFragment.javaClass.name)
                    .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before fetching, so each completion causes one refetch.
        if(needsRefresh){
            needsRefresh = false
            fetchCommentsNow()
        }
    }



}
