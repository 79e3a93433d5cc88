/*
 * Inflates the login layout without a parent and keeps its two input fields, remember box and
 * sign-in button, so screens look each view up only once. The root comes back unattached, and the
 * caller must set it as content.
 */
package com.id.ess.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import com.id.ess.R

/** Binds res/layout/activity_login.xml, as view binding would generate it. */
class ActivityLoginBinding(
    val root: LinearLayout,
    val etUsername: EditText,
    val etPassword: EditText,
    val cbRemember: CheckBox,
    val btnSignin: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityLoginBinding {
            val root = inflater.inflate(R.layout.activity_login, null, false) as LinearLayout
            return ActivityLoginBinding(
                root, root.findViewById(R.id.et_username), root.findViewById(R.id.et_password),
                root.findViewById(R.id.cb_remember), root.findViewById(R.id.btn_signin)
            )
        }
    }
}
