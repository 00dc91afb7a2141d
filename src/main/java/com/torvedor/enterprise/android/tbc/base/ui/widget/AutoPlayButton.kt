/*
 * Text-view toggle that shows the on or off auto play label for its status. Setting mStatus, from
 * code or from a tap, redraws the label at once, and the init block draws the STOP label before
 * any tap.
 */
package com.torvedor.enterprise.android.tbc.base.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView
import com.tbcstory.app.android.R

/**
 * Switch for auto play. Each tap flips the status first, then calls mOnClickListener, which reads
 * the new status.
 */
class AutoPlayButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle)
    : TBCTextView(context, attrs, defStyleAttr) {

    enum class PlayStatus {
        PLAY,
        STOP
    }

    var mStatus: PlayStatus = PlayStatus.STOP
        set(value) {
            field = value
            updateText()
        }

    var mOnClickListener: (() -> Unit)? = null

    init {
        updateText()
        setOnClickListener {
            // From STOP a tap gives PLAY, and from PLAY it gives STOP; the setter relabels the
            // button before the callback runs.
            mStatus = if (mStatus == PlayStatus.PLAY) PlayStatus.STOP else PlayStatus.PLAY
            mOnClickListener?.invoke()
        }
    }

    private fun updateText() {
        setText(if (mStatus == PlayStatus.PLAY) R.string.auto_play_on else R.string.auto_play_off)
    }
}
