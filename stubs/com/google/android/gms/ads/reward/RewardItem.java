// Stand-in for the Google Mobile Ads SDK's RewardItem: the reward a rewarded video grants (never granted here).
package com.google.android.gms.ads.reward;

public interface RewardItem {}
