/*
 * Describes one media file by its URL, size and checksum, all kept as strings.
 */
package com.torvedor.enterprise.android.tbc.models.story

data class FileInfo(
    val url: String,
    val size: String,
    val checksum: String
)
