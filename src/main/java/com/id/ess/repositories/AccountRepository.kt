/*
 * Builds a Retrofit client for the account endpoints and turns every answer into one
 * IAccountRepoListener call. Each request is enqueued through the private send extension, which
 * splits the outcome into a body lambda and an error lambda. Login, OTP and password change then
 * reduce the body according to whether its status equals SUCCESS. No method here blocks or returns
 * a result.
 */
package com.id.ess.repositories

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.id.ess.R
import com.id.ess.model.authentication.CommonRequestDto
import com.id.ess.model.authentication.CommonResponseDto
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/** Sends the account requests to the ESS server and hands each answer to the listener on the main thread. */
class AccountRepository(application: Application, private val listener: IAccountRepoListener) {

    /**
     * onResult receives plain text: logout answers, refused OTP or password-change answers, and
     * transport errors of those calls.
     */
    interface IAccountRepoListener {
        fun onResult(status: String)
        fun onUserLogin(status: String?)
        fun onOTPLogin(response: CommonResponseDto?)
        fun onProfileImg(body: ResponseBody?)
        fun onProfileImgSaved(body: ResponseBody?)
    }

    interface AccountApi {
        @POST("account/login")
        fun login(@Body dto: CommonRequestDto): Call<CommonResponseDto>

        @POST("account/otp")
        fun otp(@Body dto: CommonRequestDto): Call<CommonResponseDto>

        @POST("account/changePassword")
        fun changePassword(@Body dto: CommonRequestDto): Call<CommonResponseDto>

        @POST("account/logout")
        fun logout(@Body dto: CommonRequestDto): Call<CommonResponseDto>

        @GET("account/profileImage/{userKey}")
        fun profileImg(@Path("userKey") userKey: String): Call<ResponseBody>

        @Multipart
        @POST("account/profileImage")
        fun saveProfileImg(@Part("files") files: RequestBody, @Part("employeeKey") employeeKey: RequestBody): Call<ResponseBody>
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Retrofit rejects a base_url that does not end in '/', and the relative paths above resolve
     * under it. The executor posts every callback through mainHandler.
     */
    private val api = Retrofit.Builder()
        .baseUrl(application.getString(R.string.base_url))
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { mainHandler.post(it) }
        .build()
        .create(AccountApi::class.java)

    /**
     * Gives the listener SUCCESS, or else the server message, which is null when a non-2xx answer
     * leaves no body. A transport failure gives the exception text instead.
     */
    fun login(dto: CommonRequestDto) = api.login(dto).send(
        { listener.onUserLogin(if (it?.status == SUCCESS) SUCCESS else it?.message) }, listener::onUserLogin
    )

    /**
     * OTP and password change share onOtpResponse, so both report success through onOTPLogin.
     */
    fun otpRequest(dto: CommonRequestDto) = api.otp(dto).send(::onOtpResponse, listener::onResult)

    fun changePasswordRequest(dto: CommonRequestDto) = api.changePassword(dto).send(::onOtpResponse, listener::onResult)

    /**
     * Logout reports the message whatever the status. A missing body becomes the text "null"
     * through toString().
     */
    fun logoutReq(dto: CommonRequestDto) = api.logout(dto).send({ listener.onResult(it?.message.toString()) }, listener::onResult)

    /**
     * A failed fetch and a bodiless answer both reach onProfileImg as null.
     */
    fun profileImg(userKey: String) = api.profileImg(userKey).send(listener::onProfileImg) { listener.onProfileImg(null) }

    fun saveEmployeeProfileImage(files: RequestBody, employeeKey: RequestBody) =
        api.saveProfileImg(files, employeeKey).send(listener::onProfileImgSaved) { listener.onProfileImgSaved(null) }

    /**
     * For example, status "Success" passes the whole response on, while status null with message
     * "Sign in first" gives onResult("Sign in first").
     */
    private fun onOtpResponse(response: CommonResponseDto?) {
        if (response?.status == SUCCESS) listener.onOTPLogin(response) else listener.onResult(response?.message.toString())
    }

    /**
     * onResponse fires for every HTTP status, so non-2xx answers reach onBody with a null body
     * rather than onError. onError gets the throwable's message, or its toString when the message
     * is null.
     */
    private fun <T> Call<T>.send(onBody: (T?) -> Unit, onError: (String) -> Unit) = enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) = onBody(response.body())
        override fun onFailure(call: Call<T>, t: Throwable) = onError(t.message ?: t.toString())
    })

    companion object {
        // Compared with ==, so the match is exact and case-sensitive.
        const val SUCCESS = "Success"
    }
}
