/*
 * Builds a padded text view in code, with no layout file, that shows the app name and, on a second
 * line, "Версия" followed by the build's version name.
 */
package com.application.vin01.vin01

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** Shows the app's name and version. */
class AboutAppActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val textView = TextView(this)
        textView.setPadding(32, 32, 32, 32)
        textView.text = getString(R.string.app_name) + "\nВерсия " + BuildConfig.VERSION_NAME
        setContentView(textView)
    }
}
