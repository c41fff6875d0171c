package com.application.vin01.vin01

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test

/**
 * The start example, left out of the test run: `mvn test -Dtest=StartExample` starts the backend
 * stand-in with the sample data, opens MainActivity against it and prints what its main screen shows.
 */
class StartExample : AppTest() {

    /**
     * Collects the strings of every TextView in child order. An empty one gives its hint instead,
     * and views with neither are dropped.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }.filter { it.isNotEmpty() }

    @Test
    fun printMainScreen() {
        println("== Main screen\n" + texts(start().window.decorView).joinToString("\n"))
    }
}
