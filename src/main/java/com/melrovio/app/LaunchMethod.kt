/*
 * Enumerates launch methods, each with an integer code; Unknown is -1.
 */
package com.melrovio.app

enum class LaunchMethod(val value: Int) {
    Unknown(-1),
    User(0),
    Pull(1);
}
