package com.application.vin01.vin01.modules

import android.content.Context
import com.application.vin01.vin01.utils.Filters
import com.application.vin01.vin01.utils.Request
import java.net.URLEncoder

/** Fallback search: reads the VIN out of the OSAGO policy data that sravni.php holds for a plate. */
class ParseVinOsago(context: Context) {

    /**
     * Set this before sravni; it is sent as the key parameter.
     */
    private var token = ""
    private var callBack: (Int, String) -> Unit = { _, _ -> }

    fun setToken(token: String) {
        this.token = token
    }

    fun setCallBack(callBack: (Int, String) -> Unit) {
        this.callBack = callBack
    }

    /** Calls back 200 with the VIN, or 404 with an empty one. */
    fun sravni(gosNumber: String) {
        val request = Request()
        request.url = request.domain + "sravni.php?key=" + URLEncoder.encode(token, "UTF-8") +
            "&gosNumber=" + URLEncoder.encode(gosNumber, "UTF-8")
        request.sendRequest {
            // The first VIN-shaped run anywhere in the body is taken, whatever surrounds it.
            val vin = Filters().vinPattern.matcher(it.responseBody ?: "")
            // A transport failure and a body without a VIN both report 404 with an empty VIN.
            if (it.isSuccess && vin.find()) callBack(200, vin.group()) else callBack(404, "")
        }
    }
}
