package com.application.vin01.vin01.models

/** phone.php's and taxi.php's answer: one record of named fields each. */
data class CheckResult(val success: Boolean, val code: Int, val data: List<Map<String, String>>?)
