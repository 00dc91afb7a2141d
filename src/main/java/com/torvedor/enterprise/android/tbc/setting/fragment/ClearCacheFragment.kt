/*
 * Lets the reader free the storage taken by downloaded stories. setupContent builds the adapter's
 * mutable list from the database's stories and keeps only those whose folder under filesDir
 * exists. It then wires two callbacks: one deletes a single story's folder by position, and the
 * other deletes every listed folder. Both callbacks change cacheItems first and then call
 * notifyDataSetChanged, so the rows on screen follow the adapter's list.
 */
package com.torvedor.enterprise.android.tbc.setting.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ScreenIds
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper
import com.torvedor.enterprise.android.tbc.common.utils.ui.ItemActionListener
import com.torvedor.enterprise.android.tbc.setting.adapter.CacheClearAdapter
import com.tbcstory.app.android.R
import java.io.File

/**
 * The clear-cache screen: one row per story whose episodes are downloaded under filesDir/{storyId},
 * under the total of filesDir. Deleting a row removes that story's folder; the total row removes all.
 */
class ClearCacheFragment : BaseFragment() {

    private lateinit var itemList: RecyclerView
    private val cacheAdapter = CacheClearAdapter()

    override fun getLayoutId(): Int = R.layout.fragment_setting_clear_cache

    override fun bindViews(rootView: View) {
        itemList = rootView.findViewById(R.id.rvClearCacheItemList)
    }

    override fun setupContent() {
        // Without a context no list is built and no listener is set, so the screen stays empty.
        val context = context ?: return
        // Stories come from the reading database; only those with a download folder are listed.
        cacheAdapter.cacheItems = DatabaseHelper.companion.getOrCreate(context).allStories
                .map { CacheClearAdapter.CacheItem(File(context.filesDir, it.uuid).absolutePath, it) }
                .filter { File(it.filePath).isDirectory }
                .toMutableList()
        // removeAt drops the row and returns its item in one step, and that item's folder is then
        // deleted. A position past the end throws IndexOutOfBoundsException before any file is
        // touched.
        cacheAdapter.onItemClickListener = { position ->
            File(cacheAdapter.cacheItems.removeAt(position).filePath).deleteRecursively()
            cacheAdapter.notifyDataSetChanged()
        }
        // The folders are deleted while the list still holds their paths; clearing the list first
        // would leave nothing to delete.
        cacheAdapter.onClearAllListener = {
            cacheAdapter.cacheItems.forEach { File(it.filePath).deleteRecursively() }
            cacheAdapter.cacheItems.clear()
            cacheAdapter.notifyDataSetChanged()
        }
        itemList.layoutManager = LinearLayoutManager(context)
        itemList.adapter = cacheAdapter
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
     * Falls back to an empty name when the table has no entry for this screen id.
     */
    override fun getScreenName(): String = AppConfig.getScreenNames()[ScreenIds.instance.settingClearCacheId()] ?: ""
}
