/*
 * States a media download can report, plus NONE for no download.
 */
package com.torvedor.enterprise.android.tbc.models.story;

public enum MediaDownloadStatus {
    DOWNLOADED, DOWNLOADING, FAILED, PENDING, NONE
}
