/*
 * Advertised apps by numeric id; RANDOM asks for a runtime pick.
 */
package com.velrifen.adfeature

enum class AdType(val id: Int) {
    FUNNY_TUNES(0),
    ISPEAK(1),
    MATHY(2),
    RANDOM(10)
}
