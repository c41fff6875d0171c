/*
 * Exercises MainActivity's search by plate and by VIN against the BackendServer's sample data. The
 * helpers type into a ViewPager tab's field and tap its button, read the cached VIN for a plate
 * from gosToVin, check the intent that opened HomeActivity, and test whether the server received a
 * given path. The tests cover a cached plate, a plate known to getVin.php, the sravni.php fallback
 * and the vin01.sr switch, HTTP and transport errors, a signed-out search, a VIN entry, a
 * too-short entry, and the plate and VIN patterns.
 */
package com.application.vin01.vin01

import android.widget.EditText
import android.widget.ImageButton
import androidx.viewpager.widget.ViewPager
import com.application.vin01.vin01.utils.DBHelper
import com.application.vin01.vin01.utils.Filters
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class SearchTest : AppTest() {

    /** Types into the tab's field and taps its search button, as a user does. */
    private fun search(activity: MainActivity, text: String, tab: Int = 0): EditText {
        // Tab 0 holds the plate field and tab 1 the VIN field. Both use the same view ids, so the
        // page is found first and the views are looked up inside it.
        val page = activity.findViewById<ViewPager>(R.id.viewPagerMainInput).getChildAt(tab)
        val field = page.findViewById<EditText>(R.id.editTextMain)
        field.setText(text)
        page.findViewById<ImageButton>(R.id.imageButtonMainSearch).performClick()
        return field
    }

    private fun cachedVin(activity: MainActivity, plate: String) = DBHelper(activity, null).readableDatabase
        .query("gosToVin", arrayOf("vin"), "gosNumber = ?", arrayOf(plate), null, null, null)
        .use { if (it.moveToFirst()) it.getString(0) else null }

    private fun assertOpensHome(vin: String, plate: String?) {
        val intent = waitForStarted()!!
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)
        assertEquals(vin, intent.getStringExtra("vin"))
        assertEquals(plate, intent.getStringExtra("gos"))
    }

    /**
     * Matching on the path prefix ignores any query string that follows it.
     */
    private fun serverAsked(path: String) = backend.requests.any { it.startsWith("/$path") }

    @Test
    fun cachedPlateOpensHomeWithoutTheServer() {
        val activity = start()
        // The VIN is cached before the search and no user is signed in, so this VIN can only come
        // from the database.
        activity.insertGosToDb("A123BC77", "XTA21099000000001")
        search(activity, "A123BC77")
        assertOpensHome("XTA21099000000001", "A123BC77")
        assertFalse(serverAsked("getVin.php"))
    }

    @Test
    fun plateTheServerKnowsOpensHomeAndIsCached() {
        signIn()
        val activity = start()
        search(activity, "а123вс77")
        // Lowercase Cyrillic input is expected to be uppercased and cached under the Cyrillic
        // plate А123ВС77, not converted to Latin letters.
        assertOpensHome("XTA21099012345678", "А123ВС77")
        assertEquals("XTA21099012345678", cachedVin(activity, "А123ВС77"))
    }

    @Test
    fun unknownPlateAlertsNotFoundWhenSrIsFalse() {
        System.setProperty("vin01.sr", "false")
        signIn()
        val activity = start()
        search(activity, "B456OP199")
        assertEquals(activity.getString(R.string.vinNotFound), waitForAlert())
        // With vin01.sr set to false, the OSAGO fallback request must never be sent.
        assertFalse(serverAsked("sravni.php"))
    }

    @Test
    fun unknownPlateFallsBackToOsagoData() {
        signIn()
        val activity = start()
        search(activity, "B456OP199")
        assertOpensHome("XTA219070K0123456", "B456OP199")
        assertEquals("XTA219070K0123456", cachedVin(activity, "B456OP199"))
    }

    @Test
    fun serverAndTransportErrorsAlertTheirCode() {
        // An empty token is expected to get 401 from the server. Port 1 on localhost refuses the
        // connection, so the failed exchange shows code 500.
        signIn(token = "")
        search(start(), "A123BC77")
        assertEquals("Ошибка запроса. Код: 401", waitForAlert())
        System.setProperty("vin01.domain", "http://127.0.0.1:1/")
        signIn()
        search(start(), "A123BC77")
        assertEquals("Ошибка запроса. Код: 500", waitForAlert())
    }

    @Test
    fun signedOutPlateSearchShowsTheSignInSheet() {
        search(start(), "A123BC77")
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        assertTrue(sheet.findViewById<android.view.View>(R.id.buttonAuthAction) != null)
    }

    @Test
    fun vinOpensHomeWithoutTheServer() {
        search(start(), "XTA21099012345678", tab = 1)
        assertOpensHome("XTA21099012345678", null)
        assertFalse(serverAsked("getVin.php"))
    }

    @Test
    fun shortEntrySetsTheFieldError() {
        // Six characters are too short for a full plate and too short for a VIN.
        val field = search(start(), "A123BC")
        assertEquals("Введите VIN номер полностью", field.error)
    }

    @Test
    fun plateAndVinRules() {
        val filters = Filters()
        // Plates take Cyrillic or Latin lookalike letters with a two- or three-digit region. Б, a
        // four-digit number and a one-digit region all fail.
        listOf("A123BC77", "А123ВС777", "M001MM199").forEach { assertTrue(it, filters.platePattern.matcher(it).matches()) }
        listOf("A123BC7", "Б123ВС77", "A1234BC77").forEach { assertFalse(it, filters.platePattern.matcher(it).matches()) }
        // vinFormat drops the space and the dash and turns the Cyrillic Х into a Latin X.
        assertEquals("XTA21099012345678", filters.vinFormat("ХТА 21099-012345678"))
        assertTrue(filters.vinPattern.matcher("XTA21099012345678").matches())
        // The letter O is excluded from VINs, and 16 characters are one too few.
        assertFalse(filters.vinPattern.matcher("XTA2109901234567O").matches())
        assertFalse(filters.vinPattern.matcher("XTA2109901234567").matches())
    }
}
