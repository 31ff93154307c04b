/*
 * Grants extra ad-free time when InterstitialAds reports that a reward may be given, and otherwise
 * asks InterstitialAds to load an interstitial tied to the reward.
 */
package com.pelvevex.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pelvevex.karaokefull.R;
import com.pelvevex.util.Utils;

public class RewardAds {

    // Extends the ad-free period by one hour from now or from its current end.
    private static void doReward(Context context) {
        long time = System.currentTimeMillis();
        long diff = Utils.getLongPref(context, "sfsdfdt4tre");
        // An end time already in the past restarts from now; a future end is extended, so an end
        // 30 minutes ahead becomes 90 minutes ahead and remain is 90 minutes.
        if (diff < time) {
            diff = time + 12 * 5 * 60 * 1000L;
        } else {
            diff = diff + 12 * 5 * 60 * 1000L;
        }
        Utils.setLongPref(context, "sfsdfdt4tre", diff);
        long remain = diff - time;
        String timeAds = context.getString(R.string.deleted_ads_ad_will_not_appear) + " " +
                Utils.convertMilisecondToHours(remain) + " " + context.getString(R.string.hours);
        Toast.makeText(context, timeAds, Toast.LENGTH_LONG).show();
        // Sets the static flag on InterstitialAds in addition to the stored end time.
        InterstitialAds.isRemoveAd = true;
    }

    public static void showRewardAds(Activity activity) {
        if (InterstitialAds.isShowReward()) {
            doReward(activity.getApplicationContext());
        } else {
            InterstitialAds.loadInterstitialWithReward(activity);
        }
    }
}
