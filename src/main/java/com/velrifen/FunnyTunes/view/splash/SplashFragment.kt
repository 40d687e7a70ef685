/*
 * Shows an animated GIF logo from assets in the ImageView that SplashActivity builds, and hands
 * off to MainActivity when the animation ends. The listener replaces the image with a plain
 * background and then checks the activity's readyToLaunch. If start-up is still running, the
 * listener reposts itself through the activity's handler every 100 ms until the flag is set.
 */
package com.velrifen.FunnyTunes.view.splash

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.velrifen.FunnyTunes.R

import pl.droidsonroids.gif.AnimationListener
import pl.droidsonroids.gif.GifDrawable

class SplashFragment : Fragment()  {

    internal var activity: SplashActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast assumes SplashActivity is the host; any other host throws ClassCastException.
        activity = context as SplashActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val imageView = activity?.initImageView()

        var animationDrawable: GifDrawable? = null
        if (context != null) {
            // Without a context no drawable is created, and the view shows only its white
            // background.
            animationDrawable = GifDrawable(context!!.assets, "optimized_logo_1.gif")
        }
        animationDrawable?.addAnimationListener(object : AnimationListener {
            override fun onAnimationCompleted(loopNumber: Int) {
                imageView?.setImageDrawable(null)
                imageView?.setBackgroundResource(R.drawable.back_clean)
                if (activity == null) {
                    activity?.launchMainActivity()
                } else {
                    // Background init not finished yet: retry shortly
                    if (!activity!!.readyToLaunch) {
                        // For example, if start-up finishes 250 ms after the animation ends, the
                        // checks at 100 and 200 ms repost and the check at 300 ms launches.
                        activity?.handler?.postDelayed({ onAnimationCompleted(loopNumber) }, 100)
                        Log.d("SplashActivity", "readyToLaunch = " + activity?.readyToLaunch)
                    } else {
                        activity?.launchMainActivity()
                    }
                }
            }
        })
        imageView?.setImageDrawable(animationDrawable)
        return imageView
    }
}
