/*
 * Routes taps from the episode list adapter to the owning StoryEpisodeListFragment. An item tap is
 * gated first on storage permission and then on content warnings before the fragment downloads
 * scene content. The permission and warning dialogs get listeners that hold this handler and the
 * tapped position, so they can resume that flow. Backon taps require a cached login. Extra-info
 * taps log analytics and open a link or a list dialog, and a retry re-requests data for the
 * storyInfo given at construction.
 */
package com.torvedor.enterprise.android.tbc.episode.fragment

import com.torvedor.enterprise.android.tbc.common.cache.StoryWarningHelper
import com.torvedor.enterprise.android.tbc.episode.adapter.EpisodeListAdapter
import com.torvedor.enterprise.android.tbc.episode.helper.LinkOpener
import com.torvedor.enterprise.android.tbc.episode.request.AdditionalInfoDialog
import com.torvedor.enterprise.android.tbc.episode.request.PermissionRequestListener
import com.torvedor.enterprise.android.tbc.episode.request.StoryDownloadConfirmListener
import com.torvedor.enterprise.android.tbc.episode.request.StoryEpisodeListFragment
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.login.verification.LoginGate
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.permission.dialog.ReadWriteStoragePermissionDialog
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logAdditionalButton
import com.torvedor.enterprise.android.tbc.warning.dialog.WarningDialogFragment

class EpisodeActionHandler(val fragment: StoryEpisodeListFragment,
                           val storyInfo: StoryInfo) : EpisodeListAdapter.EpisodeActionListener {
    override fun onItemClick(position: Int) {
        // If permission is already granted, the dialog is skipped. If permission is missing and
        // there is no host activity, the tap is dropped silently.
        if (fragment.hasStoragePermissions()) {
            showWarningThenPurchase(storyInfo, position)
        } else if (fragment.hostActivity != null) {
            ReadWriteStoragePermissionDialog().apply {
                setListener(PermissionRequestListener(this@EpisodeActionHandler, position))
            }.let {
                // If the fragment has no fragment manager, the dialog is built but never shown.
                fragment.fragmentManager?.let { fm ->
                    it.show(fm, ReadWriteStoragePermissionDialog::class.java.name)
                }
            }
        }
    }

    private fun showWarningThenPurchase(info: StoryInfo, position: Int) {
        fragment.context?.let { context ->
            val warnings = StoryWarningHelper.companion.filterWarningItems(context, info.warningList)
            if (StoryWarningHelper.companion.requiresWarning(context, info)) {
                WarningDialogFragment.newInstance(warnings).apply {
                    setListener(StoryDownloadConfirmListener(this@EpisodeActionHandler, context, info, position))
                }.show(
                        fragment.childFragmentManager,
                        "WarningViewDialogFragment")
            } else {
                fragment.downloadSceneContent(info, position)
            }
        }
    }

    override fun onBackOnClick() {
        fragment.context?.let { context ->
            if (!LoginManager.hasCachedLogin(context)) {
                // Without a cached login, the login screen opens and no Backon request is sent.
                LoginGate.openLogin(fragment, 0)
            } else {
                fragment.sendBackonRequest()
            }
        }
    }

    override fun onAdditionalInfoClick(link: String, name: String?, position: Int) {
        fragment.analytics?.let {
            val storyName = fragment.getStoryInfo()?.storyName ?: ""
            logAdditionalButton(it, storyName, position, link, name ?: "")
        }
        val activity = fragment.activity
        // Analytics is logged even when no link opens. A null or empty name, or a missing
        // activity, skips opening the link.
        if (activity != null && name?.isNotEmpty() == true) {
            LinkOpener.INSTANCE.openLink(activity, name, link, fragment.analytics)
        }
    }

    override fun onAdditionalInfoListClick(list: List<StoryInfo.AdditionalInfo>) {
        fragment.fragmentManager?.let { fm ->
            val infoList = ArrayList<StoryInfo.AdditionalInfo>().apply { addAll(list) }
            AdditionalInfoDialog.FACTORY.newInstance(infoList,
                    fragment.getStoryInfo()).show(fm, "AdditionalInfoDialogFragment")
        }
    }

    override fun onErrorRetry() {
        fragment.requestStoryApiData(storyInfo)
    }
}
