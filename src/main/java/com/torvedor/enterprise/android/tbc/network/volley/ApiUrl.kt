/*
 * Assembles absolute API URLs from a target and an action. The target picks the resource segment
 * and version, and the action is a path appended after them. Both segments are resolved once at
 * construction. buildUrl then joins scheme, fixed host, version, resource and action, and
 * resourcePath gives only the resource-relative part.
 */
package com.torvedor.enterprise.android.tbc.network.volley;

abstract class ApiUrl @JvmOverloads constructor(
        private val action: String,
        private val target: ApiTarget,
        private val useHttps: Boolean = true
) {

    /**
     * Story and StoryList both resolve to "stories", so only the action tells their URLs apart.
     */
    private var resource: String = resourceOf(target)

    /**
     * Every target maps to "v1", so all built URLs share one version segment.
     */
    private var version: String = versionOf(target)

    enum class ApiTarget {
        StoryList, Story, Readers, Comments, Bookmark, Config, Landing, Backon, Notification
    }

    fun buildUrl(): String {
        val urlBuilder = StringBuilder()
        if (useHttps) {
            urlBuilder.append("https://")
        } else {
            urlBuilder.append("http://")
        }
        urlBuilder.append("api.readerapp.example/${version}/${resource}")
        if (action.isNotEmpty()) {
            // A slash is added only when the action lacks one, so "/" gives ".../stories/" and "x"
            // gives ".../stories/x", each with a single separator.
            if (!action.startsWith("/")) {
                urlBuilder.append("/")
            }
            urlBuilder.append(action)
        }
        // The tbc.api.base system property (e.g. "http://127.0.0.1:8080") stands in for the scheme
        // and host above; unset, the URL stays as built.
        val base = System.getProperty("tbc.api.base")
        if (!base.isNullOrEmpty()) {
            return base.trimEnd('/') + urlBuilder.substring(urlBuilder.indexOf("/", urlBuilder.indexOf("://") + 3))
        }
        return urlBuilder.toString()
    }

    private fun resourceOf(target: ApiTarget): String {
        return when (target) {
            ApiTarget.StoryList -> "stories"
            ApiTarget.Story -> "stories"
            ApiTarget.Readers -> "readers"
            ApiTarget.Comments -> "comments"
            ApiTarget.Bookmark -> "bookmarks"
            ApiTarget.Config -> "config"
            ApiTarget.Landing -> "landing"
            ApiTarget.Backon -> "backon"
            ApiTarget.Notification -> "notifications"
            else -> ""
        }
    }

    private fun versionOf(target: ApiTarget): String {
        return when (target) {
            else -> "v1"
        }
    }

    /**
     * Unlike buildUrl, this always inserts a slash and never checks the action, so "/" gives
     * "stories//" and an empty action gives "stories/".
     */
    fun resourcePath(): String {
        return "${resource}/${action}"
    }
}
