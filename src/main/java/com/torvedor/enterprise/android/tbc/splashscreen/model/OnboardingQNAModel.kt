/*
 * Models one onboarding question with its optional type, answer choices and background image
 * names, with Gson reading the bg and blurBg JSON keys into the private fields; getBlurBgRes turns
 * the blur image name into a drawable id at runtime.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.model

import android.content.Context
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OnboardingQNAModel(

        val question: String,

        val type: OnboardingType? = null,

        val answers: List<QNAAnswer>,

        @SerializedName("bg")
        private val bgName: String? = null,

        @SerializedName("blurBg")
        private val blurBg: String? = null

) : Serializable {

    fun getBlurBgRes(context: Context): Int {

        var curResName = blurBg ?: ""

        // Drawable resource names carry no file extension
        when {
            // The suffix is dropped only at the end of the name, so "sky.png" becomes "sky" and
            // ".jpg" is checked only when ".png" is absent.
            curResName.endsWith(SUFFIX_PNG) -> curResName = curResName.replace(SUFFIX_PNG, "")
            curResName.endsWith(SUFFIX_JPG) -> curResName = curResName.replace(SUFFIX_JPG, "")
        }

        // getIdentifier returns 0 when no drawable of that name exists in the app package.
        return context.resources.getIdentifier(curResName, "drawable", context.packageName)
    }

    companion object {
        const val SUFFIX_PNG = ".png"
        const val SUFFIX_JPG = ".jpg"
    }
}
