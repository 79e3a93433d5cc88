/*
 * Shows the saved login time and opens a new change-password dialog on each click.
 */
package com.id.ess.ui.activities

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.id.ess.R
import com.id.ess.ui.BaseActivity
import com.id.ess.ui.dialogs.ChangePasswordDialog
import com.id.ess.utils.ConstantData
import com.id.ess.utils.PreferenceHelper

class DashBoardActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        // The saved text is shown as it is, so any label must already be part of it. Before any
        // sign-in it is empty.
        findViewById<TextView>(R.id.tv_login_time).text = PreferenceHelper.read(ConstantData.PREF_LOGIN_TIME, "")
        findViewById<Button>(R.id.btn_change_password).setOnClickListener {
            // initializeViewModel is called with this activity before each new dialog is built and
            // shown.
            ChangePasswordDialog.initializeViewModel(this, this)
            ChangePasswordDialog(this).show()
        }
    }
}
