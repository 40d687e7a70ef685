/*
 * Static counterpart of SplashFragment used below API 21. It shows the logo drawable in the
 * activity-built ImageView and launches nothing itself, leaving the handoff to SplashActivity's
 * delayed post.
 */
package com.velrifen.FunnyTunes.view.splash

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.velrifen.FunnyTunes.R

class SplashFragment4 : Fragment()  {

    internal var activity: SplashActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as SplashActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val imageView = activity?.initImageView()
        imageView?.setImageResource(R.drawable.logo)
        return imageView
    }
}
