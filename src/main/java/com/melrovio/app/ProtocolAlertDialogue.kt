/*
 * Shows a centred, full-width dialog that cannot be cancelled. It has confirm and cancel buttons,
 * which report true or false through the callback. The dialog does not dismiss itself; the
 * callback must.
 */
package com.melrovio.app

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.zm.game.kxcy.R

class ProtocolAlertDialogue(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * With a null callback, the buttons do nothing.
     */
    var callback: ((dialogue: ProtocolAlertDialogue, ok: Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.protocol_alert_dialogue)

        // Back and outside taps cannot close the dialog, so only the two buttons end it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Applied after setContentView: full width, height wrapped to the content, centred.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)

        findViewById<View>(R.id.confirm).setOnClickListener {
            callback?.invoke(this@ProtocolAlertDialogue, true)
        }

        findViewById<View>(R.id.cancel).setOnClickListener {
            callback?.invoke(this@ProtocolAlertDialogue, false)
        }
    }

    companion object {
        fun createAndShow(
            context: Context,
            callback: ((dialogue: ProtocolAlertDialogue, ok: Boolean) -> Unit)?
        ): ProtocolAlertDialogue {

            val dialogue = ProtocolAlertDialogue(context, R.style.protocol_dialogue)
            // Set before show, so it is in place before any button can be pressed.
            dialogue.callback = callback
            dialogue.show()

            return dialogue
        }
    }
}
