package com.torvedor.enterprise.android.tbc.chat.b;

import com.torvedor.enterprise.android.tbc.models.story.MediaDownloadStatus;

/**
 * The interface to follow the media download progress.
 */
public interface MediaDownloadListener {
    /**
     * Whether a download is in progress.
     */
    boolean isDownloading();

    /**
     * Callback when a media download status changed.
     */
    void onStatusChanged(MediaDownloadStatus mediaDownloadStatus);
}
