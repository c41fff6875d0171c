/*
 * Reads every cached plate and VIN pair from the gosToVin table and shows each as one row of a
 * plain list. A tap starts HomeActivity with that row's pair as the vin and gos extras.
 */
package com.application.vin01.vin01

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.application.vin01.vin01.utils.DBHelper

/** Lists the cached plate and VIN pairs, newest first; a tap opens HomeActivity. */
class HistoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rows = ArrayList<Pair<String, String>>()
        DBHelper(this, null).select("gosToVin", arrayOf("gosNumber", "vin"), null)?.use {
            // Adding each row at index 0 reverses the cursor's order, so the row read last is
            // shown first.
            while (it.moveToNext()) rows.add(0, it.getString(0) to it.getString(1))
        }
        val listView = ListView(this)
        listView.adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, rows.map { "${it.first}   ${it.second}" })
        listView.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(this, HomeActivity::class.java)
            // rows is the list the adapter's text was made from, so the tapped position picks the
            // matching pair.
            intent.putExtra("vin", rows[position].second)
            intent.putExtra("gos", rows[position].first)
            startActivity(intent)
        }
        setContentView(listView)
    }
}
