package com.torvedor.enterprise.android.tbc.setting.entity

import android.content.Context
import com.tbcstory.app.android.R

/**
 * A reader's gender, sent to the server by its upper-case name.
 */
enum class Gender(val displayNameRes: Int) {
    MALE(R.string.gender_male),
    FEMALE(R.string.gender_female),
    OTHER(R.string.gender_other);

    fun toAPIString(): String = name

    companion object {
        fun getGenderList(): ArrayList<Gender> = arrayListOf(*values())

        fun getDisplayName(context: Context, gender: Gender): String = context.getString(gender.displayNameRes)
    }
}
