/*
 * Base fragment that shows or hides a banner container depending on premium status. When the
 * banner is shown, the activity's ad helper builds it; the same helper destroys it together with
 * the view. Any layout using this fragment needs a FrameLayout with id adViewContainer.
 */
package com.velrifen.FunnyTunes.view.mainView.fragments

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.velrifen.FunnyTunes.R
import com.velrifen.FunnyTunes.utils.PremiumUtils
import com.velrifen.FunnyTunes.view.mainView.MainActivity

open class AdFragment : Fragment() {
    companion object {
        private const val TAG = "AdFragment"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The fragment's view exists by now; if view or context is null, initAd does nothing.
        initAd(view)
        super.onActivityCreated(savedInstanceState)
    }

    private fun initAd(v: View?) {
        if (v != null && context != null) {
            Log.d(TAG, "initAd")
            Log.d(TAG, "PremiumUtils.isPremium() + &" + PremiumUtils.isPremium())
            if (!PremiumUtils.isPremium()) {
                // For non-premium users the container is made visible before the helper fills it
                // with the banner.
                requireView().findViewById<FrameLayout>(R.id.adViewContainer).visibility =
                    View.VISIBLE
                context?.let {
                    (activity as MainActivity?)?.adManagerHelper?.initAdView(
                        it,
                        requireView().findViewById<FrameLayout>(R.id.adViewContainer),
                        resources.getString(R.string.banner_ad_unit_id)
                    )
                }
            } else {
                requireView().findViewById<FrameLayout>(R.id.adViewContainer).visibility =
                    View.GONE
            }
        }
    }

    override fun onDestroyView() {
        (activity as MainActivity?)?.adManagerHelper?.destroyAdView()
        super.onDestroyView()
    }
}
