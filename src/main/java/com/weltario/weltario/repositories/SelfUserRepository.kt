/*
 * Keeps the current user for the whole app in one shared object and publishes each change through
 * a BehaviorSubject of status-and-user pairs, while persisting the access token in preferences.
 * Login, sign-up, profile-edit and check-in calls wrap a network request with mapToResource and
 * hand any returned SelfUser to putNewUser, which stores the token and emits LoggedIn. Only
 * removeUser emits LoggedOut. Visitor accounts from the OTP exchange are emitted as LoggedIn like
 * any other user. Subscribers get nothing until the first putNewUser or removeUser call, which at
 * startup comes from onAppStartLoginCheck.
 */
package com.weltario.weltario.repositories

import android.content.Context
import android.util.Log
import com.facebook.AccessToken
import com.weltario.weltario.NotLoggedInException
import com.weltario.weltario.R
import com.weltario.weltario.app.ApiErrorResponse
import com.weltario.weltario.app.ApiSuccessResponse
import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.app.WeltarioApplication
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.SelfUser
import com.weltario.weltario.main.data.UpdateProfileRequest
import com.weltario.weltario.main.data.VisitorRequest
import com.weltario.weltario.shop.HotelService.data.HotelCheckInPasswordRequest
import com.weltario.weltario.shop.HotelService.data.HotelCheckInQRCodeRequest
import com.weltario.weltario.shop.HotelService.data.UserHotelService
import com.weltario.weltario.utility.md5
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.BiPredicate
import io.reactivex.subjects.BehaviorSubject
import java.text.SimpleDateFormat
import java.util.Date
import org.jetbrains.anko.doAsync

object SelfUserRepository {
    enum class UserStatus { LoggedIn, LoggedOut }
    /**
     * The user is null only in values built by removeUser or onErrorReturn below; every LoggedIn
     * value carries a user.
     */
    data class UserWithStatus(
            val status: UserStatus,
            val user: SelfUser?
    )



    // Restores the stored session; falls back to a visitor account when it is no longer valid
    fun onAppStartLoginCheck(): Completable = mapToResource(NewWeltarioAPIConnect.connect.getMyProfile())
            .filter {
                /**
                 * Loading states are dropped, and with take(1) further down only the first
                 * finished response decides the outcome.
                 */
                it.status!=Resource.Companion.Status.LOADING
            }
            .map {
                // A finished response without data, whether an error or an empty success, becomes
                // an error, so the stored token is cleared and a visitor login follows.
                if(it.data == null) throw Throwable("User AppStart check logged in failed// token maybe invailed")
                else {
                    putNewUser(it.data)
                    UserWithStatus(UserStatus.LoggedIn,it.data)
                }
            }
            .doOnError {
                // This runs before onErrorReturn swallows the error, so subscribers see LoggedOut
                // before the visitor account replaces it.
                removeUser()
            }
            .onErrorReturn {
                Log.d("user obs", "error $it  ${it.printStackTrace()}")
                UserWithStatus(UserStatus.LoggedOut, null)
            }
            .take(1).switchMap {
                // A valid stored session completes at once. Otherwise completion waits for the
                // visitor login.
                if(it.status!= UserStatus.LoggedIn)loginVisitorAccount()
                else Observable.empty<SelfUser>()
            }
            .ignoreElements()




    /**
     * The subject starts empty, so take(1) readers such as loggedInCheck wait for the first
     * emission.
     */
    private val userStatusObservable = BehaviorSubject.create<UserWithStatus>()
    private var tokenValue : String? = null
        set(value) {
            if(value!= null) {
                WeltarioPreferenceManager.saveToken(value)
            }
            else {
                WeltarioPreferenceManager.removeToken()
            }
            field = value
        }
    init {
        // Assigning through the setter mirrors the value into preferences, so a loaded token is
        // written back and a missing one is removed again.
        tokenValue = WeltarioPreferenceManager.getToken()
    }
    /**
     * Only user ids are compared, so stat and profile edits for the same user reach getSelfUser
     * subscribers but not these. Login, logout and account switches do pass.
     */
    fun userChangeObs(): Observable<UserWithStatus> = getSelfUser().distinctUntilChanged(BiPredicate<UserWithStatus, UserWithStatus> { t1, t2 -> t1.user?.id==t2.user?.id })
    fun getSelfUser(): Observable<UserWithStatus> = userStatusObservable

    /**
     * Visitor sessions count as LoggedIn, so this fails only while the latest value is LoggedOut.
     */
    fun loggedInCheck() = getSelfUser().take(1).concatMapCompletable {
        if(it.status== UserStatus.LoggedIn) {
            Completable.complete()
        }

        else throw NotLoggedInException()
    }

    /**
     * Push is switched off first, then the visitor login stores the visitor and switches push back
     * on. The old token is replaced only if the visitor user carries an access_token.
     */
    fun logout() = Completable.fromCallable {
        PushServer.setPushServerStatus(WeltarioApplication.getApplicationContext(), false)
    }.andThen(loginVisitorAccount().ignoreElements())

