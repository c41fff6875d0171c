// Stand-in for the Yandex Mobile Ads request (an ad service, not served here).
package com.yandex.mobile.ads.common

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
