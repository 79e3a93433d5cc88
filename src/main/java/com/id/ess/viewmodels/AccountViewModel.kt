/*
 * Connects screens to AccountRepository for login, OTP, password change, logout and profile image
 * calls. The repository is built with this view model as its listener. Each request method
 * forwards to the repository, and the matching callback later pushes the result into one of the
 * public LiveData fields that observers watch. Because the callbacks assign value directly,
 * LiveData requires them to run on the main thread.
 */
package com.id.ess.viewmodels

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.id.ess.model.authentication.CommonRequestDto
import com.id.ess.model.authentication.CommonResponseDto
import com.id.ess.repositories.AccountRepository

import okhttp3.RequestBody
import okhttp3.ResponseBody

class AccountViewModel(application: Application) : AndroidViewModel(application),
        AccountRepository.IAccountRepoListener {

    companion object {

        const val TAG = "AccountViewModel"
    }

    val checkUserStatusLiveData = MutableLiveData<String>()
    val otpStatusLiveData = MutableLiveData<CommonResponseDto>()
    val messageStatusLiveData = MutableLiveData<String>()
    val profileImgLiveData = MutableLiveData<Bitmap>()
    val saveProfileImgLiveData = MutableLiveData<ResponseBody>()
    /**
     * Created once per view model and bound to it as the listener, so the request methods below
     * only delegate here and results return through the overrides above.
     */
    private val authenticationRepo = AccountRepository(application, this)

    override fun onResult(status: String) {
        messageStatusLiveData.value = status
    }

    override fun onUserLogin(status: String?) {
        checkUserStatusLiveData.value = status
    }

    override fun onOTPLogin(response: CommonResponseDto?) {
        otpStatusLiveData.value = response
    }

    override fun onProfileImg(body: ResponseBody?) {
        // A null body or stream posts null, and BitmapFactory.decodeStream also returns null for
        // bytes it cannot decode, so observers must handle a null bitmap.
        body?.byteStream()?.let { stream ->
            val bitmap = BitmapFactory.decodeStream(stream)
            profileImgLiveData.value = bitmap
        } ?: run {
            profileImgLiveData.value = null
        }
    }

    override fun onProfileImgSaved(body: ResponseBody?) {
        saveProfileImgLiveData.value = body
    }

    fun loginRequest(commonRequestDto: CommonRequestDto) {

        authenticationRepo.login(commonRequestDto)
    }

    fun otpRequest(commonRequestDto: CommonRequestDto) {

        authenticationRepo.otpRequest(commonRequestDto)
    }

    fun changePasswordRequest(commonRequestDto: CommonRequestDto) {

        authenticationRepo.changePasswordRequest(commonRequestDto)
    }

    fun logoutRequest(commonRequestDto: CommonRequestDto) {

        authenticationRepo.logoutReq(commonRequestDto)
    }

    fun getEmployeeProfileImage(userKey: String) {

        authenticationRepo.profileImg(userKey)

    }

    fun saveEmployeeProfileImage(files: RequestBody, employeeKey: RequestBody) {

        authenticationRepo.saveEmployeeProfileImage(files, employeeKey)

    }

}
