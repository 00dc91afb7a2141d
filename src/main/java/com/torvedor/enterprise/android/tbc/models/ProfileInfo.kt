/*
 * Models the signed-in reader's profile as Gson-mapped, Java-serializable data nested under
 * "simpleReader". The nested reader record holds the account fields and answers two questions:
 * whether its registration type needs a password, and whether the reader authored a given story.
 */
package com.torvedor.enterprise.android.tbc.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ProfileInfo : Serializable {
    @SerializedName("simpleReader")
    var simpleReader: ReaderInfo? = null
        /**
         * Outside code can only read this property, so it is filled either by Gson writing the
         * backing field through reflection or by the class itself.
         */
        private set

    data class ReaderInfo(
        @SerializedName("uuid")
        val id: String? = null,
        @SerializedName("ageGroup")
        var ageGroup: String? = null,
        @SerializedName("avatar")
        val avatar: String = String(),
        @SerializedName("countryCode")
        val countryCode: String? = null,
        @SerializedName("displayName")
        var displayName: String? = null,
        @SerializedName("email")
        val email: String? = null,
        @SerializedName("gender")
        var gender: String? = null,
        @SerializedName("phoneNumber")
        val phoneNumber: String? = null,
        @SerializedName("status")
        val status: Status? = null,
        @SerializedName("regType")
        val regType: RegType? = null,
        @SerializedName("storyAssociationList")
        private val storyAssociationList: List<StoryAssociation>? = null
    ) : Serializable {
        enum class Status {
            ACTIVE
        }

        enum class RegType {
            FACEBOOK,
            SMS;

            /**
             * Only FACEBOOK returns false; SMS, and any constant added later, falls into else and
             * requires a password.
             */
            fun isPasswordRequiredForLogin(): Boolean {
                return when (this) {
                    FACEBOOK -> false
                    else -> true
                }
            }
        }

        enum class AssociationType {
            VIP,
            AUTHOR
        }

        data class StoryAssociation(
            val type: AssociationType? = null,
            val uuid: String? = null
        ) : Serializable

        /**
         * A VIP association with the same story does not count, and a null association list yields
         * false.
         */
        fun isAuthor(storyUUID: String) = storyAssociationList?.any { association ->
            association.type == AssociationType.AUTHOR && association.uuid == storyUUID
        } ?: false
    }
}
