// Stand-in for Huawei's ads SDK (not served here): the splash ad's view. No ad network is
// reachable, so a load fails with "no ad" at once; a test may set answers to false to see a load
// that never answers.
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdParam;

public class SplashView extends FrameLayout {
    public static final int ERROR_CODE_NO_AD = 3;
    public static boolean answers = true;

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The type is ignored here; in the SDK it sets how the ad's audio takes focus.
     */
    public void setAudioFocusType(int type) {
    }

    public void load(String adId, int orientation, AdParam param, SplashAdLoadListener listener) {
        if (answers) {
            post(() -> listener.onAdFailedToLoad(ERROR_CODE_NO_AD));
        }
    }

    public abstract static class SplashAdLoadListener {
        public void onAdLoaded() {
        }

        public void onAdFailedToLoad(int errorCode) {
        }

        public void onAdDismissed() {
        }
    }
}
