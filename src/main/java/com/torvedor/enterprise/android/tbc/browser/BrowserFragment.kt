/*
 * Shows an in-app WebView that opens the URL of a ShareTrackerItem handed over in the fragment
 * arguments, under a toolbar with close, back, forward, share and reload actions. newInstance puts
 * the item in a Bundle, and onContentReady reads it back through readArguments, configures the
 * WebView and loads the item's URL. The WebViewClient sends URLs that DeepLinkParser accepts to
 * MainActivity and loads all other URLs in place. Its page callbacks drive the progress bar, the
 * title text and the enabled state of the back and forward toolbar views. Every later method uses
 * the lateinit view fields, so onContentInflated must run before any of them.
 */
package com.torvedor.enterprise.android.tbc.browser

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.MainActivity
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCToolBarContainer
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView
import com.torvedor.enterprise.android.tbc.deeplink.parser.DeepLinkParser
import com.torvedor.enterprise.android.tbc.models.toolbar.ShareTrackerItem
import com.torvedor.enterprise.android.tbc.models.toolbar.ToolbarItem
import com.torvedor.enterprise.android.tbc.toolbar.builders.ToolbarItemList
import com.torvedor.enterprise.android.tbc.others.ToolbarShareFragment
import com.torvedor.enterprise.android.tbc.toolbar.views.GoButtonView
import com.tbcstory.app.android.R

class BrowserFragment : BaseFragment() {

    private lateinit var llToolbarContainer: TBCToolBarContainer
    private lateinit var pbLoading: ProgressBar
    private lateinit var tvWebsiteTitle: TBCTextView
    private lateinit var vWebView: WebView
    /**
     * Stays null until readArguments finds an item of the right type, and while it is null the
     * share button does nothing.
     */
    private var shareItem: ShareTrackerItem? = null

    override fun getScreenName(): String {
        // A missing or null entry for the browser key gives an empty name, but a non-String entry
        // makes the cast throw.
        return AppConfig.getScreenNames()[ConfigKeys.getBrowserKey()] as String? ?: ""
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_tbc_browser
    }

    fun getShareItem(): ShareTrackerItem? {
        return shareItem
    }

    fun setShareItem(shareTrackerItem: ShareTrackerItem?) {
        if (shareItem != shareTrackerItem) {
            shareItem = shareTrackerItem
        }
    }

    override fun onContentInflated(rootView: View) {
        llToolbarContainer = rootView.findViewById(R.id.llToolbarContainer)
        tvWebsiteTitle = rootView.findViewById(R.id.tvWebsiteTitle)
        pbLoading = rootView.findViewById(R.id.pbLoading)
        vWebView = rootView.findViewById(R.id.vWebView)
    }

