/*
 * Carries a URL, its text content and an optional share type as one Serializable value.
 */
package com.torvedor.enterprise.android.tbc.models.toolbar

import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger
import java.io.Serializable

data class ShareTrackerItem(
    val mUrl: String, val mContent: String,
    val shareType: AnalyticsLogger.ShareType?
) : Serializable
