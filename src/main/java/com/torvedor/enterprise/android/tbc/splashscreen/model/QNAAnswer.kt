/*
 * Holds one answer choice: its key, shown text and loading label, all optional and serializable.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.model

import java.io.Serializable

data class QNAAnswer(

        val answerKey: String? = null,

        val answer: String? = null,

        val loadingLabel: String? = null

) : Serializable
