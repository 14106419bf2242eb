/*
 * Enumerates cold and hot launch states, each with an integer code; Unknown is -1.
 */
package com.melrovio.app

enum class LaunchState(val value: Int) {
    Unknown(-1),
    Cold(0),
    Hot(1);
}
