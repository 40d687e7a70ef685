/*
 * Contract for buttons exposing an optional asset descriptor for their sound.
 */
package com.velrifen.FunnyTunes.utils.customView.soundButtons.core

import android.content.res.AssetFileDescriptor

interface SoundButton{
    val soundAssetFileDescriptor: AssetFileDescriptor?
}
