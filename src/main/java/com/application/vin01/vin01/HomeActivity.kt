package com.application.vin01.vin01

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** Shows the VIN found and, when given, its plate (extras "vin" and "gos"). */
class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val textView = TextView(this)
        textView.setPadding(32, 32, 32, 32)
        textView.textSize = 20f
        // listOfNotNull drops the plate line when there is no "gos" extra. A VIN search starts
        // this screen without one.
        textView.text = listOfNotNull(
            "VIN: " + intent.getStringExtra("vin"),
            intent.getStringExtra("gos")?.let { "Гос номер: $it" }
        ).joinToString("\n")
        setContentView(textView)
    }
}
