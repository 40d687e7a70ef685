/*
 * Image button that switches between a normal and a pressed bitmap on each onPress call, and
 * supplies a sound asset chosen by its instrument key and color. The constructor reads the color
 * from the SoundImageButton_buttonColor attribute. setInstrumentKey must then be called to load
 * both bitmaps through BitmapCache and show the normal one. The same key and color build the mp3
 * path that soundAssetFileDescriptor resolves through SoundAssetDescriptorCache. Detaching from
 * the window clears both bitmap fields, and they stay null until setInstrumentKey runs again.
 */
package com.velrifen.FunnyTunes.utils.customView.soundButtons

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import androidx.appcompat.widget.AppCompatImageButton
import com.velrifen.FunnyTunes.R
import com.velrifen.FunnyTunes.utils.customView.soundButtons.core.BackgroundSoundButton
import java.io.File
import java.util.HashMap

class SoundImageButton : AppCompatImageButton, BackgroundSoundButton {
    /**
     * Integer color code that picks both the image name and the sound file number; it is RED
     * unless the layout attribute sets it.
     */
    private var buttonColor: Int = RED
    private var pressedDrawable: Bitmap? = null
    private var normalDrawable: Bitmap? = null
    private var isButtonPressed: Boolean = false
    private var instrumentKey: String? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SoundImageButton, 0, 0)

        try {
            // Falls back to RED when the attribute is absent; recycle sits in finally so the typed
            // array is released even if the read throws.
            buttonColor = typedArray.getInt(R.styleable.SoundImageButton_buttonColor, RED)
        } finally {
            typedArray.recycle()
        }
    }

    fun setInstrumentKey(context: Context?, instrumentKey: String) {
        // A null context returns early and leaves the key and bitmaps unchanged.
        if (context == null) {
            return
        }
        this.instrumentKey = instrumentKey

        // For key "piano" and GREEN this gives snd/backsnd_ref/piano_green_normal.png on a system
        // whose separator is a slash.
        val normalKey = FILE_PATH + instrumentKey + "_" + colors[buttonColor] + "_normal.png"
        val pressedKey = FILE_PATH + instrumentKey + "_" + colors[buttonColor] + "_pressed.png"
        Log.d(TAG, "setInstrumentKey: normal = $normalKey, pressed = $pressedKey")

        normalDrawable = BitmapCache.getBitmap(context, normalKey)
        pressedDrawable = BitmapCache.getBitmap(context, pressedKey)
        // set normal by default
        setImageBitmap(normalDrawable)
    }

    override fun onPress(): Boolean {
        // Each call flips the state, so successive presses alternate between pressed and normal;
        // the new state is returned.
        isButtonPressed = !isButtonPressed
        Log.d(TAG, "onPress: isButtonPressed: $isButtonPressed")
        if (isButtonPressed) {
            super.setImageBitmap(pressedDrawable)
        } else {
            super.setImageBitmap(normalDrawable)
        }
        return isButtonPressed
    }

    override fun unPress() {
        // Flips back through onPress only when pressed; on an unpressed button it does nothing.
        if (isButtonPressed) {
            onPress()
        }
    }

    override val soundAssetFileDescriptor: AssetFileDescriptor?
        get() {
            // Uses the numeric color, not its name: key "piano" with GREEN resolves to
            // snd/piano/Sounds/piano_sound2.mp3.
            val fullPath =
                "snd" + File.separator + instrumentKey + File.separator + "Sounds" + File.separator + instrumentKey + "_sound" + buttonColor + ".mp3"
            return SoundAssetDescriptorCache.getSoundAssetFileDescriptor(context, fullPath)
        }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drop the bitmap references
        normalDrawable = null
        pressedDrawable = null
    }

    companion object {
        private const val TAG = "SoundImageButton"
        private const val RED = 1
        private const val GREEN = 2
        private const val YELLOW = 3

        /**
         * Maps the color code to the name used in image file names.
         */
        private val colors = object : HashMap<Int, String>() {
            init {
                put(RED, "red")                  // RED
                put(GREEN, "green")                // GREEN
                put(YELLOW, "yellow")                // YELLOW
            }
        }

        private val FILE_PATH = "snd" + File.separator + "backsnd_ref" + File.separator
    }

}
