/*
 * Enumerates launch sources, each with an integer code; Unknown is -1.
 */
package com.melrovio.app

enum class LaunchSource(val value: Int) {
    Unknown(-1),
    User(1),
    JiGuang(2),
    MobTech(3),
    Zm(4);
}