    fun signIn(email: String? = null, phone: String? = null, password: String? = null, fbToken: AccessToken? = null, wechatCode: String? = null, wechatOpenID: String? = null): Observable<Resource<SelfUser>> =
            mapToResource(NewWeltarioAPIConnect.connect.userLogin(email, phone, fbToken?.token, null, password, wechatOpenID,wechatCode)).doOnResourceSuccess {
                putNewUser(it)
                PushServer.setPushServerStatus(WeltarioApplication.getApplicationContext())
            }

    fun SignInWithOTPEmail(email: String, otp:String) = mapToResource(NewWeltarioAPIConnect.connect.userLogin(email, null, null, otp, null,null,null)).doOnNext {
        if(it.status== Resource.Companion.Status.SUCCESS && it.data is SelfUser) putNewUser(it.data)
    }

    fun SignInWithOTPPhone(phone: String, otp:String) = mapToResource(NewWeltarioAPIConnect.connect.userLogin(null, phone, null, otp, null,null,null)).doOnNext {
        if(it.status== Resource.Companion.Status.SUCCESS && it.data is SelfUser) putNewUser(it.data)
    }




    internal fun putNewUser(selfUser: SelfUser) {
        // A user without an access_token keeps the previous token, so responses that omit it do
        // not end the session.
        if(selfUser.access_token!= null) {
            tokenValue = selfUser.access_token

        }
        userStatusObservable.onNext(
                UserWithStatus(UserStatus.LoggedIn, selfUser)
        )
    }

    internal fun removeUser() {
        tokenValue = null

        userStatusObservable.onNext(
                UserWithStatus(UserStatus.LoggedOut, null)
        )
    }

    fun changePassword(oldPW: String, newPW:String) = mapToResource(NewWeltarioAPIConnect.connect.updateProfile(
            UpdateProfileRequest(null,null,null,
                    null,newPW, oldPW, null)
    )).doOnNext {
        when(it.data){
            is SelfUser -> doAsync{
                putNewUser(it.data)
            }
        }
    }




    fun getToken() = tokenValue

    fun getUserID() = userStatusObservable.value?.user?.userid
    fun getUserName(context: Context) =
            if(userStatusObservable.value?.user?.userType == SelfUser.USER_TYPE.VISITOR) context.getString(R.string.weltario_user)
           else  userStatusObservable.value?.user?.name ?: context.getString(R.string.weltario_user)
    fun getUserImageUrl() = userStatusObservable.value?.user?.image?.url
    fun getUserType() = userStatusObservable.value?.user?.userType

    fun signUpWithEmail(otp: String, name: String, email: String, password: String): Observable<Resource<SelfUser>> = mapToResource(NewWeltarioAPIConnect.connect.regUser(email, null, name, otp, password))
            .doOnNext {
                if(it.status== Resource.Companion.Status.SUCCESS && it.data is SelfUser) putNewUser(it.data)
            }

    fun signUpWithPhone(otp: String, name: String, phone: String, password: String) = mapToResource(NewWeltarioAPIConnect.connect.regUser(null, phone, name, otp, password))
            .doOnNext {
                if(it.status== Resource.Companion.Status.SUCCESS && it.data is SelfUser) putNewUser(it.data)
            }

    fun emailOtp(email: String) = mapToResource(NewWeltarioAPIConnect.connect.getOTP(email, null))
    fun phoneOtp(phone: String) = mapToResource(NewWeltarioAPIConnect.connect.getOTP(null, phone))

    fun emailForgetPasswordOtp(email: String) = mapToResource(NewWeltarioAPIConnect.connect.forgetPWgetOTP(email, null))
    fun phoneForgetPasswordOtp(phone: String) = mapToResource(NewWeltarioAPIConnect.connect.forgetPWgetOTP(null, phone))

    fun updateProfileImage(data: DataFile) = mapToResource(NewWeltarioAPIConnect.connect.updateProfile(
            UpdateProfileRequest(null,null, data, null, null, null, null)
    )).doOnNext {
        when(it.data){
            is SelfUser -> doAsync{
                putNewUser(it.data)
            }
        }
    }

    fun updateGender(g:String) = mapToResource(NewWeltarioAPIConnect.connect.updateProfile(
            UpdateProfileRequest(null,g, null, null, null, null, null)
    )).doOnNext {
        when(it.data){
            is SelfUser -> doAsync{
                putNewUser(it.data)
            }
        }
    }
    fun updateDob(date: Date) = mapToResource(NewWeltarioAPIConnect.connect.updateProfile(
            UpdateProfileRequest(SimpleDateFormat("dd/MM/yyyy").format(date), null,null,
                    null,null, null, null)
    )).doOnNext {
        when(it.data){
            is SelfUser -> doAsync{
                putNewUser(it.data)
            }
        }
    }

