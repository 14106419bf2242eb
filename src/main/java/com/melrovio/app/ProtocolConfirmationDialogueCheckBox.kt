/*
 * Keeps its own copy of the listener it is given, so that setChecked with notify false can detach
 * the listener from the CheckBox, change the state and reattach it.
 */
package com.melrovio.app

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox

/**
 * A CheckBox that can also be set without telling its checked-change listener.
 */
class ProtocolConfirmationDialogueCheckBox(context: Context, attrs: AttributeSet?) : CheckBox(context, attrs) {

    private var listener: OnCheckedChangeListener? = null

    override fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
        super.setOnCheckedChangeListener(listener)
    }

    fun setChecked(checked: Boolean, notify: Boolean) {
        if (notify) {
            isChecked = checked
            return
        }
        // With the listener detached around the change, no callback fires; a null listener stays
        // null afterwards.
        super.setOnCheckedChangeListener(null)
        isChecked = checked
        super.setOnCheckedChangeListener(listener)
    }
}
