/*
 * Hosts the instrument screen: seven piano keys that play notes through the presenter, three sound
 * buttons and five theme buttons whose clicks go to the presenter as background sounds, and a
 * melody list that guides the player key by key. Piano keys report touches through onActionDown.
 * It plays the note and starts the flying-note animation when frames are loaded. In melodies mode
 * it also advances noteIndex and blocks every key except the one for the next note. The
 * melodiesMode flag swaps the theme and melody panels and unblocks the keys when it is turned off,
 * while lifecycle callbacks pause, resume and release the presenter's player and hand background
 * music back to MainActivity.
 */
package com.velrifen.FunnyTunes.view.mainView.fragments.playFragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrifen.FunnyTunes.R
import com.velrifen.FunnyTunes.Utils
import com.velrifen.FunnyTunes.utils.FragmentBackPressListener
import com.velrifen.FunnyTunes.utils.PremiumUtils
import com.velrifen.FunnyTunes.utils.customView.AnimationView
import com.velrifen.FunnyTunes.utils.customView.soundButtons.PianoImageButton
import com.velrifen.FunnyTunes.utils.customView.soundButtons.SoundAssetDescriptorCache
import com.velrifen.FunnyTunes.utils.customView.soundButtons.SoundImageButton
import com.velrifen.FunnyTunes.utils.customView.soundButtons.ThemeImageButton
import com.velrifen.FunnyTunes.utils.customView.soundButtons.core.BackgroundSoundButton
import com.velrifen.FunnyTunes.utils.customView.soundButtons.core.ButtonTouchListener
import com.velrifen.FunnyTunes.view.mainView.MainActivity
import java.util.Calendar
import kotlin.properties.Delegates

class PlayFragment : Fragment(), PlayView, FragmentBackPressListener, ButtonTouchListener {
    companion object {
        private const val TAG = "PlayFragment"

        /**
         * Arguments are stored under "key" and "type"; onCreateView reads the same keys and falls
         * back to empty strings when either is missing.
         */
        fun newInstance(instrumentType: String, instrumentKey: String): PlayFragment {
            val bundle = Bundle()
            bundle.putString("key", instrumentKey)
            bundle.putString("type", instrumentType)
            val playFragment = PlayFragment()
            playFragment.arguments = bundle
            return playFragment
        }
    }

    private var activity: MainActivity? = null
    private var instrumentKey = ""
    private var instrumentType = ""
    private lateinit var note: AnimationView
    private lateinit var btn1: PianoImageButton
    private lateinit var btn2: PianoImageButton
    private lateinit var btn3: PianoImageButton
    private lateinit var btn4: PianoImageButton
    private lateinit var btn5: PianoImageButton
    private lateinit var btn6: PianoImageButton
    private lateinit var btn7: PianoImageButton
    private lateinit var btnSnd1: SoundImageButton
    private lateinit var btnSnd2: SoundImageButton
    private lateinit var btnSnd3: SoundImageButton
    private lateinit var btnTheme1: ThemeImageButton
    private lateinit var btnTheme2: ThemeImageButton
    private lateinit var btnTheme3: ThemeImageButton
    private lateinit var btnTheme4: ThemeImageButton
    private lateinit var btnTheme5: ThemeImageButton
    private lateinit var btnMelodiesMode: ImageButton
    private lateinit var recyclerView: RecyclerView
    /**
     * Built with the fragment itself as its view, so it exists before any lifecycle callback; it
     * can read context and the button lists back through the PlayView getters.
     */
    private val presenter: PlayPresenter = PlayPresenterImpl(this)
    private var pianoButtons = ArrayList<PianoImageButton>()
    private val soundButtons = ArrayList<SoundImageButton>()
    private val themeButtons = ArrayList<ThemeImageButton>()
    /**
     * Note numbers of the chosen melody, compared against each key's noteNumber; while null,
     * melody guidance does nothing.
     */
    private var notes: List<Int>? = null
    private lateinit var melodyAdapter: MelodiesAdapter
    /**
     * Position in notes of the key the player must press next; it wraps to 0 after the last note.
     */
    private var noteIndex = 0
    /**
     * Locked melody the player tapped last; unlockMelody unlocks this one.
     */
    var choseMelody: Utils.Melody? = null
    private lateinit var btnBack: ImageButton

    /**
     * Only the note number reaches the presenter; the long-press flag is kept on the fragment.
     */
    private fun playSound(v: PianoImageButton, longPress: Boolean) {
        this.longPress = longPress
        presenter.onButtonClick(context, v.noteNumber)

    }

    private var longPress = false

