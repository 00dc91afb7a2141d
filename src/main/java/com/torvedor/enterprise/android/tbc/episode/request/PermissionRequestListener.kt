/*
 * Bridges the storage permission dialog to the runtime permission request for a tapped episode
 * item. When the user allows, the action handler's fragment requests write and read storage
 * access; once they are granted, the click at the saved position is replayed through onItemClick.
 * A denial, or exiting the dialog, leaves everything as it is.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import com.permission.library.core.callback.PermissionCallback
import com.torvedor.enterprise.android.tbc.episode.fragment.EpisodeActionHandler
import com.torvedor.enterprise.android.tbc.permission.dialog.ReadWriteStoragePermissionDialog

class PermissionRequestListener (
        private val listener: EpisodeActionHandler,
        private val position: Int
) : ReadWriteStoragePermissionDialog.ActionListener {

    override fun onAllow() {
        listener.fragment.requestPermissionsForResult(StoryEpisodeListFragment.requestCode,
                arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"),
                object : PermissionCallback {
                    override fun onPermissionGranted() {
                        listener.onItemClick(position)
                    }

                    override fun onPermissionDenied(strings: Array<String>) {
                    }
                }
        )
    }

    override fun onExit() {
        // Do nothing
    }
    
}
