/*
 * Shows the warnings passed to newInstance as one block of text, one warning per line, with an
 * agree button and a close icon. The list travels in the arguments bundle, which the fragment
 * keeps across recreation. The listener, by contrast, lives only in a field set through
 * setListener and is not in the arguments. With no listener set, agreeing just closes the dialog.
 */
package com.torvedor.enterprise.android.tbc.warning.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ScreenIds
import com.torvedor.enterprise.android.tbc.base.error.BaseDialogFragment
import com.torvedor.enterprise.android.tbc.models.warning.WarningItem
import com.tbcstory.app.android.R

/**
 * Lists a story's warnings before an episode opens. Agreeing tells the listener and closes; the
 * close icon only closes.
 */
class WarningDialogFragment : BaseDialogFragment() {

    interface WarningDialogListener {
        fun onAgree()
    }

    private var listener: WarningDialogListener? = null
    private lateinit var tvWarnings: TextView
    private lateinit var tvAgree: TextView
    private lateinit var ivClose: ImageView

    fun setListener(listener: WarningDialogListener) {
        this.listener = listener
    }

    override fun getScreenName(): String =
            AppConfig.getScreenNames()[ScreenIds.instance.storyWarningId()] as String? ?: ""

    override fun getLayoutId(): Int = R.layout.dialog_fragment_warning

    override fun bindViews(rootView: View) {
        tvWarnings = rootView.findViewById(R.id.tvWarnings)
        tvAgree = rootView.findViewById(R.id.tvAgree)
        ivClose = rootView.findViewById(R.id.ivClose)
    }

    override fun setupViews() {
        @Suppress("UNCHECKED_CAST")
        val warnings = arguments?.getSerializable(KEY_WARNINGS) as? ArrayList<WarningItem>
        // Each warning's textForDisplay is joined with a line break; for example, warnings with
        // texts A and B show as A on one line and B on the next.
        tvWarnings.text = warnings?.joinToString("\n") { it.textForDisplay } ?: ""
        tvAgree.setOnClickListener {
            // The listener runs before the dialog closes.
            listener?.onAgree()
            dismissDialog()
        }
        ivClose.setOnClickListener { dismissDialog() }
    }

    companion object {
        private const val KEY_WARNINGS = "warnings"

        fun newInstance(warnings: ArrayList<WarningItem>) = WarningDialogFragment().apply {
            arguments = Bundle().apply {
                putSerializable(KEY_WARNINGS, warnings)
            }
        }
    }
}
