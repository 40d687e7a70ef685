/*
 * Frame holding a square image and a text label that steps through up to MAX_COUNT melody levels
 * for one instrument, advancing one level per press. The constructor inflates the layout and reads
 * the instrument from the ThemeImageButton_buttonInstrument attribute. It then loads the normal
 * and pressed bitmaps through BitmapCache and gathers the melody descriptors from
 * SoundAssetDescriptorCache into assets. onPress raises pressCount and shows the pressed image
 * with one dot per press. A press past MAX_COUNT returns the button to the unpressed state with a
 * count of zero, and soundAssetFileDescriptor serves the melody for the current count.
 */
package com.velrifen.FunnyTunes.utils.customView.soundButtons

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.velrifen.FunnyTunes.R
import com.velrifen.FunnyTunes.utils.customView.SquareImageView
import com.velrifen.FunnyTunes.utils.customView.soundButtons.core.BackgroundSoundButton
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class ThemeImageButton : FrameLayout, BackgroundSoundButton {
    private var buttonInstrument: Int = DRUM
    private var pressedDrawable: Bitmap? = null
    private var normalDrawable: Bitmap? = null
    private var isButtonPressed: Boolean = false
    /**
     * Presses since the last reset, from 0 to MAX_COUNT; it selects both the dot label and the
     * melody.
     */
    private var pressCount: Int = 0
    /**
     * Filled once in the constructor, in melody order, with only the descriptors that resolved.
     */
    private val assets: MutableList<AssetFileDescriptor> = ArrayList()
    /**
     * Assigned in the constructor before setDrawables runs, because setDrawables writes into this
     * view.
     */
    private lateinit var ibTheme: SquareImageView
    private lateinit var tvThemeIndex: TextView

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = LayoutInflater.from(context).inflate(R.layout.button_theme, this)
        ibTheme = view.findViewById(R.id.ib_theme)
        tvThemeIndex = view.findViewById(R.id.tv_theme_index)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ThemeImageButton, 0, 0)

        try {
            buttonInstrument = typedArray.getInt(R.styleable.ThemeImageButton_buttonInstrument, DRUM)
        } finally {
            typedArray.recycle()
        }
        // Must follow the findViewById calls, since setDrawables sets the bitmap on ibTheme.
        setDrawables()
        loadSounds()
    }

    /**
     * Calling this again reloads both bitmaps, for example after detaching has cleared them.
     */
    fun setDrawables() {
        val normalKey = FILE_PATH + "back_melody_" + instruments[buttonInstrument] + "_normal.png"
        val pressedKey = FILE_PATH + "back_melody_" + instruments[buttonInstrument] + "_pressed.png"
        Log.d(TAG, "setInstrumentKey: normal = $normalKey, pressed = $pressedKey")

        normalDrawable = BitmapCache.getBitmap(context, normalKey)
        pressedDrawable = BitmapCache.getBitmap(context, pressedKey)
        // set normal by default
        ibTheme.setImageBitmap(normalDrawable)
    }

    private fun loadSounds() {
        Log.d(TAG, "---->loadSounds: ")
        // For GUITAR this is snd/theme_ref/guitar/Melody, and the loop appends 1.mp3 through
        // 4.mp3.
        var path = "snd" + File.separator + "theme_ref" + File.separator + instruments[buttonInstrument] + File.separator + "Melody"

        for (i in 1..MAX_COUNT) {
            val fullPath = path + i + ".mp3"
            val descriptor = SoundAssetDescriptorCache.getSoundAssetFileDescriptor(context, fullPath)
            if (descriptor != null) {
                assets.add(descriptor)
            }
        }
        Log.d(TAG, "loadSounds<----")
    }

    override fun onPress(): Boolean {
        // The flag is set before the overflow check so that setUnPressed, which only resets a
        // pressed button, takes effect.
        if (!isButtonPressed) {
            isButtonPressed = true
        }
        // Presses one to four show ".", "..", "..." and "...."; the fifth exceeds MAX_COUNT,
        // resets the count to zero, clears the label and returns false.
        pressCount++
        if (pressCount > MAX_COUNT) {
            setUnPressed()
        } else {
            setPressed()
        }
        return isButtonPressed
    }

    override fun unPress() {
        setUnPressed()
    }

    /**
     * Overrides the View query so that callers see this button's own flag.
     */
    override fun isPressed(): Boolean {
        return isButtonPressed
    }

    private fun setPressed() {
        isButtonPressed = true
        ibTheme.setImageBitmap(pressedDrawable)
        tvThemeIndex.text = getStringIndex(pressCount)
    }

    private fun setUnPressed() {
        // The guard makes repeated unPress calls no-ops once the button is already reset.
        if (isButtonPressed) {
            isButtonPressed = false
            pressCount = 0
            tvThemeIndex.text = ""
            ibTheme.setImageBitmap(normalDrawable)
        }
    }

    /**
     * Builds one dot per press, so a count of 3 gives "...".
     */
    private fun getStringIndex(pressCount: Int): String {
        var result = ""
        for (i in 0 until pressCount) {
            result += "."
        }
        return result
    }

    override val soundAssetFileDescriptor: AssetFileDescriptor?
        get() {
            // A count of 0 yields null; a count of 2 yields assets[1], the second descriptor that
            // loaded.
            return if (pressCount != 0) assets[pressCount - 1] else null
        }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drop the bitmap references
        normalDrawable = null
        pressedDrawable = null
    }

    companion object {
        private const val TAG = "ThemeImageButton"
        private const val MAX_COUNT = 4
        private const val DRUM = 1
        private const val GUITAR = 2
        private const val PIANO = 3
        private const val SAXOPHONE = 4
        private const val SYNTHESIZER = 5

        /**
         * Maps the instrument code to the folder and image name segment.
         */
        private val instruments = object : HashMap<Int, String>() {
            init {
                put(DRUM, "drum")                // DRUM
                put(GUITAR, "guitar")            // GUITAR
                put(PIANO, "piano")              // PIANO
                put(SAXOPHONE, "saxophone")      // SAXOPHONE
                put(SYNTHESIZER, "synthesizer")  // SYNTHESIZER
            }
        }

        private val FILE_PATH = "snd" + File.separator + "theme_ref" + File.separator
    }


}
