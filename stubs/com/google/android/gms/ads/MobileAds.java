// Stand-in for the Google Mobile Ads SDK's MobileAds entry point: initialisation and the rewarded video ad of an ad network that never fills.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {}

    /** Nothing to set up: this network serves no ads. */
    public static void initialize(Context context, String applicationCode) {}

    /** Returns the one rewarded video ad instance, created on first use. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
