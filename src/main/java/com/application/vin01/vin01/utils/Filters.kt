package com.application.vin01.vin01.utils

import java.util.regex.Pattern

/**
 * platePattern has no anchors. Use matches() for a whole entry, because find() also hits a plate
 * inside longer text.
 */
class Filters {
    // 17 digits and Latin letters without I, O and Q
    val vinPattern: Pattern = Pattern.compile("\\b[A-HJ-NPR-Z0-9]{17}\\b")

    // Letter, three digits, two letters and a region of 2 or 3 digits; Cyrillic or Latin lookalikes
    val platePattern: Pattern =
        Pattern.compile("[АВЕКМНОРСТУХABEKMHOPCTYX]\\d{3}[АВЕКМНОРСТУХABEKMHOPCTYX]{2}\\d{2,3}")

    /** Drops spaces and dashes and turns Cyrillic lookalikes into Latin letters. */
    fun vinFormat(value: String): String = value.filter { it != '-' && !it.isWhitespace() }
        .map { c -> CYRILLIC.indexOf(c).let { if (it < 0) c else LATIN[it] } }
        .joinToString("")

    /**
     * The two strings pair by index: the n-th Cyrillic letter becomes the n-th Latin one. They
     * must keep the same length and order, e.g. "ХТА 21099-012345678" becomes "XTA21099012345678".
     */
    private companion object {
        const val CYRILLIC = "АВЕКМНОРСТУХ"
        const val LATIN = "ABEKMHOPCTYX"
    }
}
