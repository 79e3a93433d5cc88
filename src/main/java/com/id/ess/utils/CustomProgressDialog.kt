/*
 * A dialog holding only a spinner, which back presses and outside taps cannot close.
 */
package com.id.ess.utils

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

class CustomProgressDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
        setCancelable(false)
    }
}
