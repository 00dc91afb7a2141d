/*
 * Inflates the back-on trailing card into this layout and exposes its container and text views for
 * the caller to fill. The back-on button can be reached only through the listener and state
 * setters.
 */
package com.torvedor.enterprise.android.tbc.episode.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.tbcstory.app.android.R

/**
 * The trailing card of a back-on story: the coming first episode and the back-on button.
 */
class EpisodeListBackonItemView(context: Context) : LinearLayout(context) {
    val llContainer: LinearLayout
    val tvBookName: TextView
    val tvEpisodeName: TextView
    private val bbvBackonButton: BackonButtonView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_episode_list_backon_item, this, true)
        llContainer = findViewById(R.id.llContainer)
        tvBookName = findViewById(R.id.tvBookName)
        tvEpisodeName = findViewById(R.id.tvEpisodeName)
        bbvBackonButton = findViewById(R.id.bbvBackonButton)
    }

    fun setOnBackOnButtonClickListener(listener: BackonButtonView.OnBackonButtonClickListener) {
        bbvBackonButton.onBackOnButtonClickListener = listener
    }

    /**
     * The flag goes straight to the button's setSupportedStyle; this view keeps no copy of the
     * state.
     */
    fun setBackonButtonState(isSupported: Boolean) {
        bbvBackonButton.setSupportedStyle(isSupported)
    }
}
