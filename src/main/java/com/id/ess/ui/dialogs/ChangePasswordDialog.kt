/*
 * A password-change dialog that checks the current, new and confirm fields locally, sends a
 * "Change" request through a shared AccountViewModel, and reacts to the result through two
 * LiveData observers. The companion's initializeViewModel stores the view model and lifecycle
 * owner that onCreate later uses to attach the observers. btnSubmit creates the request object,
 * and from then on the observers act on emitted results. A result closes the dialog, and dismiss
 * removes both observers.
 */
package com.id.ess.ui.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.id.ess.R
import com.id.ess.databinding.DialogChangePasswordBinding
import com.id.ess.model.authentication.CommonRequestDto
import com.id.ess.model.authentication.CommonResponseDto
import com.id.ess.ui.activities.DashBoardActivity
import com.id.ess.utils.CustomProgressDialog
import com.id.ess.utils.PreferenceHelper
import com.id.ess.utils.Utils
import com.id.ess.viewmodels.AccountViewModel

/**
 * contextVal must be an Activity, because the toast calls cast it to Activity and would throw
 * ClassCastException for any other Context.
 */
class ChangePasswordDialog(var contextVal: Context) : Dialog(contextVal) {
    /**
     * Stays null until validation first passes, and the observers use it as their gate.
     */
    private var commonRequestDto : CommonRequestDto? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    private lateinit var binding: DialogChangePasswordBinding

    companion object{
        /**
         * Held in the companion, so every dialog instance shares the last view model and owner
         * passed in.
         */
        private lateinit var viewModel: AccountViewModel

        /**
         * Must run before the dialog is shown, because onCreate reads both lateinit fields and an
         * uninitialized one throws. The observers attach to this owner's lifecycle, not to the
         * dialog's, so dismiss removes them.
         */
        fun initializeViewModel(owner: ViewModelStoreOwner, viewLifecycleOwner: LifecycleOwner){
            viewModel = ViewModelProvider(owner)[AccountViewModel::class.java]
            lifecycleOwner = viewLifecycleOwner
        }
        private lateinit var lifecycleOwner: LifecycleOwner

    }

    /**
     * Any emitted value counts as success, since the response body is never read. Remember-me and
     * OTP flags are cleared before the dashboard opens. Both observers skip a result that was
     * there before this dialog sent its request.
     */
    private val otpStatusObserver =  Observer<CommonResponseDto> {
        if (commonRequestDto == null) return@Observer
        Utils.hideProgressDialog(customProgressDialog)
        Utils.customToast(contextVal as Activity, "Password Changed Successfully.",3)
        PreferenceHelper.write("remember_me", false)
        PreferenceHelper.write("otp_verified", false)
        val intent = Intent(contextVal, DashBoardActivity::class.java)
        // CLEAR_TASK with NEW_TASK starts the dashboard as the only activity in a fresh task, so
        // Back cannot return to the screen underneath.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        contextVal.startActivity(intent)
        dismiss() // Dismiss the ChangePassword dialog
    }
    private val msgStatusObserver =  Observer<String> { res ->
        if (commonRequestDto == null) return@Observer
        Utils.hideProgressDialog(customProgressDialog)
        // Shows the view model's message text unchanged, then closes without navigating.
        Utils.customToast(contextVal as Activity, res,2)
        dismiss() // Dismiss the ChangePassword dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(true)
        binding = DialogChangePasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Observing an owner that is already active delivers any stored value at once. That value
        // hits the null-request early return, so it never reaches customProgressDialog, which is
        // only assigned two lines later.
        viewModel.otpStatusLiveData.observe(lifecycleOwner,otpStatusObserver)
        viewModel.messageStatusLiveData.observe(lifecycleOwner,msgStatusObserver)
        customProgressDialog = CustomProgressDialog(contextVal)
        initView()
    }

