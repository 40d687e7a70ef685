/*
 * Provides a piano key image button that shows a normal or pressed bitmap for its note and
 * supplies the sound asset descriptor for that note. setInstrument must run before any touch,
 * because the lateinit bitmaps it loads through BitmapCache are used by onTouch and blockButton. A
 * touch-down shows the pressed image if the button is clickable and forwards raw screen
 * coordinates to touchListener. Release and cancel restore the normal image 100 ms later through
 * customHandler, which blockButton also uses.
 */
package com.velrifen.FunnyTunes.utils.customView.soundButtons

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.velrifen.FunnyTunes.R
import com.velrifen.FunnyTunes.Utils
import com.velrifen.FunnyTunes.utils.customView.soundButtons.core.ButtonTouchListener
import com.velrifen.FunnyTunes.utils.customView.soundButtons.core.SoundButton
import java.io.File

class PianoImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : AppCompatImageButton(
    context, attrs
), View.OnTouchListener,
    SoundButton {

    companion object {
        private const val TAG = "PianoImageButton"
        /**
         * Shared by all buttons; holds the instrumentType of the most recent setInstrument call on
         * any button.
         */
        var lastInstrument: String = ""
    }

    private var instrumentType: String? = null
    private lateinit var normalDrawable: Bitmap
    private lateinit var pressedDrawable: Bitmap
    private var instrument: String? = null
    var touchListener: ButtonTouchListener? = null

    val customHandler = Handler()
    var noteNumber: Int = 0

    init {
        val attributes =
            context.obtainStyledAttributes(attrs, R.styleable.PianoImageButton, 0, 0)
        try {
            // The note number defaults to 1.
            noteNumber = attributes.getInt(R.styleable.PianoImageButton_noteNumber, 1)
        } finally {
            attributes.recycle()
        }
        setOnTouchListener(this)
    }


    /**
     * Stores both names and loads the bitmaps for this note right away, so noteNumber should
     * already hold its final value.
     */
    fun setInstrument(instrumentType: String, instrument: String) {
        this.instrumentType = instrumentType
        this.instrument = instrument
        setDrawables()

        lastInstrument = instrumentType
    }

    override val soundAssetFileDescriptor: AssetFileDescriptor?
        get() {
            // With instrument "x" and note 3, the path is "snd/x/Notes/x_note3.mp3", using the
            // platform separator.
            val pathToFile =
                "snd" + File.separator + instrument + File.separator + "Notes" + File.separator + instrument + "_note" + noteNumber + ".mp3"
            return SoundAssetDescriptorCache.getSoundAssetFileDescriptor(
                context, pathToFile
            )
        }

    private fun setDrawables() {
        val instrumentPath = Utils.getPathOfInstrumentBackground(instrumentType)
        // Built from the instrument background folder and the note, e.g. note 2 gives
        // "<folder>2_normal.png".
        val pathToNormalImage = "$instrumentPath${noteNumber}_normal.png"
        val pathToPressedImage = "$instrumentPath${noteNumber}_pressed.png"
        Log.d(
            TAG,
            "setInstrumentKey: normal = $pathToNormalImage, pressed = $pathToPressedImage"
        )

        normalDrawable = BitmapCache.getBitmap(context, pathToNormalImage)
        pressedDrawable = BitmapCache.getBitmap(context, pathToPressedImage)

        setImageBitmap(normalDrawable)
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        val x = motionEvent.rawX.toInt()
        val y = motionEvent.rawY.toInt()

        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                if (this.isClickable) {
                    this.setImageBitmap(pressedDrawable)
                }
                touchListener?.onActionDown(view, x, y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                customHandler.postDelayed(
                    {
                        this.setImageBitmap(normalDrawable)
                    },
                    100
                )
            }
        }
        // Returning false leaves the event unconsumed, so the button's own touch and click
        // handling still runs.
        return false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        setOnTouchListener(null)
        touchListener = null
    }

    /**
     * Blocking dims the key to alpha 127, makes it unclickable and resets the normal image;
     * unblocking restores alpha 255 and clickability. Both apply after 100 ms on customHandler.
     */
    fun blockButton(isBlocked: Boolean = true) {
        customHandler.postDelayed(
            {
                this@PianoImageButton.isClickable = !isBlocked
                this@PianoImageButton.imageAlpha = if (!isBlocked) 255 else 127

                if (isBlocked) {
                    this@PianoImageButton.setImageBitmap(normalDrawable)
                }
            },
            100
        )
    }
}
