/*
 * Builds the callbacks that run once a sign-in token has been fetched. Each one gets (isOk,
 * token), and when isOk is false the token argument holds the failure message, which is shown in
 * an alert. On success, the ads callback shows progress, hides the web view and hands the typed
 * link to AdsToVin. The taxi and phone callbacks pass the token to checkPhone with different
 * server paths. checkPhone sends a GET carrying the encoded token and phone, and then, on the main
 * thread, either shows an alert or fills the given RecyclerView with one TextRowAdapter row per
 * record.
 */
package com.application.vin01.vin01

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.sapereaude.maskedEditText.MaskedEditText
import com.application.vin01.vin01.models.CheckResult
import com.application.vin01.vin01.utils.AdsToVin
import com.application.vin01.vin01.utils.Request
import com.application.vin01.vin01.utils.UIHelper
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import java.net.URLEncoder

// What MainActivity runs once User.getToken has answered, and after signing out.

fun signOutCallback(activity: Activity): () -> Unit = { activity.recreate() }

fun searchAdsTokenCallback(
    activity: Activity, webView: WebView, progressBar: ProgressBar, adsToVin: AdsToVin, editText: EditText
): (Boolean, String) -> Unit = { isOk, token ->
    if (isOk) {
        progressBar.visibility = View.VISIBLE
        webView.visibility = View.GONE
        // The field is read when the token arrives, so the search uses whatever the field holds at
        // that moment.
        adsToVin.search(editText.text.toString())
    } else {
        tokenError(activity, token)
    }
}

fun taxiTokenCallback(
    activity: Activity, phone: String, progressBar: ProgressBar, recyclerView: RecyclerView
): (Boolean, String) -> Unit = { isOk, token ->
    if (isOk) {
        checkPhone(activity, "taxi.php", token, phone, progressBar, recyclerView)
    } else {
        // checkPhone is not reached on this branch, so the progress bar is hidden here instead.
        progressBar.visibility = View.GONE
        tokenError(activity, token)
    }
}

fun phoneTokenCallback(activity: Activity, dialog: BottomSheetDialog): (Boolean, String) -> Unit = { isOk, token ->
    if (isOk) {
        // The sheet's views are looked up when the token arrives, and each !! throws if the dialog
        // has no view with that id.
        checkPhone(
            activity, "phone.php", token, dialog.findViewById<MaskedEditText>(R.id.phoneNumberMain)!!.rawText,
            dialog.findViewById(R.id.progressBarPhoneCheck)!!, dialog.findViewById(R.id.recyclerViewPhoneResult)!!
        )
    } else {
        tokenError(activity, token)
    }
}

private fun tokenError(activity: Activity, message: String) =
    UIHelper.safeAlertInfo(activity, "Ошибка генерации токена\n\n Ошибка: $message")

/** Asks the server about a phone and lists each record it returns as one row. */
private fun checkPhone(
    activity: Activity, path: String, token: String, phone: String, progressBar: ProgressBar, recyclerView: RecyclerView
) {
    progressBar.visibility = View.VISIBLE
    val request = Request()
    // URLEncoder uses form encoding: "+7 (900)" is sent as "%2B7+%28900%29", so a space becomes +
    // and a literal + becomes %2B.
    request.url = request.domain + path + "?key=" + URLEncoder.encode(token, "UTF-8") +
        "&phone=" + URLEncoder.encode(phone, "UTF-8")
    request.sendRequest {
        progressBar.visibility = View.GONE
        // Any completed exchange is parsed, whatever its HTTP code, so an error body in JSON still
        // yields the server's success flag and code. A failed exchange gives null.
        val result = if (it.isSuccess) Gson().fromJson(it.responseBody, CheckResult::class.java) else null
        when {
            // When nothing was parsed the alert shows code 500. Otherwise it shows the code the
            // server sent.
            result == null || !result.success -> UIHelper.safeAlertInfo(
                activity, activity.getString(R.string.errorRequest, result?.code ?: 500)
            )
            // A successful answer whose data is null or empty counts as "nothing found".
            result.data.isNullOrEmpty() -> UIHelper.safeAlertInfo(activity, "По этому номеру ничего не найдено")
            else -> {
                recyclerView.layoutManager = LinearLayoutManager(activity)
                // Each record becomes one row of "key: value" lines, in the order Gson read the
                // fields. For example, fields ad and date give "ad: …\ndate: …".
                recyclerView.adapter = TextRowAdapter(result.data.map { record ->
                    record.entries.joinToString("\n") { "${it.key}: ${it.value}" }
                })
            }
        }
    }
}

/** A list of text rows. */
class TextRowAdapter(private val rows: List<String>) : RecyclerView.Adapter<TextRowAdapter.Row>() {

    class Row(val textView: TextView) : RecyclerView.ViewHolder(textView)

    /**
     * Rows are bare TextViews made in code with fixed padding; no layout is inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(TextView(parent.context).apply { setPadding(32, 24, 32, 24) })

    override fun onBindViewHolder(holder: Row, position: Int) {
        holder.textView.text = rows[position]
    }

    override fun getItemCount() = rows.size
}
