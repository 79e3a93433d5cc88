/*
 * Runs the login screen, which signs the user in and then asks for a one-time password (OTP)
 * before opening the dashboard. At launch it jumps straight to DashBoardActivity if the saved
 * preferences show remember-me is on and an OTP was verified. Tapping sign-in validates the
 * fields, builds commonRequestDto and sends the login request through AccountViewModel. The
 * login-status observer saves the user's preferences and sends an OTP request using the same DTO.
 * The OTP observer stores the returned user info, marks the OTP as verified and opens the
 * dashboard.
 */
package com.id.ess.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Menu
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.multidex.MultiDex
import com.id.ess.R
import com.id.ess.databinding.ActivityLoginBinding
import com.id.ess.model.authentication.CommonRequestDto
import com.id.ess.model.authentication.CommonResponseDto
import com.id.ess.ui.BaseActivity
import com.id.ess.utils.CustomProgressDialog
import com.id.ess.utils.PreferenceHelper
import com.id.ess.utils.Utils
import com.id.ess.viewmodels.AccountViewModel
import java.util.Date

/**
 * Silences deprecation warnings, such as the one for the no-argument Handler constructor used in
 * clearErrors.
 */
@Suppress("DEPRECATION")
class LoginActivity : BaseActivity() {
    private lateinit var binding: ActivityLoginBinding
    /**
     * Built anew on each valid sign-in tap; both observers read and reuse it, so it links the
     * login step to the OTP step.
     */
    private lateinit var commonRequestDto: CommonRequestDto
    private lateinit var customProgressDialog: CustomProgressDialog
    private lateinit var viewModel: AccountViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MultiDex.install(this)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The observers are tied to this activity's lifecycle, so LiveData delivers results only
        // while the screen is started.
        viewModel = ViewModelProvider(this)[AccountViewModel::class.java]
        viewModel.checkUserStatusLiveData.observe(this, checkUserStatusObserver)
        viewModel.otpStatusLiveData.observe(this, otpStatusObserver)

        customProgressDialog = CustomProgressDialog(this)

        // remember_me defaults to true and otp_verified to false, so a fresh install stays on this
        // screen; both flags must be true to skip ahead.
        if (PreferenceHelper.read("remember_me", true) && PreferenceHelper.read(
                "otp_verified", false
            )
        ) {
            startActivity(Intent(this, DashBoardActivity::class.java))
        }
        binding.btnSignin.setOnClickListener {
            if (validation()) {
                Utils.showProgressDialog(customProgressDialog)
                commonRequestDto = CommonRequestDto()
                commonRequestDto.userCode = binding.etUsername.text.toString().trim { it <= ' ' }
                commonRequestDto.password =
                    binding.etPassword.text.toString().trim { it <= ' ' }
                // "N" marks the password step; checkUserStatusObserver sends the OTP request only
                // when this is still "N".
                commonRequestDto.isOtp = "N"
                viewModel.loginRequest(commonRequestDto)
            } else {
                clearErrors()
            }
        }
    }

    // A result that a recreated screen still holds answers a request of the one before: skip it.
    private val checkUserStatusObserver: Observer<String> = Observer<String> { s ->
        if (!::commonRequestDto.isInitialized) return@Observer
        Utils.hideProgressDialog(customProgressDialog)
        // Any string other than "Success" is taken as the error text and shown to the user.
        if (s == "Success") {
            PreferenceHelper.write("user_name", binding.etUsername.text.toString().trim { it <= ' ' })
            PreferenceHelper.write("password", null) // no password is kept on the device
            PreferenceHelper.write("remember_me", binding.cbRemember.isChecked)
            PreferenceHelper.write("login_time", "Logged On: ${Utils.getDateTimeString(Date().time)}")
            if (commonRequestDto.isOtp.equals("N")) {
                // The same DTO is reused for the OTP request with the password and OTP value
                // cleared and type set to "Login".
                commonRequestDto.otpVal = null
                commonRequestDto.password = null
                commonRequestDto.type = "Login"
                viewModel.otpRequest(commonRequestDto)
            }
        } else {
            Utils.customToast(this@LoginActivity, s, 2)
        }
    }

    private val otpStatusObserver: Observer<CommonResponseDto> =
        Observer<CommonResponseDto> { commonResponseDto ->
            if (!::commonRequestDto.isInitialized) return@Observer
            Utils.hideProgressDialog(customProgressDialog)
            // data1 is saved as given, even when the response or its data is null.
            val user = commonResponseDto?.data1
            PreferenceHelper.write(
                "user_name", binding.etUsername.text.toString().trim { it <= ' ' })
            PreferenceHelper.write("password", null)
            PreferenceHelper.write("remember_me", binding.cbRemember.isChecked)
            PreferenceHelper.write("user_info", user)
            // Together with remember_me, this flag lets onCreate skip the login screen on the next
            // launch.
            PreferenceHelper.write("otp_verified", true)
            startActivity(Intent(this@LoginActivity, DashBoardActivity::class.java))
        }

    /**
     * Checks run in order: connectivity, then username, then password. The first failure sets
     * focus or shows a message and returns false, so only one error shows at a time.
     */
    private fun validation(): Boolean {
        if (!Utils.isInternetAvailable(this)) {
            Utils.customToast(this, getString(R.string.no_internet), 3)
            return false
        }
        if (TextUtils.isEmpty(binding.etUsername.text.toString())) {
            binding.etUsername.requestFocus()
            binding.etUsername.error = "Please Enter Your Username"
            return false
        }
        if (TextUtils.isEmpty(binding.etPassword.text.toString())) {
            binding.etPassword.requestFocus()
            binding.etPassword.error = "Please Enter Your Password"
            return false
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    private fun clearErrors() {
        // The field errors stay visible for 2000 ms and are then cleared on the thread that
        // handled the click.
        Handler().postDelayed({
            binding.etUsername.error = null
            binding.etPassword.error = null
        }, 2000)
    }
}
