/*
 * Inflates the change-password layout without a parent and holds its three password fields plus
 * the submit and close buttons. Each view is found by id once, when the binding is built. The root
 * cast needs a LinearLayout at the top of the layout, or inflate fails with ClassCastException.
 */
package com.id.ess.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.id.ess.R

/** Binds res/layout/dialog_change_password.xml, as view binding would generate it. */
class DialogChangePasswordBinding(
    val root: LinearLayout,
    val etCurrentPassword: EditText,
    val etNewPassword: EditText,
    val etConfirmPassword: EditText,
    val btnSubmit: Button,
    val close: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): DialogChangePasswordBinding {
            val root = inflater.inflate(R.layout.dialog_change_password, null, false) as LinearLayout
            return DialogChangePasswordBinding(
                root, root.findViewById(R.id.et_current_password), root.findViewById(R.id.et_new_password),
                root.findViewById(R.id.et_confirm_password), root.findViewById(R.id.btn_submit),
                root.findViewById(R.id.close)
            )
        }
    }
}
