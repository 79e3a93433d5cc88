/*
 * Robolectric tests that drive the sign-in screen, dashboard, change-password dialog and
 * AccountViewModel against an EssServer on base_url's port. The server has one user, E001, with
 * password Pass@123 and employee key K1. HTTP answers come back on other threads and are posted to
 * the main looper, which Robolectric runs only when told, so await idles the looper and sleeps in
 * turns until a result shows up.
 */
package com.id.ess

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.id.ess.model.authentication.CommonRequestDto
import com.id.ess.ui.activities.DashBoardActivity
import com.id.ess.ui.activities.LoginActivity
import com.id.ess.ui.dialogs.ChangePasswordDialog
import com.id.ess.utils.PreferenceHelper
import com.id.ess.viewmodels.AccountViewModel
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.EssServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URI
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class EssAppTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for every test, so each test gets a fresh server. The entry
     * splits at colons into code, password and key.
     */
    private val server = EssServer(URI(app.getString(R.string.base_url)).port, listOf("E001:Pass@123:K1"))

    @After
    fun stop() = server.stop()

    /**
     * Runs up to 500 rounds of idling the main looper, where Retrofit callbacks land, and then
     * reading. Sleeping 10 ms between rounds gives the network threads about five seconds before
     * the test fails.
     */
    private fun <T> await(read: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    /**
     * Moves the paused looper's clock two seconds ahead, which runs tasks posted with up to that
     * delay.
     */
    private fun wait2s() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private lateinit var loginScreen: ActivityController<LoginActivity>

    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().also { loginScreen = it }.get()

    /** Signs in from the login screen; returns the activity it opened, or null after a toast. */
    private fun signIn(password: String): Intent? {
        val login = login()
        login.findViewById<EditText>(R.id.et_username).setText("E001")
        login.findViewById<EditText>(R.id.et_password).setText(password)
        // Clearing old toasts keeps an earlier message from ending the wait at once.
        ShadowToast.reset()
        login.findViewById<View>(R.id.btn_signin).performClick()
        // Waits for either outcome, a started activity or a toast. peek leaves the intent in
        // place, and the next line takes it, returning null when only a toast came.
        await { shadowOf(login).peekNextStartedActivity() ?: ShadowToast.getTextOfLatestToast() }
        return shadowOf(login).nextStartedActivity
    }

    @Test
    fun startOpensDashboardOnlyWhenRememberedAndVerified() {
        // Unless remember_me and otp_verified are both set, the login screen starts nothing. Once
        // both are set, a second launch goes straight to the dashboard.
        assertNull(shadowOf(login()).nextStartedActivity)
        PreferenceHelper.write("remember_me", true)
        PreferenceHelper.write("otp_verified", true)
        assertEquals(DashBoardActivity::class.java.name, shadowOf(login()).nextStartedActivity.component!!.className)
    }

    @Test
    fun signInOpensDashboardWithLoginTime() {
        val intent = signIn("Pass@123")!!
        // The OTP step must have run: the verified flag is set and the stored user info carries
        // the employee key K1.
        assertEquals(true, PreferenceHelper.read("otp_verified", false))
        assertTrue(PreferenceHelper.read("user_info", "")!!.contains("K1"))
        loginScreen.recreate() // a rotation after the answers came in
        assertEquals("E001", PreferenceHelper.read("user_name", ""))
        // The user name is read only after recreation, so it must be saved and survive the
        // recreation. The password must not be stored.
        assertNull(PreferenceHelper.read("password", null))
        val dashboard = Robolectric.buildActivity(DashBoardActivity::class.java, intent).setup().get()
        val shown = dashboard.findViewById<TextView>(R.id.tv_login_time).text.toString()
        // The dashboard shows the saved text as it is, so the stored login time already holds this
        // label.
        assertTrue(shown.startsWith("Logged On: "))
    }

    @Test
    fun wrongPasswordShowsServerMessageAndStays() {
        assertNull(signIn("wrong"))
        // The server answers with a null status and this message, and the screen shows the message
        // unchanged.
        assertEquals("Invalid user code or password", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptyFieldsShowErrorsClearedAfterTwoSeconds() {
        val login = login()
        val user = login.findViewById<EditText>(R.id.et_username)
        val password = login.findViewById<EditText>(R.id.et_password)
        // Empty fields are checked in order, so the password error appears only once the username
        // is filled.
        login.findViewById<View>(R.id.btn_signin).performClick()
        assertEquals("Please Enter Your Username", user.error)
        user.setText("E001")
        login.findViewById<View>(R.id.btn_signin).performClick()
        assertEquals("Please Enter Your Password", password.error)
        wait2s()
        assertNull(password.error)
    }

    /**
     * Builds a new dashboard unless one is passed. Each click opens a fresh dialog, taken as the
     * latest one shown.
     */
    private fun openChangePassword(dashboard: DashBoardActivity = Robolectric.buildActivity(DashBoardActivity::class.java).setup().get()): ChangePasswordDialog {
        dashboard.findViewById<View>(R.id.btn_change_password).performClick()
        return ShadowDialog.getLatestDialog() as ChangePasswordDialog
    }

    private fun ChangePasswordDialog.submit(current: String, new: String, confirm: String) {
        findViewById<EditText>(R.id.et_current_password).setText(current)
        findViewById<EditText>(R.id.et_new_password).setText(new)
        findViewById<EditText>(R.id.et_confirm_password).setText(confirm)
        findViewById<View>(R.id.btn_submit).performClick()
    }

    @Test
    fun changePasswordFromDashboardThenNewPasswordSignsIn() {
        signIn("Pass@123")
        val dashboard = Robolectric.buildActivity(DashBoardActivity::class.java).setup().get()
        openChangePassword(dashboard).submit("Wrong@123", "Newer@456", "Newer@456")
        // The server refuses the wrong current password, and its message becomes the toast
        // unchanged.
        assertEquals("Current password is incorrect", await { ShadowToast.getTextOfLatestToast() })
        ShadowToast.reset()
        val dialog = openChangePassword(dashboard)
        assertTrue(dialog.isShowing)
        dialog.submit("Pass@123", "Newer@456", "Newer@456")
        // The success toast is the app's own text, not the server's "Password changed".
        assertEquals("Password Changed Successfully.", await { ShadowToast.getTextOfLatestToast() })
        assertEquals(false, PreferenceHelper.read("otp_verified", true))
        // The restart is started from the application context, so it is read from the
        // application's shadow. It must clear the task and be the only activity started.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(DashBoardActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        assertNull(shadowOf(app).nextStartedActivity)
        // The old password now fails and the new one signs in, so the server kept the change.
        assertNull(signIn("Pass@123"))
        assertTrue(signIn("Newer@456") != null)
    }

    @Test
    fun changePasswordChecksRunInOrder() {
        val dialog = openChangePassword()
        val network = app.getSystemService(ConnectivityManager::class.java)!!
        val connected = network.activeNetworkInfo
        // With no active network, the connectivity check must come before any field check. The
        // saved network info is put back afterwards.
        shadowOf(network).setActiveNetworkInfo(null)
        dialog.submit("", "", "")
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        shadowOf(network).setActiveNetworkInfo(connected)
        // Each row is current,new,confirm split at commas, with empty pieces as empty fields, and
        // each row trips one check, taken in order. For example, "Pass@123,Ab@1," stops at the
        // missing confirmation before Ab@1 is judged. Abc@12 has six characters and fails the
        // length rule, so at least seven are needed. abcdef@1 fails only for want of a capital.
        for ((input, field, error) in listOf(
            Triple(",,", R.id.et_current_password, "Please Enter Current Password"),
            Triple("Pass@123,,", R.id.et_new_password, "Please Enter New Password"),
            Triple("Pass@123,Pass@123,", R.id.et_new_password, "New Password Cannot Be Same As Current Password"),
            Triple("Pass@123,Ab@1,", R.id.et_confirm_password, "Please Enter Confirm Password"),
            Triple("Pass@123,Abc@12,Abc@12", R.id.et_new_password, "Password Length Should Be Greater Six Digit"),
            Triple("Pass@123,abcdef@1,abcdef@1", R.id.et_new_password, "Should have at least One Capital, One Number and One Special Character"),
            Triple("Pass@123,Abcdef@1,Abcdef@2", R.id.et_confirm_password, "Password Is Mismatch"),
        )) {
            val (current, new, confirm) = input.split(",")
            dialog.submit(current, new, confirm)
            assertEquals(error, dialog.findViewById<EditText>(field).error?.toString())
            // Lets the previous error clear before the next row is submitted.
            wait2s()
        }
    }

    @Test
    fun logoutLeavesServerAnswer() {
        val viewModel = AccountViewModel(app)
        val user = CommonRequestDto().apply { userCode = "E001"; password = "Pass@123" }
        viewModel.loginRequest(user)
        // Logout is sent only after the login answer arrives, so the server has E001 signed in and
        // replies "E001 signed out".
        await { viewModel.checkUserStatusLiveData.value }
        viewModel.logoutRequest(user)
        assertEquals("E001 signed out", await { viewModel.messageStatusLiveData.value })
    }

    @Test
    fun profileImageIsNullUntilSavedThenFetchedAsBitmap() {
        val viewModel = AccountViewModel(app)
        var fetched = 0
        // Counting emissions detects the first answer even though it publishes null, which await
        // alone would treat as no answer.
        viewModel.profileImgLiveData.observeForever { fetched++ }
        viewModel.getEmployeeProfileImage("K1")
        await { fetched.takeIf { it > 0 } }
        // Nothing is saved for K1 yet, so the server answers 404 and the value stays null.
        assertNull(viewModel.profileImgLiveData.value)
        // A 3 by 2 PNG. Getting those dimensions back shows the bytes survived the multipart
        // upload and decoding.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", it) }
        viewModel.saveEmployeeProfileImage(png.toByteArray().toRequestBody(), "K1".toRequestBody())
        assertTrue(await { viewModel.saveProfileImgLiveData.value }.string().contains("Success"))
        viewModel.getEmployeeProfileImage("K1")
        val bitmap = await { viewModel.profileImgLiveData.value }
        assertEquals(listOf(3, 2), listOf(bitmap.width, bitmap.height))
    }
}
