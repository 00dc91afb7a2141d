/*
 * Shows a modal dialog where the user scrolls through a list of labels and confirms one, then
 * reports the chosen position to a listener. The factory stores the title, the list and the
 * starting position in the fragment's arguments. readArguments loads them back into fields, and
 * bindViews looks up the views. setupDialog needs both of those done first, because it fills the
 * picker and the title from them and wires the buttons.
 */
package com.torvedor.enterprise.android.tbc.utils.ui.picker

import android.os.Bundle
import android.view.View
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.base.error.BaseDialogFragment
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView
import com.shawnlin.numberpicker.NumberPicker
import com.tbcstory.app.android.R

class PickerDialogFragment : BaseDialogFragment() {
    /**
     * Receives the picker's numeric value, which is the index into the label list, not the label
     * text.
     */
    fun interface PickerListener {
        fun onValueSelected(value: Int)
    }

    private lateinit var titleView: TBCTextView
    private lateinit var numberPicker: NumberPicker
    private lateinit var selectButton: TBCTextView
    private lateinit var cancelButton: TBCTextView

    var listener: PickerListener? = null
    /**
     * Starting index into pickerList; it is 0 when the argument is missing.
     */
    private var selectedIndex: Int = 0
    private var pickerTitle: String? = null
    private var pickerList: ArrayList<String> = arrayListOf()

    override fun getLayoutResId(): Int =
        R.layout.dialog_fragment_picker

    override val configValue: String
        get() = AppConfig.getScreenNames()[ConfigKeys.getFirstPlan()] as String? ?: ""

    override fun readArguments() {
        arguments?.let {
            pickerTitle = it.getString(BundleKeys.getPickerTitleKey())
            selectedIndex = it.getInt(BundleKeys.getPickerListInitSelectionPositionKey(), 0)
            pickerList = it.getStringArrayList(BundleKeys.getPickerListKey())
        }
    }

    override fun bindViews(rootView: View) {
        titleView = rootView.findViewById(R.id.tvPickerTitle)
        numberPicker = rootView.findViewById(R.id.npNumberPicker)
        selectButton = rootView.findViewById(R.id.tvSelectBtn)
        cancelButton = rootView.findViewById(R.id.tvCancelBtn)
    }

    override fun setupDialog() {
        setStyle(STYLE_NORMAL, R.style.PickerDialogFragmentStyle)

        // Sets up the picker only when both values are present
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(selectedIndex, pickerList) { index: Int, list: ArrayList<String> ->
            setupPicker(index, list)
        }
        // Back presses and taps outside cannot close the dialog, so it closes only through the two
        // buttons.
        isCancelable = false
        dialog.setCanceledOnTouchOutside(false)

        titleView.text = pickerTitle
    }

    private fun setupPicker(selectedIndex: Int, pickerList: ArrayList<String>) {
        numberPicker.minValue = 0
        // The range maps one-to-one onto list indices. For example, three labels give a range of
        // 0..2, with label i shown at value i.
        numberPicker.maxValue = pickerList.size - 1
        numberPicker.displayedValues = pickerList.toTypedArray()
        numberPicker.value = selectedIndex

        cancelButton.setOnClickListener {
            dismiss()
        }

        selectButton.setOnClickListener {
            // The selection is reported before the dialog is dismissed. With no listener set, the
            // dialog just closes and reports nothing.
            listener?.onValueSelected(numberPicker.value)
            dismiss()
        }
    }

    companion object Factory {
        /**
         * Stores each value under the same key readArguments reads, so a fragment recreated from
         * its arguments gets the same state back.
         */
        fun newInstance(pickerTitle: String, selectedIndex: Int, pickerList: ArrayList<String>): PickerDialogFragment {
            val fragment = PickerDialogFragment()
            val bundle = Bundle()
            bundle.putString(BundleKeys.getPickerTitleKey(), pickerTitle)
            bundle.putInt(BundleKeys.getPickerListInitSelectionPositionKey(), selectedIndex)
            bundle.putStringArrayList(BundleKeys.getPickerListKey(), pickerList)
            fragment.arguments = bundle
            return fragment
        }
    }
}
