package com.application.vin01.vin01.utils

import android.app.Activity
import com.google.android.gms.safetynet.SafetyNet
import com.google.gson.Gson
import java.net.URLEncoder

/** Gets a reCAPTCHA token and sends it to the server; the callback gets whether it was accepted. */
class Captcha(private val activity: Activity) {

    private class Answer(val success: Boolean)

    /**
     * This takes two steps. First the device gets a reCAPTCHA token, then captcha.php must answer
     * HTTP 200 with success true.
     */
    fun getRcaCaptcha(callBack: (Boolean, String) -> Unit) {
        SafetyNet.getClient(activity).verifyWithRecaptcha(SITE_KEY)
            .addOnSuccessListener { response ->
                val request = Request()
                request.url = request.domain + "captcha.php?token=" + URLEncoder.encode(response.tokenResult, "UTF-8")
                request.sendRequest {
                    // An empty body, or one without success true, counts as rejected even when the
                    // HTTP code is 200.
                    val accepted = it.isSuccess && it.httpCode == 200 &&
                        Gson().fromJson(it.responseBody, Answer::class.java)?.success == true
                    // The body is passed on either way so the caller can show it.
                    callBack(accepted, it.responseBody ?: "")
                }
            }
            .addOnFailureListener { callBack(false, it.message ?: "") }
    }

    private companion object {
        // The site key is not kept in the sources.
        const val SITE_KEY = ""
    }
}
