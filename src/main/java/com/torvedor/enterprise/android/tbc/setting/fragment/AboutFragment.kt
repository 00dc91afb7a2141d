/*
 * Sets up the About list in settings and the back action of its action bar. setupContent gives the
 * RecyclerView a linear layout and a SettingAboutViewAdapter. The adapter's click listener maps an
 * item type to a URL string resource and opens that URL in TBCBrowserActivity. itemList is
 * lateinit and is assigned only in bindViews, so setupContent throws if it runs before bindViews.
 */
package com.torvedor.enterprise.android.tbc.setting.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ScreenIds
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment
import com.torvedor.enterprise.android.tbc.browser.activity.TBCBrowserActivity
import com.torvedor.enterprise.android.tbc.common.utils.ui.ItemActionListener
import com.torvedor.enterprise.android.tbc.models.toolbar.ShareTrackerItem
import com.torvedor.enterprise.android.tbc.setting.adapter.SettingAboutViewAdapter
import com.torvedor.enterprise.android.tbc.setting.adapter.SettingAboutViewAdapter.AboutItems.Companion.AboutItemType
import com.tbcstory.app.android.R

/**
 * The About screen of the settings: version, terms and privacy policy rows.
 */
class AboutFragment : BaseFragment() {

    private lateinit var itemList: RecyclerView

    override fun getLayoutId(): Int = R.layout.fragment_setting_about

    override fun bindViews(rootView: View) {
        itemList = rootView.findViewById(R.id.rvSettingAboutItemList)
    }

    override fun setupContent() {
        itemList.layoutManager = LinearLayoutManager(context)
        itemList.adapter = SettingAboutViewAdapter().apply {
            // Terms and privacy policy open their page in the in-app browser; the version row opens nothing.
            listener = SettingAboutViewAdapter.OnAboutItemClickListener { itemType ->
                val page = when (itemType) {
                    AboutItemType.CONDITION_VIEW -> R.string.settings_about_tnc_url
                    AboutItemType.PRIVACY_POLICY_VIEW -> R.string.settings_about_pp_url
                    else -> null
                }
                // context is null while the fragment is not attached; the check then skips the
                // launch instead of failing on a null context.
                val ctx = context
                if (page != null && ctx != null) {
                    val url = getString(page)
                    // The same URL string fills both of the first two values of ShareTrackerItem,
                    // and the third is null.
                    startActivity(TBCBrowserActivity.createIntent(ctx, ShareTrackerItem(url, url, null)))
                }
            }
        }
        // Every action bar item click goes back, whatever its position; long clicks and title
        // clicks do nothing.
        getActionBarView()?.onActionBarItemClickListener = object : ItemActionListener {
            override fun onItemClick(button: View, position: Int) {
                hostActivity?.onBackPressed()
            }

            override fun onItemLongClick(button: View, position: Int) {
            }

            override fun onTextClick(titleView: TextView) {
            }
        }
    }

    /**
     * A screen id with no entry in the table gives an empty name instead of null.
     */
    override fun getScreenName(): String = AppConfig.getScreenNames()[ScreenIds.instance.settingAboutId()] ?: ""
}
