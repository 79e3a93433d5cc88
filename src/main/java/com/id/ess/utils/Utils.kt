/*
 * Stateless helpers that screens call directly. In isValidPassword, the lookaheads require an
 * uppercase ASCII letter, a digit and a character outside A-Z, a-z and 0-9, but they check no
 * length: "abcdef@1" fails and "Abc@1" passes.
 */
package com.id.ess.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.widget.TextView
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Covers Toast.view and activeNetworkInfo, which the platform deprecates.
 */
@Suppress("DEPRECATION")
object Utils {
    fun showProgressDialog(dialog: CustomProgressDialog) {
        // The isShowing checks let show and hide be called repeatedly without effect.
        if (!dialog.isShowing) dialog.show()
    }

    fun hideProgressDialog(dialog: CustomProgressDialog) {
        if (dialog.isShowing) dialog.dismiss()
    }

    /** Type 2 is an error, shown on red; 3 a notice, on blue. */
    fun customToast(activity: Activity, message: String?, type: Int) {
        val toast = Toast.makeText(activity, message, Toast.LENGTH_LONG)
        toast.view = TextView(activity).apply {
            text = message
            setTextColor(Color.WHITE)
            // Any type other than 2 gets the blue background, not only 3.
            setBackgroundColor(if (type == 2) Color.rgb(198, 40, 40) else Color.rgb(21, 101, 192))
            setPadding(32, 16, 32, 16)
        }
        toast.show()
    }

    /**
     * Uses the default locale and time zone. For example, 0 in UTC with an English locale gives
     * "01 Jan 1970, 12:00 AM".
     */
    fun getDateTimeString(millis: Long): String =
        SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(Date(millis))

    fun isInternetAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as offline.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** At least one capital, one number and one special character. */
    fun isValidPassword(password: String) =
        Regex("(?=.*[A-Z])(?=.*[0-9])(?=.*[^A-Za-z0-9]).*").matches(password)
}
