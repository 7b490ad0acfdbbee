// Stand-in for Google Mobile Ads' AdActivity: the full-screen ad that InterstitialAd.show and
// RewardedAd.show start, a plain placeholder (a solid background with the word "Ad").
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import com.google.android.gms.ads.rewarded.RewardItem;

public class AdActivity extends Activity {
    // The ad that show() hands over; one full-screen ad shows at a time.
    private static FullScreenContentCallback nextCallback;
    private static OnUserEarnedRewardListener nextListener;
    private FullScreenContentCallback callback;

    public static void show(Activity activity, FullScreenContentCallback callback, OnUserEarnedRewardListener listener) {
        nextCallback = callback;
        nextListener = listener;
        activity.startActivity(new Intent(activity, AdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Ad");
        view.setTextSize(48);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x33, 0x33, 0x66));
        setContentView(view);
        callback = nextCallback;
        OnUserEarnedRewardListener listener = nextListener;
        nextCallback = null;
        nextListener = null;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        // The reward is granted as soon as the ad shows, unlike a real rewarded ad, which grants
        // it once watched.
        if (listener != null) {
            listener.onUserEarnedReward(new RewardItem());
        }
    }

    // Closing reports the dismissal before the screen under the ad resumes.
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing() && callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
