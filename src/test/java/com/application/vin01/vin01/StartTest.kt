package com.application.vin01.vin01

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.yandex.mobile.ads.banner.BannerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun showsTwoTabsAndTheButtons() {
        val activity = start()
        assertEquals(2, activity.findViewById<TabLayout>(R.id.tabLayoutMain).tabCount)
        val pager = activity.findViewById<ViewPager>(R.id.viewPagerMainInput)
        // Reads the hint of each of the pager's first two child pages, so both pages must already
        // exist when the activity has started.
        val hints = (0..1).map { pager.getChildAt(it).findViewById<EditText>(R.id.editTextMain).hint }
        assertEquals(listOf("Введите ГОС номер", "Введите VIN номер"), hints)
        val buttons = listOf(
            R.id.buttonMainHistory, R.id.buttonMainAuth, R.id.textViewPhoneCheck, R.id.textViewSearchByAds,
            R.id.buttonMainTaxi, R.id.textViewContactsUsMain, R.id.textViewMainAboutApp
        ).map { activity.findViewById<Button>(it).text }
        assertEquals(listOf("История", "Авторизация", "Проверка телефона", "Поиск по объявлению", "Такси",
            "Контакты", "О приложении"), buttons)
    }

    @Test
    fun updateAlertOnlyForANewerVersion() {
        start()
        // The check for no alert is only meaningful once the app.txt request has been made; the
        // pause and idle() give its answer time to reach the screen first.
        waitFor { backend.requests.any { it.startsWith("/app.txt") } }
        Thread.sleep(300)
        idle()
        assertNull(alertText())
        // app.txt copies lastVersion from data, so the next start gets this value, which the test
        // expects to be newer than the app's own version.
        backend.data.addProperty("lastVersion", 74)
        start()
        assertEquals("Вышла новая версия приложения", waitForAlert())
    }

    @Test
    fun adMobSettingPicksTheBanner() {
        var activity = start()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.adViewMain).visibility)
        val yandex = activity.findViewById<BannerAdView>(R.id.adViewMainYandex)
        assertEquals(View.VISIBLE, yandex.visibility)
        assertEquals(activity.getString(R.string.mainActivityYandex), yandex.blockId)
        assertNotNull(yandex.request)
        // The second start() is expected to read this property and show the AdMob banner instead
        // of the Yandex one.
        System.setProperty("vin01.adMob", "true")
        activity = start()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adViewMain).visibility)
        assertNotNull(activity.findViewById<AdView>(R.id.adViewMain).request)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.adViewMainYandex).visibility)
    }

    @Test
    fun sendsTwoCaptchaTokens() {
        start()
        // The prefix "/captcha.php?token=" is 19 characters long, so a length above 20 needs at
        // least 2 token characters; requests with an empty token are not counted.
        val captchas = { backend.requests.filter { it.startsWith("/captcha.php?token=") && it.length > 20 } }
        waitFor { captchas().size == 2 }
        // Two distinct URIs show that each captcha check sent its own token.
        assertEquals(2, captchas().distinct().size)
    }
}
