// Stand-in for the Yandex Mobile Ads banner (an ad service, not served here): the members the app
// calls; it keeps the request it is asked to load and shows no ads.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.yandex.mobile.ads.common.AdRequest

class AdSize private constructor() {
    companion object {
        fun flexibleSize(width: Int, height: Int) = AdSize()
    }
}

/** A plain view where the banner would be. */
class BannerAdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var blockId = ""
    var request: AdRequest? = null

    /**
     * Ignored here; the SDK sizes the banner with it.
     */
    fun setAdSize(adSize: AdSize) {
    }

    fun loadAd(request: AdRequest) {
        this.request = request
    }
}
