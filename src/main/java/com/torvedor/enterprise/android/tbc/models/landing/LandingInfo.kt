/*
 * Models a list of landing items, each either a promotion or a story. Both variants serialize
 * their payload under the same name "content" and share the contentType field from the sealed
 * base.
 */
package com.torvedor.enterprise.android.tbc.models.landing

import com.google.gson.annotations.SerializedName
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import java.io.Serializable

class LandingInfo : Serializable {
    val landingItemList = arrayListOf<LandingInfoSealedItem>()

    sealed class LandingInfoSealedItem : Serializable {
        // Starts as null and nothing here sets it, so readers must handle a missing type.
        @SerializedName("contentType")
        var contentType: LandingContentType? = null

        data class LandingPromotion(private val promotionInfo: Promotion) : LandingInfoSealedItem() {
            @SerializedName("content")
            val promotion = promotionInfo
        }

        data class LandingStory(private val story: StoryInfo) : LandingInfoSealedItem() {
            @SerializedName("content")
            val storyInfo = story
        }
    }
}
