/*
 * Wraps a dotted version string, checks that it begins with numeric parts, reads its major number
 * and orders two versions. Only the major lookup runs the validity check itself; the comparison
 * parses the parts directly.
 */
package com.torvedor.enterprise.android.tbc.models.config

import android.content.Context
import java.io.Serializable

/**
 * data class XmlVersion
 */
data class XmlVersion(val xmlVersionString: String) : Serializable {

    companion object {
        const val VERSION_CODE_SEPARATOR = "."
        const val FORMAT_3_DIGITS = "\\d+\\.\\d+\\.\\d+"
        const val FORMAT_2_DIGITS = "\\d+\\.\\d+"

        fun getXmlVersionMessage(context: Context, xmlVersion: XmlVersion?): XmlVersionMessage? {
            var xmlVersionMessage: XmlVersionMessage? = null

            return xmlVersionMessage
        }
    }

    /**
     * Returns the number before the first dot, for example 3 for "3.1.4"; an invalid string throws
     * IllegalStateException before any parsing is tried.
     */
    fun getMajorVersionEnsureValid(): Int {
        if (isVersionValid()) {
            return xmlVersionString.split(VERSION_CODE_SEPARATOR)[0].toInt()
        } else {
            throw IllegalStateException("invalid version")
        }
    }

    /**
     * Parts are compared pairwise from the left and parts past the end of the shorter list are
     * ignored, so "1.10" beats "1.9", while "1.2.1" against "1.2" gives false, as do equal
     * versions.
     */
    fun isHigherVersionThan(another: XmlVersion): Boolean {
        val currentVersionList = xmlVersionString.split(VERSION_CODE_SEPARATOR)
        val comparedVersionList = another.xmlVersionString.split(VERSION_CODE_SEPARATOR)
        var result: Boolean? = null
        currentVersionList.forEachIndexed { index, s ->
            val currentCode = s.toInt()
            val compareToSubcode = if (comparedVersionList.size > index) comparedVersionList[index].toInt() else null
            compareToSubcode?.let {
                // the first differing part decides the result
                if (result == null) {
                    if (currentCode > it) {
                        result = true
                    } else if (it > currentCode) {
                        result = false
                    }
                }
            }
        }
        return result ?: false
    }

    fun isVersionValid(): Boolean {
        // Only the start is anchored, so text after the leading digits-dot-digits is allowed; for
        // example "2.10-beta" counts as valid.
        if (Regex("^$FORMAT_3_DIGITS").containsMatchIn(xmlVersionString) ||
                Regex("^$FORMAT_2_DIGITS").containsMatchIn(xmlVersionString)) {
            return true
        } else {
            return false
        }

    }

    /**
     * isError is true only for XmlVersionError.
     */
    sealed class XmlVersionMessage(val message: String, val isError: Boolean = false) {
        class XmlVersionError(message: String) : XmlVersionMessage(message, true)

        class XmlVersionWarning(message: String) : XmlVersionMessage(message, false)
    }
}
