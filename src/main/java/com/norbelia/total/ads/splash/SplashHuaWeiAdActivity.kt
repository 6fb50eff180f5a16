/*
 * Shows a Huawei splash ad, then opens the activity class passed in the intent and finishes. An
 * empty ad slot id goes straight to that class; otherwise loadAd starts the SplashView load and a
 * 10-second fallback timer. A failed load, a dismissal, the timer firing while focused, or a
 * restart all go through jump, which hasPaused lets navigate only once per foreground stretch.
 */
package com.norbelia.total.ads.splash

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import com.norbelia.total.R as ResourceIds
import com.norbelia.total.activity.base.AGTranslucentThemeActivity
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.splash.SplashView

class SplashHuaWeiAdActivity: AGTranslucentThemeActivity() {

    /**
     * Set once jump starts navigation or when the activity stops; onRestart clears it.
     */
    private var hasPaused = false

    private val AD_TIMEOUT: Int = 10 * 1000

    private val MSG_AD_TIMEOUT = 1001

    lateinit var mCodeId: String

    lateinit var mainActivity: Class<Activity>

    /**
     * Runs AD_TIMEOUT (10000 ms) after loadAd; it navigates only when this window has focus.
     */
    private val timeoutHandler = Handler { msg ->
        if (hasWindowFocus()) {
            jump()
        }
        false
    }

    /**
     * Any orientation other than landscape, including undefined, is passed to the ad as portrait.
     */
    private fun getScreenOrientation(): Int {
        return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun jump() {
        if (!hasPaused) {
            hasPaused = true
            startActivity(Intent(this, mainActivity))
            finish()
        }
    }

    private fun loadAd() {
        val adParam = AdParam.Builder().build()
        val loadListener = object : SplashView.SplashAdLoadListener() {
            override fun onAdLoaded() {}

            override fun onAdFailedToLoad(errorCode: Int) {
                jump()
            }

            override fun onAdDismissed() {
                jump()
            }
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        val orientation  = getScreenOrientation()
        val splashView: SplashView = findViewById(ResourceIds.id.splash_ad_view)
        splashView.setAudioFocusType(1)
        splashView.load(mCodeId, orientation, adParam, loadListener)
        // Drops any pending timeout first, so at most one timer is queued.
        timeoutHandler.removeMessages(MSG_AD_TIMEOUT)
        timeoutHandler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, AD_TIMEOUT.toLong())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds.layout.activity_splash_huawei)

        // A missing extra becomes an empty id, which makes onCreate call jump without loading.
        mCodeId = intent.getStringExtra("postId") ?: ""
        mainActivity = intent.getSerializableExtra("mainActivity") as Class<Activity>

        if (TextUtils.isEmpty(mCodeId)) {
            jump()
        } else {
            loadAd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * Clears the flag so that returning here after a stop navigates onward.
     */
    override fun onRestart() {
        super.onRestart()
        hasPaused = false
        jump()
    }

    /**
     * Cancels the timer and blocks jump while the activity is in the background.
     */
    override fun onStop() {
        timeoutHandler.removeMessages(MSG_AD_TIMEOUT)
        hasPaused = true
        super.onStop()
    }

}