    /**
     * The cast throws if the host is some other activity type; the reference is dropped again in
     * onDestroy.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = getActivity() as MainActivity?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        if (arguments != null) {
            instrumentKey = arguments?.getString("key") ?: ""
            instrumentType = arguments?.getString("type") ?: ""
        }

        Log.d(TAG, "instrumentType: $instrumentType, instrumentKey: $instrumentKey")

        val root = inflater.inflate(R.layout.fragment_play, container, false)

        // Paired with the "end" entry logged in onResume, this measures the time from view
        // creation to the screen being resumed.
        Log.d("TIME", "start = ${Calendar.getInstance().timeInMillis}")
        presenter.preparePoolManager(context, instrumentKey)

        initPianoButtons(root)

        btnBack = root.findViewById(R.id.ibBack)
        btnBack.setOnClickListener { activity?.onBackPressed() }

        btnMelodiesMode = root.findViewById(R.id.ibMelodiesMode)

        recyclerView = root.findViewById(R.id.recyclerViewMelodies)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter takes this fragment and the shared melody list from Utils.
        melodyAdapter = MelodiesAdapter(this, Utils.melodies)
        recyclerView.adapter = melodyAdapter

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btnMelodiesMode.setOnClickListener {
            melodiesMode = !melodiesMode
            changeGameMode()
        }

        PremiumUtils.checkAndLockMelodies()

        // Sound and theme buttons are bound here, after onCreateView has returned, whereas piano
        // keys were bound during onCreateView.
        initSoundButtons(view)
        initThemeButtons(view)
    }

    private fun changeGameMode() {
        // Each mode toggle releases whatever button the presenter holds as pressed.
        presenter.unpressPressedButton()
    }


    override fun onMelodyChoose(melody: Utils.Melody) {
        // Each character becomes its digit value, e.g. characters '3', '1', '5' give [3, 1, 5],
        // and a character with no numeric value becomes -1. Starting at index 0 leaves only the
        // key for note 3 active.
        notes = melody.notes.map { Character.getNumericValue(it) }
        noteIndex = 0
        blockButtons(noteIndex)
    }

    /**
     * Works on the melody recorded by onLockedItemClick; with none recorded, the unlock is skipped
     * but the adapter still receives null as the chosen item and redraws.
     */
    fun unlockMelody() {
        choseMelody?.setIsLocked(false)
        melodyAdapter.setChooseItemPosition(choseMelody)
        melodyAdapter.notifyDataSetChanged()
    }

    /**
     * Records the melody before the ad dialog opens so unlockMelody knows which item to unlock
     * later.
     */
    override fun onLockedItemClick(melody: Utils.Melody) {
        choseMelody = melody
        activity?.showAdDialog()
    }

    /**
     *
     * @param step Index of the melody note whose button stays unlocked. If set to -1 then all buttons are unlocked.
     */
    private fun blockButtons(step: Int = -1) {
        // Without a chosen melody nothing changes, so turning melodies mode off before any choice
        // leaves the keys as they are.
        if (notes == null) return
        for (btn in pianoButtons) {
            // An index outside notes, including the default -1, falls back to -1 instead of
            // throwing.
            val note = try {
                notes!![step]
            } catch (e: Exception) {
                -1
            }

            // Example: with notes [3, 1, 5] and step 1, every key whose noteNumber isn't 1 is
            // blocked and loses this fragment as its listener, so it sends no onActionDown. With
            // step -1, every key is re-enabled and listens again.
            if (step != -1 && btn.noteNumber != note) {
                btn.blockButton(true)
                btn.touchListener = null
            } else {
                btn.blockButton(false)
                btn.touchListener = this
            }
        }
    }

    private val onNotesClickListener = View.OnClickListener { v ->
        val btn = v as PianoImageButton

        playSound(btn, false)
    }

    private val onNoteLongClickListener = View.OnLongClickListener { v ->
        val btn = v as PianoImageButton
        playSound(btn, true)
        true
    }

    private fun initPianoButtons(root: View) {
        btn1 = root.findViewById(R.id.button_red)
        pianoButtons.add(btn1)
        btn2 = root.findViewById(R.id.button_orange)
        pianoButtons.add(btn2)
        btn3 = root.findViewById(R.id.button_yellow)
        pianoButtons.add(btn3)
        btn4 = root.findViewById(R.id.button_green)
        pianoButtons.add(btn4)
        btn5 = root.findViewById(R.id.button_lightblue)
        pianoButtons.add(btn5)
        btn6 = root.findViewById(R.id.button_blue)
        pianoButtons.add(btn6)
        btn7 = root.findViewById(R.id.button_violet)
        pianoButtons.add(btn7)
        for (btn in pianoButtons) {
            btn.setInstrument(instrumentType, instrumentKey)
            btn.touchListener = this
        }
        // isAnimationLoaded is fixed when the fragment is constructed, so note is set here exactly
        // in the case where onActionDown later uses it; otherwise the lateinit field stays unset.
        // The view id is looked up by name at run time.
        if (isAnimationLoaded) {
            val noteId = resources.getIdentifier("note_fly", "id", context?.packageName)
            note = root.findViewById(noteId)
        }
    }

