/*
 * Runs the link search from MainActivity's ads sheet. The JVM's HTTP proxy is pointed at the local
 * BackendServer, so auto.ru and drom.ru pages come from the sample data. Each test signs in, types
 * a link and taps the sheet's button. It then waits for one of three outcomes: HomeActivity being
 * started with the VIN, the captcha toast together with the loaded web view, or the alert that
 * matches each AdsToVin failure.
 */
package com.application.vin01.vin01

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URI

class AdsTest : AppTest() {

    // The listing sites are reached through the backend stand-in, set as the HTTP proxy.
    @Before
    fun proxy() {
        System.setProperty("http.proxyHost", "127.0.0.1")
        // Only the port is taken from the backend URL. These properties cover plain http only, so
        // the test links use http.
        System.setProperty("http.proxyPort", URI(backend.url).port.toString())
        signIn()
    }

    @After
    fun noProxy() {
        // The proxy is cleared after each test so that later tests connect directly.
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    private fun searchLink(activity: MainActivity, link: String): Dialog {
        activity.findViewById<Button>(R.id.textViewSearchByAds).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.editTextAds).setText(link)
        sheet.findViewById<View>(R.id.buttonAds).performClick()
        return sheet
    }

    @Test
    fun listingWithAVinOpensHome() {
        searchLink(start(), "http://auto.ru/cars/used/sale/1")
        assertEquals("XTA219070K0123456", waitForStarted()!!.getStringExtra("vin"))
    }

    @Test
    fun captchaPageIsShownInTheWebView() {
        val activity = start()
        val webView = searchLink(activity, "http://auto.ru/cars/used/sale/2").findViewById<WebView>(R.id.webViewAds)
        // The toast and the web view load come after the background request finishes and its
        // answer is posted to the main looper.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.searchByAdsSolveCaptcha), ShadowToast.getTextOfLatestToast())
        assertEquals("http://auto.ru/cars/used/sale/2", shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, webView.visibility)
    }

    @Test
    fun otherSitesTextsAndPagesWithoutVinAlert() {
        val activity = start()
        mapOf(
            "http://example.com/sale/1" to "В данный момент мы умеем искать только на сайтах Auto.ru и Drom.ru",
            "не ссылка" to "Пожалуйста, введите правильную ссылку",
            "http://drom.ru/sale/3" to "Нам не удалось определить VIN из данного объявления. Пожалуйста, свяжитесь с продавцом для уточнения VIN номера"
        ).forEach { (link, message) ->
            searchLink(activity, link)
            // One activity is reused for all three links, so each search waits for its own message
            // rather than for any alert.
            waitFor { alertText() == message }
            assertEquals(message, alertText())
        }
    }

    @Test
    fun sharedLinkRunsTheSearch() {
        // An ACTION_SEND intent carrying the link in EXTRA_TEXT must run the same search as typing
        // the link.
        start(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "http://auto.ru/cars/used/sale/1"))
        assertEquals("XTA219070K0123456", waitForStarted()!!.getStringExtra("vin"))
    }
}
