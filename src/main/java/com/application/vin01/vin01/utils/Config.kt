package com.application.vin01.vin01.utils

import com.firebase.ui.auth.AuthUI

/**
 * App settings. loadFromHost reads them from the host's Java system properties: vin01.domain (the
 * server's base URL), vin01.sr and vin01.adMob (null when unset).
 */
object Config {
    private const val DEFAULT_DOMAIN = "https://app-host.example/"

    /**
     * Must end with "/", because request paths such as "sravni.php" are appended straight after
     * it.
     */
    var domain = DEFAULT_DOMAIN
    var sr: Boolean? = null
    var adMob: Boolean? = null
    val providers = listOf(AuthUI.IdpConfig.PhoneBuilder().build())

    /**
     * Unset properties fall back: domain to the default, and sr and adMob to null.
     */
    fun loadFromHost() {
        domain = System.getProperty("vin01.domain") ?: DEFAULT_DOMAIN
        // Any value other than "true", in any case, becomes false.
        sr = System.getProperty("vin01.sr")?.toBoolean()
        adMob = System.getProperty("vin01.adMob")?.toBoolean()
    }
}
