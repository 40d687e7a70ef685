/*
 * Callback contract reporting touch-down and touch-up coordinates on a view.
 */
package com.velrifen.FunnyTunes.utils.customView.soundButtons.core

import android.view.View

interface ButtonTouchListener {
    fun onActionDown(v: View, x: Int, y: Int)
    fun onActionUp(v: View, x: Int, y: Int)
}
