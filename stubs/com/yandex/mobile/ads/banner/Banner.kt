// Stand-in for the Yandex Mobile Ads banner (an ad service, not served here): the members the app
// calls; it loads and shows no ads.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdSize private constructor() {
    companion object {
        fun flexibleSize(width: Int, height: Int) = AdSize()
    }
}

/** A plain view where the banner would be. */
class BannerAdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var blockId = ""

    fun setAdSize(adSize: AdSize) {
    }
}