    fun updateDescription(description:String) = mapToResource(NewWeltarioAPIConnect.connect.updateProfile(
            UpdateProfileRequest(null, null, null, null, null, null, description)
    )).doOnNext {
        when(it.data){
            is SelfUser -> doAsync{
                putNewUser(it.data)
            }
        }
    }

    /**
     * Unlike the other profile updates, the returned user is not stored, so the cached user and
     * token stay as they were.
     */
    fun resetPassWord(pw:String ) = mapToResource(NewWeltarioAPIConnect.connect.updateProfile(
            UpdateProfileRequest(null, null,null,
                    null, pw, null, null)
    ))





    /**
     * The request is fire-and-forget. Responses without data, including loading states, are
     * ignored.
     */
    fun updateFromServer() {
        mapToResource(NewWeltarioAPIConnect.connect.getMyProfile()).subscribe {

            if(it.data!= null)  {
                putNewUser(it.data)
            }
        }
    }



    fun modifyPin(addOne:Boolean) {
        if(userStatusObservable.hasValue()) {
            // copy() makes a new wrapper but keeps the same SelfUser, so the counter also changes
            // on the current value before onNext.
            val s = userStatusObservable.value!!.copy()
            if(s.user== null) return
            if(addOne) s.user.stats.pins+=1
            else s.user.stats.pins-=1
            userStatusObservable.onNext(
                    s
            )
        }
    }
    fun modifyItin(addOne: Boolean) {
        if(userStatusObservable.hasValue()) {
            val s = userStatusObservable.value!!.copy()
            if(s.user== null) return
            if(addOne) s.user.stats.itineraries+=1
            else s.user.stats.itineraries-=1
            userStatusObservable.onNext(
                    s
            )
        }
    }
    fun addPoint(amount: Int) {
        if(userStatusObservable.hasValue()) {
            // The current value itself is mutated and emitted again. userChangeObs filters this
            // out because the id is unchanged.
            val s = userStatusObservable.value!!
            if(s.user== null) return
            s.user.point+=amount
            userStatusObservable.onNext(
                    s
            )
        }
    }


    fun modifyFollowing(addOne:Boolean) {
        if(userStatusObservable.hasValue()) {
            val s = userStatusObservable.value!!
            if(s.user== null) return
            if(addOne) s.user.stats.followees+=1
            else s.user.stats.followees-=1
            userStatusObservable.onNext(
                    s
            )
        }
    }


    fun markAllNotificationRead() = NewWeltarioAPIConnect.connect.markAllNotificationRead().ignoreElements()
            .doAfterTerminate{updateFromServer()}


    fun checkInWithQRCode(session: String, hotelCheckInId: String) = mapToResource(NewWeltarioAPIConnect.connect.checkInHotelQRCode(
            HotelCheckInQRCodeRequest(
                    hotelCheckInId,
                    session)
    )).doOnNext {
        if(it.status == Resource.Companion.Status.SUCCESS && it.data!=null) {
            // A user must be present: with no value or a LoggedOut value, the !! assertions throw
            // inside doOnNext and the stream errors.
            val user = userStatusObservable.value!!.user!!
            // The check-in result is written into the cached user and re-emitted. Its token
            // survives because the same object still holds it.
            user.hotel_service_check_in = it.data
            putNewUser(user)
        }
    }

    fun checkInWithPassword(hotelServiceId: Int,room_number: String, password: String) = mapToResource(NewWeltarioAPIConnect.connect.checkInHotelPassword(HotelCheckInPasswordRequest(
            hotelServiceId,
            password,
            room_number)
    )).doOnNext {
        if(it.status == Resource.Companion.Status.SUCCESS && it.data!=null ) {
            val user = userStatusObservable.value!!.user!!
            user.hotel_service_check_in = it.data
            putNewUser(user)
        }
    }

    /**
     * Each visitor user is stored and push is switched on for it. Startup and logout both reach
     * this.
     */
    internal fun loginVisitorAccount () = getVisitorAccount().doOnNext{
        putNewUser(it)
        PushServer.setPushServerStatus(WeltarioApplication.getApplicationContext(), true)
    }


    // The visitor login key is the md5 of the reversed one-time password
    private fun getVisitorAccount() = NewWeltarioAPIConnect.connect.getVisitorOTP().switchMap {
        // For an OTP of "1234", the string hashed is "4321". A non-success first response is cast
        // to ApiErrorResponse and its message is thrown, ending the chain.
        if (it is ApiSuccessResponse) NewWeltarioAPIConnect.connect.getVisitor(VisitorRequest((it.body.otp as CharSequence).reversed().toString().md5(), WeltarioPreferenceManager.getServerNeededLocale()))
        else throw Exception((it as ApiErrorResponse).errorMessage)
    }.map {
        if (it is ApiSuccessResponse) it.body
        else throw Exception((it as ApiErrorResponse).errorMessage)
    }

}
