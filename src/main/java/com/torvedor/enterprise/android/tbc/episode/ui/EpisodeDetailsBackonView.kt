/*
 * Inflates the back-on header layout into a vertical LinearLayout and keeps references to its
 * children. Callers fill the public text views and the vote bar directly. The back-on button stays
 * private and is reached only through the listener and state setters.
 */
package com.torvedor.enterprise.android.tbc.episode.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.tbcstory.app.android.R

/**
 * Header card of a back-on story: titles, description, the vote bar and the back-on button.
 */
class EpisodeDetailsBackonView(context: Context) : LinearLayout(context) {
    val tvBookName: TextView
    val tvAuthorName: TextView
    val tvDesc: TextView
    val bbvBackon: BackonBarView
    private val bbvBackonButton: BackonButtonView

    /**
     * The lookups run after inflating into this view; before that the view has no children to
     * find.
     */
    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_episode_details_backon, this, true)
        tvBookName = findViewById(R.id.tvBookName)
        tvAuthorName = findViewById(R.id.tvAuthorName)
        tvDesc = findViewById(R.id.tvDesc)
        bbvBackon = findViewById(R.id.bbvBackon)
        bbvBackonButton = findViewById(R.id.bbvBackonButton)
    }

    fun setOnBackOnButtonClickListener(listener: BackonButtonView.OnBackonButtonClickListener) {
        bbvBackonButton.onBackOnButtonClickListener = listener
    }

    /**
     * The listener gets the description text as shown at click time, not when the listener was
     * set.
     */
    fun setOnDescriptionClickListener(listener: (String) -> Unit) {
        tvDesc.setOnClickListener { listener(tvDesc.text.toString()) }
    }

    fun setBackonButtonState(isSupported: Boolean) {
        bbvBackonButton.setSupportedStyle(isSupported)
    }
}
