/*
 * Shows a dialog that cannot be cancelled and asks the user to accept two agreements. Each link
 * opens its page in ProtocolActivity. Acceptance goes through the checkbox, either by ticking it
 * directly or through confirm. Once it changes, the box is disabled and the callback receives true
 * 1000 ms later. Cancel reports false at once. GameActivity dismisses the dialog in its callback.
 */
package com.melrovio.app

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.zm.game.kxcy.R

class ProtocolConfirmationDialogue(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    var callback: ((dialogue: ProtocolConfirmationDialogue, ok: Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Kept in the companion object, so it counts onCreate calls across all instances.
        count++

        setContentView(R.layout.protocol_confirmation_dialogue)

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<View>(R.id.protocol1).setOnClickListener {
            ProtocolActivity.openFromApp("http://cdn.protocol-host.example/agreements/user.html")
        }

        findViewById<View>(R.id.protocol2).setOnClickListener {
            ProtocolActivity.openFromApp("http://cdn.protocol-host.example/agreements/secret.html")
        }

        val check = findViewById<ProtocolConfirmationDialogueCheckBox>(R.id.check)

        // Fires on any change. Disabling the box stops a second toggle from queuing another
        // callback.
        check.setOnCheckedChangeListener { v, _ ->
            v.isEnabled = false

            // Handler() binds to the current thread's looper; this is the UI thread here, since
            // onCreate runs there.
            Handler().postDelayed({
                callback?.invoke(this@ProtocolConfirmationDialogue, true)
            }, 1000)
        }

        findViewById<View>(R.id.cancel).setOnClickListener {
            // Sends false immediately, with no delay.
            callback?.invoke(this@ProtocolConfirmationDialogue, false)
        }

        findViewById<View>(R.id.confirm).setOnClickListener {
            // Confirm does not call back directly; it routes acceptance through the checkbox.
            check.setChecked(true, true)
        }
    }

    companion object {

        private var count: Int = 0

        fun createAndShow(
            context: Context,
            callback: ((dialogue: ProtocolConfirmationDialogue, ok: Boolean) -> Unit)?
        ): ProtocolConfirmationDialogue {

            val dialogue = ProtocolConfirmationDialogue(context, R.style.protocol_dialogue)
            dialogue.callback = callback
            dialogue.show()

            return dialogue
        }
    }
}
