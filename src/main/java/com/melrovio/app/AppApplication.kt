/*
 * Sets up the application process: Timber logging, the shared application context and, on API 28
 * and later, a WebView data directory suffix named after the current process. The companion object
 * finds the process name from /proc/<pid>/cmdline, falling back to Application.getProcessName().
 * isMainProcess tests three sources in turn against the fixed name "110". ContextHolder.init must
 * run before initializeWebView, because isMainProcess reads the context through
 * ContextHolder.getAppContext().
 */
package com.melrovio.app

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView
import common.app.context.ContextHolder
import timber.log.Timber
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

class AppApplication : Application() {
    /**
     * Webview 多进程支持
     */
    private fun initializeWebView() {
        // WebView.setDataDirectorySuffix only exists from API 28, so older versions skip the call.
        if (Build.VERSION.SDK_INT >= 28) {
            runIfMainProcess {
                WebView.setDataDirectorySuffix(getCurrentProcessName())
            }
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        Timber.d("attachBaseContext")
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        // Must come before initializeWebView, which reaches isMainProcess and therefore needs
        // ContextHolder.
        ContextHolder.init(this)
        initializeWebView()
        Timber.d("onCreate - process(%s) main(%s)", getCurrentProcessName(), isMainProcess())
    }

    companion object {
        /**
         * 从 /proc/<pid>/cmdline 读取当前进程名
         */
        private fun readCmdlineProcessName(): String? {
            var cmdline: String? = null
            try {
                // The cmdline file holds the process name padded with NUL bytes; the trim below
                // drops every character up to and including a space. If the file is empty,
                // readLine gives null, the assignment to a non-null String throws, and the catch
                // leaves the result null.
                val reader = BufferedReader(FileReader(File("/proc/${Process.myPid()}/cmdline")))
                var trim: String = reader.readLine()
                trim = trim.trim { it <= ' ' }
                reader.close()
                cmdline = trim
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return cmdline
        }

        /**
         * 通过 Application.getProcessName() 获取当前进程名
         */
        private fun getProcessName(): String? {
            return if (Build.VERSION.SDK_INT >= 28) {
                Application.getProcessName()
            } else {
                null
            }
        }

        /**
         * 判断当前是否为主进程
         */
        fun isMainProcess(): Boolean {
            val pid: Int = Process.myPid()
            val activityManager = ContextHolder.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // The process list may be null; the elvis turns that into size 0, so the loop is
            // skipped and the cmdline check runs next.
            if (activityManager.runningAppProcesses?.size ?: 0 > 0) {
                for (appProcess in activityManager.runningAppProcesses) {
                    if ((appProcess.pid == pid) && appProcess.processName == "110") {
                        return true
                    }
                }
            }
            // Fallbacks for when the process list has no matching entry: first the /proc name,
            // then the API 28 name.
            if (readCmdlineProcessName() == "110") {
                return true
            }
            if (getProcessName() == "110") {
                return true
            }
            return false
        }

        fun getCurrentProcessName(): String {
            // Prefers the /proc name; below API 28 with an unreadable cmdline the result is an
            // empty string.
            return readCmdlineProcessName() ?: getProcessName() ?: ""
        }

        fun runIfMainProcess(callback: () -> Unit) {
            if (isMainProcess()) {
                callback()
            }
        }
    }

}
