/*
 * Inflates one episode card into this view and exposes its container, image and text views for the
 * caller to fill and show or hide. The view holds no data or listeners of its own.
 */
package com.torvedor.enterprise.android.tbc.episode.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tbcstory.app.android.R

/**
 * One episode card of the story page: cover image, titles and the already-read marker.
 */
class EpisodeListItemView(context: Context) : LinearLayout(context) {
    val llContainer: LinearLayout
    val ivImage: ImageView
    val tvBookName: TextView
    val tvEpisodeName: TextView
    val tvReadAlready: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_episode_list_item, this, true)
        llContainer = findViewById(R.id.llContainer)
        ivImage = findViewById(R.id.ivImage)
        tvBookName = findViewById(R.id.tvBookName)
        tvEpisodeName = findViewById(R.id.tvEpisodeName)
        tvReadAlready = findViewById(R.id.tvReadAlready)
    }
}
