/*
 * Checks the phone and taxi lookups. Each test signs in, opens a sheet from the main screen, types
 * a phone number, taps the sheet's button, and then reads either the rows TextRowAdapter shows or
 * the alert. The phone with two records gives two rows, the taxi answer gives one row, and a
 * number with no records gives the "nothing found" alert.
 */
package com.application.vin01.vin01

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class PhoneTaxiTest : AppTest() {

    /** Opens a sheet from the main screen, types the phone and taps the sheet's check button. */
    private fun check(sheetButton: Int, field: Int, checkButton: Int, phone: String): Dialog {
        signIn()
        start().findViewById<Button>(sheetButton).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(field).setText(phone)
        sheet.findViewById<View>(checkButton).performClick()
        return sheet
    }

    private fun rows(list: RecyclerView): List<String> {
        // checkPhone sets the adapter only once the answer has arrived, so a non-null adapter
        // means the request finished.
        waitFor { list.adapter != null }
        val adapter = list.adapter as TextRowAdapter
        // Binds each position into a fresh holder, so the text can be read without laying out the
        // RecyclerView.
        return (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, position) }.textView.text.toString()
        }
    }

    @Test
    fun phoneWithTwoRecordsShowsTwoRows() {
        val sheet = check(R.id.textViewPhoneCheck, R.id.phoneNumberMain, R.id.imageButtonPhoneCheck, "+7 (900) 123-45-67")
        val rows = rows(sheet.findViewById(R.id.recyclerViewPhoneResult))
        assertEquals(listOf("ad: Продаю LADA GRANTA 2019\ndate: 2026-03-01", "ad: Продаю KIA RIO 2016\ndate: 2026-05-12"), rows)
    }

    @Test
    fun taxiPermitIsListed() {
        val sheet = check(R.id.buttonMainTaxi, R.id.editTextTaxi, R.id.buttonTaxi, "79005554433")
        val rows = rows(sheet.findViewById(R.id.recyclerViewTaxi))
        assertEquals(listOf("permit: МО 012345\ncar: HYUNDAI SOLARIS\nstatus: действует"), rows)
        // checkPhone hides the progress bar as soon as the answer is in.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.progressBarTaxi).visibility)
    }

    @Test
    fun phoneWithNoRecordsAlerts() {
        check(R.id.textViewPhoneCheck, R.id.phoneNumberMain, R.id.imageButtonPhoneCheck, "79990000000")
        assertEquals("По этому номеру ничего не найдено", waitForAlert())
    }
}
