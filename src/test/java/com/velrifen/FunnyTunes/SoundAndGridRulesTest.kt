/*
 * Robolectric tests of GridSpacingItemDecoration offsets for a three-column grid with 30 px
 * spacing, and of how SoundPoolManager moves through its pools. offsets builds six bare views
 * under a RecyclerView that reports each view's list index as its position. Positions 0 to 5 thus
 * form two rows with no adapter.
 */
package com.velrifen.FunnyTunes

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velrifen.FunnyTunes.Host.idle
import com.velrifen.FunnyTunes.utils.GridSpacingItemDecoration
import com.velrifen.FunnyTunes.utils.SoundPoolManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SoundAndGridRulesTest {

    private fun offsets(includeEdge: Boolean): List<Rect> {
        val views = List(6) { View(Host.application) }
        val parent = object : RecyclerView(Host.application) {
            override fun getChildAdapterPosition(child: View) = views.indexOf(child)
        }
        val decoration = GridSpacingItemDecoration(3, 30, includeEdge)
        return views.map { Rect().apply { decoration.getItemOffsets(this, it, parent, RecyclerView.State()) } }
    }

    @Test
    fun gridSpacingKeepsEqualGaps() {
        val koef = Host.application.resources.getDimension(R.dimen.spacing_koef).toInt()
        val edge = offsets(true)
        // With edges, neighbouring sides add up to 30 (10+20, 20+10), and so does each outer edge.
        // The first row gets koef on top, and every item gets koef at the bottom.
        assertEquals(listOf(30 to 10, 20 to 20, 10 to 30), edge.take(3).map { it.left to it.right })
        assertEquals(listOf(koef, koef, koef, 0, 0, 0), edge.map { it.top })
        assertTrue(edge.all { it.bottom == koef })
        val inner = offsets(false)
        // Without edges the outer sides are 0, and each inner gap still adds up to 30 (20+10,
        // 10+20); only the second row gets a 30 top.
        assertEquals(listOf(0 to 20, 10 to 10, 20 to 0), inner.take(3).map { it.left to it.right })
        assertEquals(listOf(0, 0, 0, 30, 30, 30), inner.map { it.top })
    }

    @Test
    fun notesRotateThroughTenPoolsAndTheLeftPoolIsReplaced() {
        Host.freshProcess()
        SoundPoolManager.init()
        val manager = SoundPoolManager.getInstance()
        manager.prepareSoundPools(Host.application, Constants.piano)
        val first = manager.soundPools[0]
        // Before notes are loaded, a click plays nothing from pool 0.
        manager.onButtonClick(Host.application, 3)
        assertFalse(shadowOf(first).wasResourcePlayed(Host.noteId(Constants.piano, 3)))

        Host.loadNotes(Constants.piano)
        // Ten clicks after loading play in pool 0 and leave poolNumber at 1.
        repeat(10) { manager.onButtonClick(Host.application, 3) }
        assertTrue(shadowOf(first).wasResourcePlayed(Host.noteId(Constants.piano, 3)))
        assertEquals(1, manager.poolNumber)
        // The used pool stays in slot 0 until 300 ms have passed; then a new pool with seven note
        // ids replaces it.
        assertSame(first, manager.soundPools[0])
        idle(300)
        assertNotSame(first, manager.soundPools[0])
        assertEquals(7, manager.ids[0].size)

        // Starting from pool 9, ten clicks leave poolNumber at 0, so the index wraps past the last
        // pool.
        manager.poolNumber = 9
        repeat(10) { manager.onButtonClick(Host.application, 1) }
        assertEquals(0, manager.poolNumber)
    }
}
