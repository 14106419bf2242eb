/*
 * Builds a cc.game.emit call as JavaScript text and runs it in the engine through the bridge.
 */
package com.melrovio.game

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.json.JSONObject

/**
 * Hands events to the game inside the engine, e.g. cc.game.emit("ad:splash", {"type":4}).
 */
object GameEvent {

    fun emit(event: String, data: Any) {
        // quote makes the event a JSON string literal and wrap turns data into JSON, so
        // ("keydown:4", 4) gives cc.game.emit("keydown:4", 4).
        Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit(${JSONObject.quote(event)}, ${JSONObject.wrap(data)})")
    }
}
