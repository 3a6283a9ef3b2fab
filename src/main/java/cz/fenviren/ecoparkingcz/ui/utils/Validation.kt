package cz.fenviren.ecoparkingcz.ui.utils

import android.widget.EditText

/**
 * Form validation helper of the registration screen: checks the text of an EditText with a
 * predicate and shows the given message as the field's error when the check fails.
 *
 * Returns whether the field's text passes [isValid]. A failing field gets [message] as its error,
 * a passing one has its error cleared.
 */
fun validate(editText: EditText, message: String, isValid: (String) -> Boolean): Boolean {
    val valid = isValid(editText.text.toString())
    editText.error = if (valid) null else message
    return valid
}
