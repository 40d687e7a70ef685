/*
 * Robolectric tests that drive the piano's play screen through the running MainActivity: touching
 * keys plays notes from the first sound pool and launches flying notes; loop and theme buttons run
 * the presenter's media player; melody mode limits which keys can be clicked; back releases the
 * player. Each test starts the app, opens the instrument through Host.openInstrument and then
 * reads private state reflectively with field. The tests therefore depend on the field names
 * presenter, mediaPlayer, notes, itemsPerClick and isButtonPressed. Looper time moves only through
 * idle, so checks on delayed work must come after an idle call.
 */
package com.velrifen.FunnyTunes

import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrifen.FunnyTunes.Host.click
import com.velrifen.FunnyTunes.Host.clickItem
import com.velrifen.FunnyTunes.Host.field
import com.velrifen.FunnyTunes.Host.idle
import com.velrifen.FunnyTunes.Host.shown
import com.velrifen.FunnyTunes.Host.startApp
import com.velrifen.FunnyTunes.Host.touch
import com.velrifen.FunnyTunes.utils.SoundPoolManager
import com.velrifen.FunnyTunes.utils.customView.AnimationView
import com.velrifen.FunnyTunes.utils.customView.soundButtons.BitmapCache
import com.velrifen.FunnyTunes.utils.customView.soundButtons.PianoImageButton
import com.velrifen.FunnyTunes.utils.customView.soundButtons.SoundImageButton
import com.velrifen.FunnyTunes.view.mainView.MainActivity
import com.velrifen.FunnyTunes.view.mainView.fragments.playFragment.PlayFragment
import com.velrifen.FunnyTunes.view.mainView.fragments.submenuFragment.SubmenuFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayJobsTest {

    /**
     * The seven piano keys in order; the melody tests touch keys[note - 1] for a note, so the key
     * at index i is expected to carry note number i + 1.
     */
    private val keys = listOf(R.id.button_red, R.id.button_orange, R.id.button_yellow, R.id.button_green,
        R.id.button_lightblue, R.id.button_blue, R.id.button_violet)

    /** The piano's play screen. */
    private fun openPiano(): MainActivity {
        val activity = startApp().get()
        Host.openInstrument(activity, R.id.ibKeys, 1)
        // Fails at once if the instrument did not open to a PlayFragment, so later findViewById
        // calls are known to hit the play screen.
        assertTrue(shown(activity) is PlayFragment)
        return activity
    }

    /**
     * Goes through the shown fragment's presenter to its mediaPlayer holder, then to that holder's
     * own mediaPlayer field; this is null once the holder has let it go.
     */
    private fun player(activity: MainActivity): MediaPlayer? =
        shown(activity)!!.field<Any>("presenter").field<Any>("mediaPlayer").field("mediaPlayer")

    @Test
    fun keysShowTheirImagesPlayTheirNotesAndFly() {
        val activity = openPiano()
        // The sound pool test shows that a press made before notes are loaded plays nothing, so
        // this load must come before the touch.
        Host.loadNotes(Constants.piano)
        val red = activity.findViewById<PianoImageButton>(R.id.button_red)
        touch(red)
        // Read before the ACTION_DOWN below, so the later assertSame can compare against the same
        // cached bitmap instance for this path.
        val pressed = BitmapCache.getBitmap(activity, Constants.keysBackgroundPath + "1_pressed.png")
        val manager = SoundPoolManager.getInstance()
        // The red key's note 1 is expected in pool 0, the pool used for the first press.
        assertTrue(shadowOf(manager.soundPools[0]).wasResourcePlayed(Host.noteId(Constants.piano, 1)))
        val fly = activity.findViewById<AnimationView>(R.id.note_fly)
        // One press starts between two and four flying notes.
        assertTrue(fly.field<List<*>>("notes").size in 2..4)
        // Ten seconds of looper time plus one draw pass let the flight finish, and the notes list
        // is then set to null.
        idle(10_000)
        fly.draw(android.graphics.Canvas())
        assertNull(fly.field<List<*>?>("notes"))
        touch(red)
        // A press made after the flight has ended records a single entry in itemsPerClick.
        assertEquals(1, fly.field<List<*>>("itemsPerClick").size)
        // A raw ACTION_DOWN at (5, 5), sent around the touch helper, must by itself switch the key
        // to the pressed bitmap.
        red.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        assertSame(pressed, (red.drawable as BitmapDrawable).bitmap)
        idle(200)
        // After 200 ms the seven keys still hold seven different note numbers.
        assertEquals(7, keys.map { activity.findViewById<PianoImageButton>(it).noteNumber }.toSet().size)
    }

    @Test
    fun loopButtonsPlayOneLoopAtATimeAndPauseWithTheScreen() {
        val controller = startApp()
        val activity = controller.get()
        Host.openInstrument(activity, R.id.ibKeys, 1)
        val red = activity.findViewById<SoundImageButton>(R.id.button_snd1)
        val green = activity.findViewById<SoundImageButton>(R.id.button_snd2)
        // Pressing a loop button starts the player in looping mode.
        click(red)
        assertTrue(player(activity)!!.isPlaying)
        assertTrue(player(activity)!!.isLooping)
        click(green)
        // A second loop button takes over: the first one's pressed flag clears, so only one loop
        // stays active.
        assertFalse(red.field<Boolean>("isButtonPressed"))
        assertTrue(green.field<Boolean>("isButtonPressed"))
        // The player follows the activity: it pauses with the screen and plays again on resume
        // while a loop is selected.
        controller.pause()
        assertFalse(player(activity)!!.isPlaying)
        controller.resume()
        assertTrue(player(activity)!!.isPlaying)
        // Going into melody mode and back drops the loop, so a later pause and resume leave the
        // player stopped.
        click(activity.findViewById(R.id.ibMelodiesMode))
        click(activity.findViewById(R.id.ibMelodiesMode))
        controller.pause().resume()
        assertFalse(player(activity)!!.isPlaying)
        // Pressing the same loop button again turns it off, and a pause and resume then do not
        // restart it.
        click(green)
        assertTrue(player(activity)!!.isPlaying)
        click(green)
        controller.pause().resume()
        assertFalse(player(activity)!!.isPlaying)
    }

    @Test
    fun themeButtonStepsThroughItsMelodiesAndStopsOnTheFifthPress() {
        val activity = openPiano()
        val theme = activity.findViewById<View>(R.id.button_theme1)
        val dots = theme.findViewById<TextView>(R.id.tv_theme_index)
        // Each of the first four presses moves to the next melody, adds one dot and keeps playback
        // running; for example, the third press shows "...".
        for (press in 1..4) {
            click(theme)
            assertEquals(".".repeat(press), dots.text.toString())
            assertTrue(player(activity)!!.isPlaying)
        }
        // The fifth press clears the dots and stops the player.
        click(theme)
        assertEquals("", dots.text.toString())
        assertFalse(player(activity)!!.isPlaying)
    }

    /**
     * The note numbers of the keys that now accept clicks, in key order; in melody mode this is
     * only the expected next note.
     */
    private fun touchable(activity: MainActivity) =
        keys.map { activity.findViewById<PianoImageButton>(it) }.filter { it.isClickable }.map { it.noteNumber }

    @Test
    fun melodyModeLeavesOnlyTheNextNoteTouchable() {
        val activity = openPiano()
        click(activity.findViewById(R.id.ibMelodiesMode))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_theme_buttons).visibility)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewMelodies)
        // The list holds 22 melodies. The first two rows have full alpha and the third is dimmed
        // to 0.5.
        assertEquals(22, list.adapter!!.itemCount)
        val alpha = { i: Int -> list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.textView).alpha }
        assertEquals(listOf(1f, 1f, 0.5f), (0..2).map(alpha))
        // Two notes into Jingle bells, a switch to Happy Birthday must begin at its first note and
        // not keep the earlier progress.
        clickItem(list, 1) // Jingle bells: 3 3 3 ...
        touch(activity.findViewById(R.id.button_yellow))
        touch(activity.findViewById(R.id.button_yellow))
        clickItem(list, 0) // Happy Birthday: 1 1 2 1 4 3 ..., from its first note
        assertEquals(listOf(1), touchable(activity))
        // Happy Birthday begins 1 1 2 1: after two red touches only note 2 can be clicked, and
        // after orange only note 1 can.
        touch(activity.findViewById(R.id.button_red))
        touch(activity.findViewById(R.id.button_red))
        assertEquals(listOf(2), touchable(activity))
        touch(activity.findViewById(R.id.button_orange))
        assertEquals(listOf(1), touchable(activity))

        // Leaving melody mode hides the list and makes all seven keys clickable again.
        click(activity.findViewById(R.id.ibMelodiesMode))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_melodies).visibility)
        assertEquals(7, touchable(activity).size)
    }

    @Test
    fun aMelodyWrapsToItsFirstNoteAfterItsLast() {
        val activity = openPiano()
        click(activity.findViewById(R.id.ibMelodiesMode))
        clickItem(activity.findViewById(R.id.recyclerViewMelodies), 1)
        // Melody notes are digit characters; getNumericValue turns '3' into 3, which also picks
        // keys[2].
        val notes = Utils.melodies[1].notes.map { Character.getNumericValue(it) }
        for (note in notes) {
            assertEquals(listOf(note), touchable(activity))
            touch(activity.findViewById(keys[note - 1]))
        }
        // After the last note the expected note wraps back to the first one.
        assertEquals(listOf(notes[0]), touchable(activity))
    }

    @Test
    fun backLeavesEachScreenAndReleasesThePlayer() {
        val activity = openPiano()
        click(activity.findViewById(R.id.button_snd1))
        // Captured before back, because shown(activity) changes afterwards; the holder object is
        // checked once more after it has let its player go.
        val presenterPlayer = shown(activity)!!.field<Any>("presenter").field<Any>("mediaPlayer")
        click(activity.findViewById(R.id.ibBack))
        // Back from the play screen must null the holder's player and land on the submenu.
        assertNull(presenterPlayer.field<MediaPlayer?>("mediaPlayer"))
        assertTrue(shown(activity) is SubmenuFragment)
        // A second back, given 500 ms for the fragment change, reaches the menu.
        activity.onBackPressed()
        idle(500)
        assertTrue(shown(activity) is com.velrifen.FunnyTunes.view.mainView.fragments.menuFragment.MenuFragment)
    }
}
