/*
 * Forwards ad requests to the game as events and does not load or show any ad itself. Each show
 * method logs and emits an "ad:" event whose JSON payload holds a "type" of 4, while preload and
 * the hide methods only log. The object keeps no state, so the methods can be called in any order.
 */
package com.melrovio.ad

import android.annotation.SuppressLint
import com.melrovio.game.GameEvent
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

@SuppressLint("StaticFieldLeak")
object AdManager {

    fun emit(event: String, payload: JSONObject) {
        GameEvent.emit(event, payload)
    }

    /**
     * Wraps the integer in a one-field JSONObject under "type"; if building it throws a
     * JSONException, the stack trace is printed and no event is emitted.
     */
    fun emit(event: String, type: Int) {
        try {
            val payload = JSONObject()
            payload.put("type", type)
            emit(event, payload)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun preload() {
        Timber.d("preload")
    }

    fun showSplash(position: String) {
        Timber.d("showSplash")
        emit("ad:splash", 4)
    }

    fun hideSplash() {
        Timber.d("hideSplash")
    }

    fun showInterstitial(position: String) {
        Timber.d("showInterstitial")
        emit("ad:interstitial", 4)
    }

    fun hideInterstitial() {
        Timber.d("hideInterstitial")
    }

    fun showReward(position: String) {
        Timber.d("showReward")
        emit("ad:reward", 4)
    }

    fun hideReward() {
        Timber.d("hideReward")
    }

    fun showDialogue(position: String) {
        Timber.d("showDialogue")
        emit("ad:dialogue", 4)
    }

    fun hideDialogue() {
        Timber.d("hideDialogue")
    }
}