    private fun initSoundButtons(root: View) {
        btnSnd1 = root.findViewById(R.id.button_snd1)
        soundButtons.add(btnSnd1)
        btnSnd2 = root.findViewById(R.id.button_snd2)
        soundButtons.add(btnSnd2)
        btnSnd3 = root.findViewById(R.id.button_snd3)
        soundButtons.add(btnSnd3)

        for (btn in soundButtons) {
            // Sound buttons get the instrument key; theme buttons in initThemeButtons don't.
            btn.setInstrumentKey(context, instrumentKey)
            btn.setOnClickListener(onBackgroundSoundButtonClickListener)
        }
    }

    private fun initThemeButtons(root: View) {
        btnTheme1 = root.findViewById(R.id.button_theme1)
        themeButtons.add(btnTheme1)
        btnTheme2 = root.findViewById(R.id.button_theme2)
        themeButtons.add(btnTheme2)
        btnTheme3 = root.findViewById(R.id.button_theme3)
        themeButtons.add(btnTheme3)
        btnTheme4 = root.findViewById(R.id.button_theme4)
        themeButtons.add(btnTheme4)
        btnTheme5 = root.findViewById(R.id.button_theme5)
        themeButtons.add(btnTheme5)

        for (btn in themeButtons) {
            btn.setOnClickListener(onBackgroundSoundButtonClickListener)
        }
    }

    /**
     * Shared by sound and theme buttons, so both must be BackgroundSoundButton for the cast to
     * succeed; the presenter decides what a click does.
     */
    private val onBackgroundSoundButtonClickListener =
        View.OnClickListener { v ->
            presenter.onBackgroundSoundButtonClick(v as BackgroundSoundButton)
        }

    override fun onActionUp(v: View, x: Int, y: Int) {}

    /**
     * The touched view is cast to PianoImageButton, since only piano keys get this fragment as
     * their touch listener. The sound plays before the melody checks, so a press still sounds with
     * no melody chosen or outside melodies mode.
     */
    override fun onActionDown(v: View, x: Int, y: Int) {
        if (isAnimationLoaded) {
            note.init(v, x, y)
            note.startAnimation()
        }

        val pianoButton = v as PianoImageButton
        playSound(pianoButton, false)

        if (notes == null) return

        if (melodiesMode) {
            // With 3 notes, index 2 wraps to 0, so the melody starts over.
            noteIndex = if (noteIndex == notes!!.size - 1) 0 else noteIndex + 1

            blockButtons(noteIndex)
        }
    }


    override fun getViewContext(): Context? {
        return context
    }

    override fun getThemeButtons(): List<ThemeImageButton> {
        return themeButtons
    }

    override fun getSoundButtons(): List<SoundImageButton> {
        return soundButtons
    }

    /**
     * Releases the player on back press and returns false.
     */
    override fun onBackPressed(): Boolean {
        presenter.releasePlayer()
        return false
    }

    // True when the note fly animation frames have been loaded
    private val isAnimationLoaded: Boolean =
        Utils.getLoadedAnimation() != null && Utils.getLoadedAnimation().size != 0

    override fun onPause() {
        super.onPause()
        presenter.pausePlayer()
    }

    override fun onResume() {
        super.onResume()
        Log.d("TIME", "end = ${Calendar.getInstance().timeInMillis}")
        // The current mode is passed to resumePlayer. MainActivity's background music is paused
        // while this screen is shown, and onDestroy restarts it.
        presenter.resumePlayer(melodiesMode)
        activity?.pauseBackgroundMusic()
    }

    /**
     * Resets progress to the first note but doesn't change which keys are currently blocked.
     */
    fun onRestart() {
        noteIndex = 0
    }

    /**
     * The observer runs on every assignment, even with an unchanged value, and only touches views
     * while the fragment has one. Turning the mode off unblocks all keys and clears the adapter's
     * selection. notes and noteIndex are kept, and turning the mode on again doesn't re-block any
     * key until the next press.
     */
    private var melodiesMode: Boolean by Delegates.observable(initialValue = false) { prop, old, new ->
        view?.let {
            if (new) {
                it.findViewById<ConstraintLayout>(R.id.layout_theme_buttons).visibility = View.GONE
                it.findViewById<ConstraintLayout>(R.id.layout_melodies).visibility = View.VISIBLE
            } else {
                it.findViewById<ConstraintLayout>(R.id.layout_theme_buttons).visibility =
                    View.VISIBLE
                it.findViewById<ConstraintLayout>(R.id.layout_melodies).visibility = View.GONE
                blockButtons()
                if (melodyAdapter.chooseItemPosition != -1) {
                    melodyAdapter.setChooseItemPosition()
                    melodyAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Background music is restarted before the activity reference is cleared. The button lists are
     * emptied because they hold views from this fragment, and the sound descriptor cache is
     * cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
        activity?.playBackgroundMusic(true)
        activity = null
        pianoButtons.clear()
        soundButtons.clear()
        themeButtons.clear()

        SoundAssetDescriptorCache.cleanSoundCache()
    }
}
