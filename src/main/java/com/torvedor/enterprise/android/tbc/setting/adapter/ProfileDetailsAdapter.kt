/*
 * Lists profile rows for a RecyclerView: name, gender and age group, plus a change-password row
 * when the reader's registration type requires a password. The row order lives in ViewItems, a
 * singleton object whose list is shared by every adapter instance. setReaderInfo stores new info,
 * rebuilds that list only when the info differs from the stored one, and then calls
 * notifyDataSetChanged. DetailViewHolder looks up each position's row type, fills the title and
 * content from readerInfo, and reports taps through listener.
 */
package com.torvedor.enterprise.android.tbc.setting.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.setting.entity.Age
import com.torvedor.enterprise.android.tbc.setting.entity.Gender
import com.torvedor.enterprise.android.tbc.setting.ui.ProfileDetailsItemView
import com.tbcstory.app.android.R

internal class ProfileDetailsAdapter: RecyclerView.Adapter<ProfileDetailsAdapter.ProfileViewHolder>() {

    /**
     * Stays null until setReaderInfo is called; while it is null, bind sets titles but leaves
     * content text unchanged.
     */
    private var readerInfo: ProfileInfo.ReaderInfo?= null

    // The item list is shared by all adapter instances
    private object ViewItems {
        val instance = ViewItemList()
        val viewItems = mutableListOf<ViewItemType>()
    }

    private class ViewItemList {
        /**
         * Delegates to ViewItems.viewItems, so every ViewItemList reads and writes the same list.
         */
        val items: MutableList<ViewItemType>
            get() = ViewItems.viewItems
        val count: Int
            get() {
                return items.size
            }

        fun reset(info: ProfileInfo.ReaderInfo?) {
            // The clear must come first, because populateItems only adds rows to an empty list.
            items.clear()
            populateItems(info)
        }

        fun getItemType(position: Int): ViewItemType? {
            // Out-of-range positions give null instead of throwing; with three rows, position 3
            // returns null.
            return if (items.size > position) {
                items[position]
            } else {
                null
            }
        }

        private fun populateItems(info: ProfileInfo.ReaderInfo?) {
            if (items.isEmpty()) {
                items.add(ViewItemType.USER_NAME_VIEW)
                items.add(ViewItemType.GENDER_VIEW)
                items.add(ViewItemType.AGE_LEVEL_VIEW)
                // Null info or a null regType leaves the list at three rows.
                if (info?.regType?.isPasswordRequiredForLogin() == true) {
                    items.add(ViewItemType.CHANGE_PASSWORD_VIEW)
                }
            }
        }
    }

    enum class ViewItemType(val type: Int) {
        USER_NAME_VIEW(0),
        GENDER_VIEW(1),
        AGE_LEVEL_VIEW(2),
        CHANGE_PASSWORD_VIEW(3),
    }

    var listener: ProfileItemListener? = null

    interface ProfileItemListener {
        /**
         * The item is null when the tapped position had no row type.
         */
        fun onItemClick(item: ViewItemType?)
    }

    abstract inner class ProfileViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        abstract fun bind(position: Int)
    }

    inner class DetailViewHolder(private val detailView: ProfileDetailsItemView): ProfileViewHolder(detailView) {

        private val context: Context = detailView.context

        override fun bind(position: Int) {
            // A null type skips all content binding, but the click listener below is still set.
            val type = ViewItems.instance.getItemType(position)
            type?.let {
                when (type) {
                    ProfileDetailsAdapter.ViewItemType.USER_NAME_VIEW -> {
                        detailView.setContainItemTitle(context.getString(R.string.settings_profile_details_title_name))
                        readerInfo?.let {
                            detailView.tvDetailsContent.text = it.displayName
                        }
                    }
                    ProfileDetailsAdapter.ViewItemType.GENDER_VIEW -> {
                        detailView.setContainItemTitle(context.getString(R.string.settings_profile_details_edit_gender_title))
                        readerInfo?.gender?.let {
                            // The stored gender is uppercased before the enum lookup;
                            // Gender.valueOf throws IllegalArgumentException when no constant
                            // matches.
                            detailView.tvDetailsContent.text = Gender.getDisplayName(context, Gender.valueOf(it.uppercase()))
                        }
                    }
                    ProfileDetailsAdapter.ViewItemType.AGE_LEVEL_VIEW -> {
                        detailView.setContainItemTitle(context.getString(R.string.settings_profile_details_edit_gedner_picker_title))
                        readerInfo?.ageGroup?.let {
                            // Unlike gender, the age group string goes to Age.valueOf without case
                            // change.
                            detailView.tvDetailsContent.text = Age.getDisplayName(context, Age.valueOf(it))
                        }
                    }
                    ProfileDetailsAdapter.ViewItemType.CHANGE_PASSWORD_VIEW -> {
                        // This row only sets the content text and makes no setContainItemTitle
                        // call.
                        detailView.tvDetailsContent.text = context.getString(R.string.settings_profile_details_item_edit_password_title)
                    }
                }
            }

            detailView.setOnClickListener {
                listener?.onItemClick(type)
            }
        }
    }

    /**
     * There is one row layout, so viewType is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder {
        val itemView = ProfileDetailsItemView(parent.context)

        return DetailViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return ViewItems.instance.count
    }

    private fun updateReaderInfo(info: ProfileInfo.ReaderInfo?) {
        // The != check calls equals, so an equal info object skips the list rebuild.
        if (readerInfo != info) {
            readerInfo = info
            ViewItems.instance.reset(readerInfo)
        }
    }

    fun setReaderInfo(info: ProfileInfo.ReaderInfo) {
        updateReaderInfo(info)
        // The adapter is refreshed even when updateReaderInfo skipped the rebuild.
        notifyDataSetChanged()
    }

    fun getReaderInfo(): ProfileInfo.ReaderInfo? {
        return readerInfo
    }
}
