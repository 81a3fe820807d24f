/*
 * Runs sign-in, registration, password recovery and Facebook login by passing credentials to
 * SelfUserRepository and returning its streams. The register and forgot-password methods store the
 * email, phone, name and password in fields. The resend, signup and OTP sign-in methods read those
 * fields later, so they depend on one of the storing calls having run first. Facebook login wraps
 * LoginManager's callback in a Single and then switches to a repository sign-in with the token.
 * The fragment must send its activity results through onSigninResult so that fbCallbackManager can
 * complete that Single.
 */
package com.weltario.weltario.viewModels

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModel
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.weltario.weltario.main.data.SelfUser
import com.uber.autodispose.AutoDispose
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.signin.SigninActivity
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.SelfUserRepository
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class SigninViewModel : ViewModel() {

    val repository = SelfUserRepository

    fun signInEmail(email: String, pw: String) =
        repository.signIn(email = email, password = pw)

    fun signInPhone(phone: String, pw: String) =
        repository.signIn(phone = phone, password = pw)

    private fun fbSignin(token: AccessToken) =
        repository.signIn(fbToken = token)

    fun weChatSignin(token: String) =
        repository.signIn(wechatCode = token)

    /**
     * Created lazily on first use; faceBookLogin registers on it and onSigninResult feeds it, so
     * both must use this same instance.
     */
    val fbCallbackManager by lazy { CallbackManager.Factory.create() }

    //Store username and password data for further registration
    private var name = ""
    /**
     * Set only by this class, by the register and forgot-password methods, and read back by the
     * resend and OTP sign-in methods.
     */
    var email = ""
        private set
    var phone = ""
        private set
    private var pw = ""

    /**
     * The values are saved before the OTP request so that resendRegisterEmailOtp and
     * signupWithEmail can reuse them without the caller passing them again.
     */
    fun registerEmailOtp(email: String, name: String, pw: String): Observable<Resource<Any>> {
        this.email = email
        this.name = name
        this.pw = pw

        return repository.emailOtp(email)
    }

    fun registerPhoneOtp(phone: String, name: String, pw: String): Observable<Resource<Any>> {
        this.phone = phone
        this.name = name
        this.pw = pw

        return repository.phoneOtp(phone)
    }

    //Resend Register OTP
    fun resendRegisterEmailOtp() = registerEmailOtp(email,name,pw)

    /**
     * Passes the stored values back through registerPhoneOtp, which reassigns them unchanged and
     * requests a fresh OTP.
     */
    fun resendRegisterPhoneOtp() = registerPhoneOtp(phone,name,pw)

    /**
     * Joins the entered OTP with the name, email and password saved by registerEmailOtp and
     * delivers the result on the main thread.
     */
    fun signupWithEmail(otp: String): Observable<Resource<SelfUser>> {
        return repository.signUpWithEmail(otp, name, email, pw)
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun signupWithPhone(otp: String): Observable<Resource<SelfUser>> {
        return repository.signUpWithPhone(otp, name, phone, pw)
            .observeOn(AndroidSchedulers.mainThread())
    }

    //Forget password
    fun forgetPwEmailOtp(email: String)=
        repository.emailForgetPasswordOtp(email.also{
            // also stores the address as a side effect while handing it unchanged to the
            // repository, so resend and signInWithOtpEmail reuse it.
            this.email= it
        })

    fun forgetPwPhoneOtp(phone: String) =
        repository.phoneForgetPasswordOtp(phone.also {
            this.phone= it
        })

    //Resend Forget Password OTP
    fun resendForgetPwEmailOtp() = forgetPwEmailOtp(email)
    fun resendForgetPwPhoneOtp() = forgetPwPhoneOtp(phone)

    //Sign in with OTP
    fun signInWithOtpEmail(otp:String) =
        repository.SignInWithOTPEmail(email = email,otp=otp)

    /**
     * Uses whichever phone was stored last, by registerPhoneOtp or by forgetPwPhoneOtp.
     */
    fun signInWithOtpPhone(otp:String) =
        repository.SignInWithOTPPhone(phone = phone,otp=otp)

    //Reset Password with new password
    fun resetPW(pw:String)=repository.resetPassWord(pw)

    fun faceBookLogin(): Observable<Resource<SelfUser>> {
        // The Single is completed by the callback registered on subscribe: success emits the
        // access token, while cancel and error both fail it.
        return Single.create<AccessToken> { e ->
            LoginManager.getInstance()
                .registerCallback(fbCallbackManager, object : FacebookCallback<LoginResult> {
                    override fun onSuccess(result: LoginResult?) {
                        if (result == null) {
                            e.onError(Throwable("Facebook result is null"))
                            return
                        }
                        e.onSuccess(result.accessToken)
                    }

                    override fun onCancel() {
                        e.onError(Exception("cancel"))
                    }

                    override fun onError(error: FacebookException?) {
                        // Prefers the FacebookException's cause and falls back to a generic
                        // Throwable when there is none.
                        e.onError(error?.cause ?: Throwable("FacebookException"))
                    }

                })
        }.toObservable()
            .switchMap {
                // Each emitted access token is turned into a repository sign-in stream.
                fbSignin(it)
            }.onErrorReturn {
                // Every failure, cancel included, becomes an error Resource carrying the message,
                // so subscribers receive it as data and not as onError.
                Resource.error(it.localizedMessage, null)
            }
    }


    /**
     * Starts the Facebook login from the fragment. The fragment hands its activity results to
     * fbCallbackManager, which completes faceBookLogin; once signed in, the sign-in activity closes.
     */
    fun checkFbProfile(fragment: AutoDisposeFragment) {
        // The subscription has to happen before login starts, because registerCallback runs only
        // on subscribe; it is auto-disposed with the fragment's scope.
        faceBookLogin().uiThread()
            .showBlockLoading(fragment.requireContext())
            .showError(fragment.requireContext())
            .`as`(AutoDispose.autoDisposable(fragment.scopeProvider))
            .subscribeSuccess { fragment.activity?.finish() }
        // Starts the Facebook login; its result comes back through the fragment's activity result
        // into onSigninResult.
        LoginManager.getInstance().logInWithReadPermissions(fragment, listOf("public_profile", "email"))
    }

    /**
     * The activity results of the sign-in fragments. A WeChat RESULT_OK finishes the activity;
     * every result, the WeChat one too, is then passed to the Facebook callback manager.
     */
    fun onSigninResult(fragment: AutoDisposeFragment, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SigninActivity.WECHAT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            fragment.activity?.finish()
        }
        fbCallbackManager.onActivityResult(requestCode, resultCode, data)
    }

}
