/*
 * Adds a fade-in extension on View that returns a Completable. On subscription it shrinks the view
 * to zero scale, animates scale and alpha to 1, and completes when that animation ends.
 */
package com.velrifen.FunnyTunes.utils

import android.view.View
import androidx.core.view.ViewCompat
import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject

@JvmOverloads
fun View.fadeIn(duration: Long = 500): Completable {
    val animationSubject = CompletableSubject.create()
    return animationSubject.doOnSubscribe {
        this.scaleX = 0f
        this.scaleY = 0f

        ViewCompat.animate(this)
            .setDuration(duration)
            .scaleY(1f).scaleX(1f).alpha(1f)
            .withEndAction {
                animationSubject.onComplete()
            }
    }
}