    /**
     * The toolbar is built first because onPageFinished looks up its go-buttons by tag.
     * readArguments has to run before the final loadUrl so that shareItem is set.
     */
    override fun onContentReady() {
        setupToolbar()

        readArguments()

        vWebView.setOnKeyListener(BackKeyListener())
        vWebView.webChromeClient = WebChromeClient()
        vWebView.settings.javaScriptEnabled = true
        vWebView.isHorizontalScrollBarEnabled = true
        vWebView.isVerticalScrollBarEnabled = true
        vWebView.settings.domStorageEnabled = true
        vWebView.webViewClient = object : WebViewClient() {
            // Returning true for every URL stops the WebView from navigating by itself, so
            // ordinary links load only through the explicit loadUrl below. A null URL, or a deep
            // link that arrives while the fragment has no activity, is dropped.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let {
                    // Deep links are handed to MainActivity, other URLs stay in this WebView
                    if (DeepLinkParser.isDeepLink(it)) {
                        activity?.let { activity ->
                            val intent: Intent = Intent(activity, MainActivity::class.java)

                            intent.putExtra("DEEP_LINK_INTENT_KEY", it)
                            // With CLEAR_TOP, an existing MainActivity in the task is brought
                            // forward and the activities above it are finished, this browser's
                            // activity included.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

                            startActivity(intent)
                        }
                    } else {
                        vWebView.loadUrl(it)
                    }
                }

                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                pbLoading.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // The bar stays visible when a page reports finished while its progress is still
                // below 100.
                if (vWebView.progress == 100) {
                    pbLoading.visibility = View.INVISIBLE
                }
                tvWebsiteTitle.text = vWebView.title

                updateNavState()
                super.onPageFinished(view, url)
            }
        }
        vWebView.loadUrl(shareItem?.mUrl)
    }

    private fun setupToolbar() {
        val toolbarItemList = ToolbarItemList()
        toolbarItemList.getItems().addAll(createToolbarItems())
        toolbarItemList.attachTo(llToolbarContainer, this)
    }

    private fun createToolbarItems(): MutableList<ToolbarItem> {
        val items = mutableListOf<ToolbarItem>()

        // The "goBack" and "goForward" tags given here are the keys that findItemView uses later.
        // The two booleans are passed the same way for all five items.
        items.add(ToolbarItem(R.drawable.home_icon_close, object : TBCToolBarContainer.ToolbarItemListener {
            override fun onClick() {
                // This routes to the activity's back handling and does not go through the WebView
                // history, so it leaves the screen even when there are pages to go back to.
                activity?.onBackPressed()
            }
        }, "close", true, false))
        items.add(ToolbarItem(R.drawable.home_icon_browser_back, object : TBCToolBarContainer.ToolbarItemListener {
            override fun onClick() {
                if (vWebView.canGoBack())
                    vWebView.goBack()
            }
        }, "goBack", true, false))
        items.add(ToolbarItem(R.drawable.home_icon_browser_next, object : TBCToolBarContainer.ToolbarItemListener {
            override fun onClick() {
                if (vWebView.canGoForward())
                    vWebView.goForward()
            }
        }, "goForward", true, false))
        items.add(ToolbarItem(R.drawable.home_icon_share, object : TBCToolBarContainer.ToolbarItemListener {
            override fun onClick() {
                // Nothing is shown when there is no item or context, or when newInstance returns
                // null.
                val item = getShareItem() ?: return
                context?.let { context ->
                    ToolbarShareFragment.newInstance(context, item)?.let { fragment ->
                        fragment.show(childFragmentManager, "ToolbarShareFragment")
                    }
                }

            }
        }, "share", true, false))
        items.add(ToolbarItem(R.drawable.home_icon_replay, object : TBCToolBarContainer.ToolbarItemListener {
            override fun onClick() {
                vWebView.reload()
            }
        }, "refresh", true, false))

        return items
    }

    /**
     * Runs after each page finish, so the arrows follow the history of the last completed load.
     * For example, on the first page canGoBack is false and the back item is set as unable to go.
     */
    private fun updateNavState() {
        val goBack = getGoBackItem()
        val goForward = getGoForwardItem()

        goBack.setCanGo(vWebView.canGoBack())
        goForward.setCanGo(vWebView.canGoForward())
    }

    private fun getGoBackItem(): GoButtonView {
        // The tag must match the one given in createToolbarItems, and that view must be a
        // GoButtonView or the cast throws.
        return llToolbarContainer.findItemView("goBack") as GoButtonView
    }

    private fun getGoForwardItem(): GoButtonView {
        return llToolbarContainer.findItemView("goForward") as GoButtonView
    }

    /**
     * If there are no arguments, shareItem is left unchanged. A value of another type under the
     * key becomes null through the safe cast.
     */
    override fun readArguments() {
        arguments?.apply {
            val shareItem = this.getSerializable(BundleKeys.getShareTrackerItemKey()) as? ShareTrackerItem
            setShareItem(shareItem)
        }
    }

    /**
     * The listener handles only a key-down of Back, and only when the WebView has history. Every
     * other case returns false, so the event passes on and the host's normal back handling runs.
     * The cast assumes the listener is attached to a WebView, which holds here because only
     * vWebView uses it.
     */
    private class BackKeyListener : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (event?.action == KeyEvent.ACTION_DOWN) {
                val webView = v as WebView
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        if (webView.canGoBack()) {
                            webView.goBack()
                            return true
                        }
                    }
                }
            }
            return false
        }
    }


    companion object {
        /**
         * This is the only way shown to put the item in the arguments. It uses the same BundleKeys
         * key that readArguments reads, so the two must stay in step.
         */
        fun newInstance(shareItem: ShareTrackerItem): BrowserFragment {
            val fragment = BrowserFragment()
            val bundle = Bundle()
            bundle.putSerializable(BundleKeys.getShareTrackerItemKey(), shareItem)
            fragment.arguments = bundle
            return fragment
        }
    }
}