    private fun initView() {

        val window = window
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // The current attributes are copied first so that only width, height and gravity change,
        // giving a full-width dialog with a height that fits its content.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(window.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT // Set the width
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER // Center the dialog within the screen
        window.attributes = layoutParams

        binding.btnSubmit.setOnClickListener {
            btnSubmit()
        }
        binding.close.setOnClickListener{
            dismiss()
        }
    }

    fun btnSubmit() {
        if (validation()) {
            Utils.showProgressDialog(customProgressDialog)
            // Assigning the field here turns the observers on for this request. The local copy
            // lets the next lines fill it without null checks.
            val commonRequestDto = CommonRequestDto().also { this.commonRequestDto = it }
            // The user code comes from the stored "user_name" preference and is an empty string if
            // none is saved.
            commonRequestDto.userCode = PreferenceHelper.read("user_name","")
            commonRequestDto.currentPassword = binding.etCurrentPassword.text.toString().trim()
            commonRequestDto.newPassword = binding.etNewPassword.text.toString().trim()
            commonRequestDto.type = "Change"
            viewModel.changePasswordRequest(commonRequestDto)
        } else {
            // Runs on every failed check, including the no-internet case, so a field error stays
            // visible for about two seconds.
            clearErrors()
        }
    }
    /**
     * The checks run in a fixed order and stop at the first failure, so only one field shows an
     * error at a time. For example, empty current and new fields mark only the current field.
     */
    private fun validation(): Boolean {
        if (!Utils.isInternetAvailable(contextVal)) {
            Utils.customToast(contextVal as Activity,contextVal.getString(R.string.no_internet), 3)
            return false
        }
       else if (TextUtils.isEmpty(binding.etCurrentPassword.text.toString())) {
            binding.etCurrentPassword.requestFocus()
            binding.etCurrentPassword.setError("Please Enter Current Password", null)
            return false
        }
        else if (TextUtils.isEmpty(binding.etNewPassword.text.toString())) {
            binding.etNewPassword.requestFocus()
            binding.etNewPassword.setError("Please Enter New Password", null)
            return false
        }
        if (binding.etCurrentPassword.text.toString().trim() == binding.etNewPassword.text.toString().trim()) {
            binding.etNewPassword.requestFocus()
            binding.etNewPassword.setError("New Password Cannot Be Same As Current Password", null)
            return false
        }
        else if (TextUtils.isEmpty(binding.etConfirmPassword.text.toString())) {
            binding.etConfirmPassword.requestFocus()
            binding.etConfirmPassword.setError("Please Enter Confirm Password", null)
            return false
        }
        else if (binding.etNewPassword.text.toString().length <= 6) {
            binding.etNewPassword.requestFocus()
            binding.etNewPassword.setError("Password Length Should Be Greater Six Digit", null)
            return false
        }
        else if (!Utils.isValidPassword(binding.etNewPassword.text.toString())) {
            binding.etNewPassword.requestFocus()
            binding.etNewPassword.setError("Should have at least One Capital, One Number and One Special Character", null)
            return false
        }
        if (binding.etNewPassword.text.toString().trim() != binding.etConfirmPassword.text.toString().trim()) {
            binding.etConfirmPassword.requestFocus()
            binding.etConfirmPassword.setError("Password Is Mismatch", null)
            return false
        }
        return true
    }

    /**
     * The observers are tied to the outside lifecycle owner, not to the dialog, so without this
     * removal they would keep running after the dialog closes. Both observers also reach this
     * method through their own dismiss calls.
     */
    override fun dismiss() {
        viewModel.otpStatusLiveData.removeObserver(otpStatusObserver)
        viewModel.messageStatusLiveData.removeObserver(msgStatusObserver)
        super.dismiss()
    }

    private fun clearErrors() {
        // Handler() uses the calling thread's looper, which is the main thread when this runs from
        // the click listener. After 2000 ms it clears the errors on all three fields, whichever
        // one failed.
        Handler().postDelayed({
            binding.etCurrentPassword.setError(null)
            binding.etNewPassword.setError(null)
            binding.etConfirmPassword.setError(null)
        }, 2000)
    }

}
