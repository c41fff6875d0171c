/*
 * Drives MainActivity's account sheet and its history, about and contacts buttons through
 * Robolectric, and checks what each tap shows or starts. The helpers open a bottom sheet by its
 * button, start the sign-in flow while checking its request code, and build the next activity from
 * the intent the previous one started, checking its class first. signInThenOut walks the sheet
 * from signed out to signed in and back. Along the way it checks the button text and the uid that
 * is shown and copied to the clipboard.
 */
package com.application.vin01.vin01

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.firebase.ui.auth.AuthUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AccountTest : AppTest() {

    private fun sheet(activity: Activity, button: Int): Dialog {
        activity.findViewById<Button>(button).performClick()
        // Returns whichever dialog was shown last, which is the sheet only if the click opened
        // one.
        return ShadowDialog.getLatestDialog()
    }

    /** Taps the sign-in sheet's action button and returns the sign-in flow it started. */
    private fun startSignIn(activity: Activity): Intent {
        sheet(activity, R.id.buttonMainAuth).findViewById<Button>(R.id.buttonAuthAction).performClick()
        val signIn = shadowOf(activity).nextStartedActivityForResult
        // The intent returned here is the one that receiveResult must later be given to deliver
        // the sign-in result.
        assertEquals(1000, signIn.requestCode)
        return signIn.intent
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T {
        // Fails early if the previous screen started a different activity from the one about to be
        // built.
        assertEquals(type.name, intent!!.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * The activities checked here call setContentView with a single view, and that view is the
     * content frame's first child.
     */
    private fun content(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    @Test
    fun signInThenOut() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val signIn = startSignIn(activity)
        assertEquals(AuthUI.SIGN_IN, signIn.action)
        var sheet = ShadowDialog.getLatestDialog()
        assertEquals("Войти", sheet.findViewById<Button>(R.id.buttonAuthAction).text)

        // The user is set before the result is delivered, so the sheet refreshes to the signed-in
        // state with uid-1.
        signIn()
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, Intent())
        assertEquals("Выйти", sheet.findViewById<Button>(R.id.buttonAuthAction).text)
        val info = sheet.findViewById<TextView>(R.id.textViewAuthInfo)
        assertEquals("Ваш номер: uid-1", info.text)
        info.performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("uid-1", clipboard.primaryClip!!.getItemAt(0).text)

        // Tapping "Выйти" signs out. idle() lets the sign-out callback run, and the sheet is then
        // reopened from the controller's current activity.
        sheet.findViewById<Button>(R.id.buttonAuthAction).performClick()
        idle()
        sheet = sheet(controller.get(), R.id.buttonMainAuth)
        assertEquals("Вы не авторизованы", sheet.findViewById<TextView>(R.id.textViewAuthInfo).text)
        assertEquals("Войти", sheet.findViewById<Button>(R.id.buttonAuthAction).text)
    }

    @Test
    fun failedSignInAlertsOnlyWithAnError() {
        val activity = start()
        // A cancelled result with no data must not raise an alert. One that carries an "error"
        // extra alerts with that exception's message appended.
        shadowOf(activity).receiveResult(startSignIn(activity), Activity.RESULT_CANCELED, null)
        assertNull(alertText())
        val error = Intent().putExtra("error", Exception("нет сети"))
        shadowOf(activity).receiveResult(startSignIn(activity), Activity.RESULT_CANCELED, error)
        assertEquals("Произошла ошибка при авторизации. нет сети", alertText())
    }

    @Test
    fun historyListsCachedPlatesAndOpensHome() {
        val activity = start()
        // These two plates are inserted in this order, and the list is expected to show the second
        // one first.
        activity.insertGosToDb("A123BC77", "XTA21099012345678")
        activity.insertGosToDb("B456OP199", "XTA219070K0123456")
        activity.findViewById<Button>(R.id.buttonMainHistory).performClick()
        val list = content(open(HistoryActivity::class.java, nextStarted())) as ListView
        assertEquals(listOf("B456OP199   XTA219070K0123456", "A123BC77   XTA21099012345678"),
            (0 until list.count).map { list.adapter.getItem(it) })
        // Position 1 is the older entry, A123BC77, and its pair becomes HomeActivity's extras.
        list.performItemClick(null, 1, 0)
        val home = open(HomeActivity::class.java, nextStarted())
        assertEquals("VIN: XTA21099012345678\nГос номер: A123BC77", (content(home) as TextView).text)
    }

    @Test
    fun aboutShowsTheVersion() {
        start().findViewById<Button>(R.id.textViewMainAboutApp).performClick()
        val about = open(AboutAppActivity::class.java, nextStarted())
        assertEquals("Vin01\nВерсия 3.5.4", (content(about) as TextView).text)
    }

    @Test
    fun contactsOpenVkAndMail() {
        val sheet = sheet(start(), R.id.textViewContactsUsMain)
        sheet.findViewById<Button>(R.id.buttonContactVK).performClick()
        assertEquals("https://vk.com/example_support", nextStarted()!!.dataString)
        sheet.findViewById<Button>(R.id.buttonContactEmail).performClick()
        assertEquals("mailto:support@app-host.example", nextStarted()!!.dataString)
        sheet.findViewById<Button>(R.id.buttonContactUsCancel).performClick()
        // The cancel button must dismiss the contacts sheet.
        assertFalse(sheet.isShowing)
    }
}
