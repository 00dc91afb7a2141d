/*
 * Maps each age group to a string resource for its label. toAPIString returns the constant's own
 * name, so renaming a constant also changes what is sent.
 */
package com.torvedor.enterprise.android.tbc.setting.entity

import android.content.Context
import com.tbcstory.app.android.R

/**
 * A reader's age group, sent to the server by its name.
 */
enum class Age(val displayNameRes: Int) {
    UNDER_18(R.string.age_under_18),
    AGE_18_24(R.string.age_18_24),
    AGE_25_34(R.string.age_25_34),
    AGE_35_44(R.string.age_35_44),
    AGE_45_OR_ABOVE(R.string.age_45_or_above);

    fun toAPIString(): String = name

    companion object {
        /**
         * Builds a new mutable list on each call, in declaration order from UNDER_18 to
         * AGE_45_OR_ABOVE.
         */
        fun getAgeList(): ArrayList<Age> = arrayListOf(*values())

        fun getDisplayName(context: Context, age: Age): String = context.getString(age.displayNameRes)
    }
}
