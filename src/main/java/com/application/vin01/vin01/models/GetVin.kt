package com.application.vin01.vin01.models

/** getVin.php's answer: code 200 with data when the plate is known. */
data class GetVin(val success: Boolean, val code: Int, val data: Data?) {
    /**
     * Only vin is read from data; Gson ignores any other fields.
     */
    data class Data(val vin: String)
}
