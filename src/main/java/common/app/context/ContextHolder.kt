/*
 * Keeps the application context of whatever context init receives, so holding it never keeps an
 * activity alive; getAppContext before init throws.
 */
package common.app.context

import android.annotation.SuppressLint
import android.content.Context

/**
 * Holds the application context that AppApplication gives it on start, for code without a context.
 */
@SuppressLint("StaticFieldLeak")
object ContextHolder {

    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getAppContext(): Context = context
}
