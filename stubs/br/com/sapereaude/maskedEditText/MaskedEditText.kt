// Stand-in for the MaskedEditText library (not served here): a plain EditText without a mask.
package br.com.sapereaude.maskedEditText

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

class MaskedEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {
    /** The digits typed, without the mask's other characters. */
    val rawText get() = text.toString().filter { it.isDigit() }
}
