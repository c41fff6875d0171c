package com.application.vin01.vin01.utils

import android.app.Activity
import android.webkit.WebView
import java.net.MalformedURLException
import java.net.URL

/**
 * Finds a VIN in a listing page of auto.ru or drom.ru. The callback gets 200 and the VIN, 500 when
 * the site asks for a captcha (the page is then loaded into the web view), 400 for another site,
 * 5 for text that is no link, and 404 when the page holds no VIN.
 */
class AdsToVin(activity: Activity, private val webView: WebView) {

    private var callBack: (Int, String) -> Unit = { _, _ -> }

    fun setCallBack(callBack: (Int, String) -> Unit) {
        this.callBack = callBack
    }

    fun search(link: String) {
        // trim drops spaces around a pasted or shared link, and the same trimmed text is
        // requested.
        val host = try {
            URL(link.trim()).host.lowercase()
        } catch (e: MalformedURLException) {
            return callBack(5, link)
        }
        // The host must equal a listed site or be a subdomain of one. For example, m.auto.ru
        // passes, while notauto.ru and example.com give 400.
        if (SITES.none { host == it || host.endsWith(".$it") }) return callBack(400, host)
        val request = Request()
        request.url = link.trim()
        request.sendRequest {
            val page = it.responseBody ?: ""
            val vin = Filters().vinPattern.matcher(page)
            when {
                // A VIN anywhere on the page wins over a captcha mention, so this check must come
                // first.
                vin.find() -> callBack(200, vin.group())
                page.contains("captcha", ignoreCase = true) -> {
                    // Loads the listing so the user can solve the captcha in the web view.
                    webView.loadUrl(request.url)
                    callBack(500, request.url)
                }
                else -> callBack(404, "")
            }
        }
    }

    private companion object {
        val SITES = listOf("auto.ru", "drom.ru")
    }
}
