// Stand-in for the AdMob SDK (an ad service, not served here): the members the app calls; it keeps
// the request it is asked to load and shows no ads.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    fun initialize(context: Context) {
    }
}

class AdSize private constructor() {
    companion object {
        val SMART_BANNER = AdSize()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/** A plain view where the banner would be. */
class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var adUnitId = ""
    var adSize: AdSize? = null
    var request: AdRequest? = null

    /**
     * Unlike AdMob, nothing is loaded; the request is only stored.
     */
    fun loadAd(request: AdRequest) {
        this.request = request
    }
}
