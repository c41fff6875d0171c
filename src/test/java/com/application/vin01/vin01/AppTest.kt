/*
 * Base class for the Robolectric tests. Before each test it starts a BackendServer with the sample
 * data, points vin01.domain at it, clears the other Config properties and signs out; after each
 * test it stops the server. The helpers sign in, start MainActivity, run the main looper, and poll
 * until an alert, a started activity or another condition appears.
 */
package com.application.vin01.vin01

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Runs MainActivity against the backend stand-in, started with the sample data for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = BackendServer(File("stubs/backend/sample-data.json")).start()
        // Config.loadFromHost reads this property, so it must be set before MainActivity loads its
        // settings.
        System.setProperty("vin01.domain", backend.url)
        System.clearProperty("vin01.sr")
        System.clearProperty("vin01.adMob")
        FirebaseAuth.getInstance().currentUser = null
    }

    @After
    fun stopBackend() = backend.stop()

    fun signIn(token: String = "token-1") {
        FirebaseAuth.getInstance().currentUser = FirebaseUser("uid-1", token)
    }

    fun start(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, for at most 10 s. */
    fun waitFor(done: () -> Boolean) {
        // Responses arrive from background threads, so the loop idles, checks, sleeps 20 ms and
        // repeats. After 10 s it returns without failing, and the caller's assertion then reports
        // the failure.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            idle()
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(20)
        }
    }

    /** The message of the alert on top; the loader, an alert without one, does not count. */
    fun alertText(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()?.takeIf { it.isNotEmpty() }

    fun waitForAlert(): String? {
        waitFor { alertText() != null }
        return alertText()
    }

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun waitForStarted(): Intent? {
        var intent: Intent? = null
        // nextStarted removes the intent it returns, so the intent is kept in the closure as soon
        // as one appears.
        waitFor { nextStarted().also { intent = it } != null }
        return intent
    }
}
