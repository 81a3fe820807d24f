/*
 * Extension helpers used across the app for fragment navigation, layout sizing and margins, list
 * refreshes, Rx threading and lifecycle binding, formatting of money, dates and counts, and
 * launching other apps through intents. The helpers share no state of their own; the money and
 * time helpers read the active currency, currency code and locale from WeltarioPreferenceManager.
 * The Rx helpers turn a stream of Resource values into loading, success and error callbacks, and
 * most delivery is moved to the main thread before any view is touched. Several helpers call other
 * helpers here, such as the navigation fallbacks calling showToast.
 */
package com.weltario.weltario.utility

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.CoordinateConverter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.NotLoggedInException
import com.weltario.weltario.R
import com.weltario.weltario.app.ApiErrorResponse
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataComment
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.map.MapManager
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.signin.SigninActivity
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.CompletableSubscribeProxy
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.SingleSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import es.dmoral.toasty.Toasty
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.TimeZone
import kotlin.math.ceil
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.displayMetrics

/**
 * Replaces whatever fills the sign-in container with nextFragment and records the step under
 * currentFragment's tag, so Back returns to the current page. A null context does nothing; a
 * context that is not an AppCompatActivity throws.
 */
fun Fragment.signinHelperAddNextFragment(context: Context?, nextFragment: Fragment, currentFragment: Fragment) {
    if (context == null){
        return
    }
    if (context is AppCompatActivity){
        context.supportFragmentManager.beginTransaction()
            .replace(R.id.signin_fragmentcontainer, nextFragment)
            .addToBackStack(currentFragment.tag)
            .commit()
    }else{
        throw Exception("not activty")
    }
}
/**
 * Posting defers the refresh to a later pass of the main loop, so it also works when called during
 * a scroll or layout. A null position is ignored.
 */
fun SimpleRecyclerView.notifyItemChange(position: Int?){
    if (position == null) return
    post{ adapter?.notifyItemChanged(position)}
}
fun SimpleRecyclerView.notifyAllItemChage(){
    post{ adapter?.notifyDataSetChanged()}
}
/**
 * Unlike the position overload, this refreshes at once, using the cell's index in allCells.
 */
fun SimpleRecyclerView.notifyItemChange(cell: SimpleCell<*, *>?){
    if (cell == null) return
    adapter?.notifyItemChanged(allCells.indexOf(cell))
}
/**
 * Both overloads start sign-in with a plain intent and no flags, so it opens on top of the current
 * back stack. An Activity receiver picks this more specific overload.
 */
fun Activity.goToLoginActivity(){
    startActivity(Intent(this, SigninActivity::class.java))
}
fun Context.goToLoginActivity(){
    startActivity(Intent(this, SigninActivity::class.java))
}
/**
 * The margin setters below require the view to already hold MarginLayoutParams, or the cast
 * throws. Setting layoutParams again is what makes the view request a new layout.
 */
fun View.setMarginTop(topMargin: Int) {
    val p = this.layoutParams as ViewGroup.MarginLayoutParams
    p.setMargins(p.leftMargin, topMargin, p.rightMargin, p.bottomMargin)
    this.layoutParams = p
}
fun View.setMarginBot(botMargin: Int) {
    val p = this.layoutParams as ViewGroup.MarginLayoutParams
    p.setMargins(p.leftMargin, p.topMargin, p.rightMargin, botMargin)
    this.layoutParams = p
}
fun View.setMarginRight(margin: Int) {
    val p = this.layoutParams as ViewGroup.MarginLayoutParams
    p.setMargins(p.leftMargin, p.topMargin, margin, p.bottomMargin)
    this.layoutParams = p
}
fun View.setMarginLeft(margin: Int) {
    val p = this.layoutParams as ViewGroup.MarginLayoutParams
    p.setMargins(margin, p.topMargin, p.rightMargin, p.bottomMargin)
    this.layoutParams = p
}
/**
 * A null side keeps its current margin.
 */
fun View.setMarginLeftRight(left: Int?, right: Int?) {
    val p = this.layoutParams as ViewGroup.MarginLayoutParams
    p.setMargins(left?:p.leftMargin, p.topMargin, right?:p.rightMargin, p.bottomMargin)
    this.layoutParams = p
}
/**
 * Arguments are ordered left, right, top, bottom, unlike setMargins' left, top, right, bottom;
 * each null keeps the current value.
 */
fun View.setMargin(left: Int?, right: Int?, top: Int?, bottom: Int?){
    val p = this.layoutParams as ViewGroup.MarginLayoutParams
    p.setMargins(left?:p.leftMargin, top?:p.topMargin, right?:p.rightMargin, bottom?:p.bottomMargin)
    this.layoutParams = p
}
/**
 * Overwrites the file. Both streams are closed even if the copy throws.
 */
fun File.copyInputStreamToFile(inputStream: InputStream) {
    inputStream.use { input ->
        this.outputStream().use { fileOut ->
            input.copyTo(fileOut)
        }
    }
}

/** The pages of type T that this manager restored, by the position in their ViewPager2 tag ("f" + position). */
inline fun <reified T : Fragment> FragmentManager.restoredPages(): Map<Int, WeakReference<T>> =
    fragments.filterIsInstance<T>().mapNotNull { page -> page.tag?.removePrefix("f")?.toIntOrNull()?.let { it to WeakReference(page) } }.toMap()

/**
 * A null obj returns at once; otherwise obj is unregistered from the default bus.
 */
fun EventBus.unregisterNullsafe(obj: Any?){
    obj?:return
    EventBus.getDefault().unregister(obj)
}

/**
 * The autoDispose overloads bind a subscription to the scope's lifecycle, so AutoDispose disposes
 * it when that lifecycle ends.
 */
fun Completable.autoDispose(scope: AndroidLifecycleScopeProvider): CompletableSubscribeProxy {
    return this.`as`(AutoDispose.autoDisposable<Any>(scope))
}

fun <T> Single<T>.autoDispose(scope: AndroidLifecycleScopeProvider): SingleSubscribeProxy<T> {
    return this.`as`(AutoDispose.autoDisposable(scope))
}

fun <T> Observable<T>.autoDispose(scope: AndroidLifecycleScopeProvider): ObservableSubscribeProxy<T> {
    return this.`as`(AutoDispose.autoDisposable(scope))
}
/**
 * The uiThread and ioThread helpers only move where downstream operators and the subscriber run;
 * upstream work stays on its own thread.
 */
fun <T> Observable<T>.uiThread(): Observable<T>{
    return observeOn(AndroidSchedulers.mainThread())
}
fun <T> Observable<T>.ioThread(): Observable<T>{
    return observeOn(Schedulers.io())
}
fun Completable.uiThread(): Completable{
    return observeOn(AndroidSchedulers.mainThread())
}

fun <T> Single<T>.uiThread(): Single<T>{
    return observeOn(AndroidSchedulers.mainThread())
}

fun <T> Maybe<T>.uiThread(): Maybe<T>{
    return observeOn(AndroidSchedulers.mainThread())
}

/**
 * Runs the upstream on the IO pool and delivers results on the main thread.
 */
fun <T> Observable<T>.networkCall(): Observable<T>{
    return subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

/**
 * Each emitted Resource routes to one callback by its status, so one stream can call onLoading and
 * later onSuccess. An ERROR resource keeps its own code; a thrown error in the stream becomes code
 * 400. A missing message becomes "Unexpected error".
 */
fun <T: Resource<*>> Observable<T>.subscribeOnSituation(onLoading: ()->Unit, onError: (ApiErrorResponse<T>)->Unit, onSuccess: (T)->Unit): Disposable{
    return observeOn(AndroidSchedulers.mainThread()).subscribe({
        when (it.status){
            Resource.Companion.Status.LOADING -> {
                onLoading.invoke()
            }
            Resource.Companion.Status.SUCCESS -> {
                onSuccess.invoke(it)
            }
            Resource.Companion.Status.ERROR -> {
                onError.invoke(ApiErrorResponse(it.message?: "Unexpected error", it.code))
            }
        }
    }, { t ->
        onError.invoke(ApiErrorResponse(t.message?: "Unexpected error", 400))
    })
}
/**
 * Same routing as the Observable version but with no switch to the main thread, so callbacks run
 * on whatever thread the proxy emits on.
 */
fun <T: Resource<*>> ObservableSubscribeProxy<T>.subscribeOnSituation(onLoading: ()->Unit, onError: (ApiErrorResponse<T>)->Unit, onSuccess: (T)->Unit): Disposable{
    return subscribe({
        when (it.status){
            Resource.Companion.Status.LOADING -> {
                onLoading.invoke()
            }
            Resource.Companion.Status.SUCCESS -> {
                onSuccess.invoke(it)
            }
            Resource.Companion.Status.ERROR -> {
                onError.invoke(ApiErrorResponse(it.message?: "Unexpected error", it.code))
            }
        }
    }, { t ->
        onError.invoke(ApiErrorResponse(t.message?: "Unexpected error", 400))
    })
}

/**
 * Snackbars here attach to the window's root view, so they work on any screen without a
 * coordinator layout.
 */
fun AppCompatActivity.showSnackBar(@StringRes stringResID: Int){
    Snackbar.make(this.window.decorView.rootView, stringResID, Snackbar.LENGTH_LONG).show()
}

fun AppCompatActivity.showError(t: Throwable?){
    // A null throwable or message shows "NetworkError".
    Snackbar.make(this.window.decorView.rootView, t?.message?:"NetworkError", Snackbar.LENGTH_LONG).show()
}
fun AppCompatActivity.showError(s: String){
    Snackbar.make(this.window.decorView.rootView, s, Snackbar.LENGTH_LONG).show()
}
/**
 * Calls f only when the receiver is null and returns the receiver unchanged, so calls can be
 * chained with runIfNotNull.
 */
fun <T> T?.runIfNull(f: (T?)->Unit): T?{
    if (this == null){
        f(this)
    }
    return this
}

fun <T> T?.runIfNotNull(f: (T)->Unit): T?{
    if (this != null){
        f(this)
    }
    return this
}

/**
 * The amount is already a whole number after convertToUserCurrency, so the "0" pattern prints it
 * bare, with no grouping or decimals, such as 1234 as "1234".
 */
fun Float.convertToUserCurrencyStringNoHint(fromCurrency: Currency): String {
    val formatter = DecimalFormat("0")
    return formatter.format(this.convertToUserCurrency(fromCurrency))
}

fun Int.convertToUserCurrencyStringNoHint(fromCurrency: Currency): String {
    val formatter = DecimalFormat("0")
    return formatter.format(this.convertToUserCurrency(fromCurrency))
}
/**
 * Prefixes the active currency code and a space, giving "<code> 13" for an exchanged amount of 13.
 */
fun Int.convertToUserCurrencyString(fromCurrency: Currency): String {
    return WeltarioPreferenceManager.activeCurrencyCode + " " + convertToUserCurrencyStringNoHint(fromCurrency)
}

fun Float.convertToUserCurrencyString(fromCurrency: Currency): String {
    return WeltarioPreferenceManager.activeCurrencyCode + " " + convertToUserCurrencyStringNoHint(fromCurrency)
}
/**
 * The exchanged amount from CurrencyHelper is rounded up, never down.
 */
fun Int.convertToUserCurrency(fromCurrency: Currency): Int {
    return CurrencyHelper.getExchangedCurrency(WeltarioPreferenceManager.activeCurrency,
        this, fromCurrency).roundUp()
}

fun Float.convertToUserCurrency(fromCurrency: Currency): Int {
    return CurrencyHelper.getExchangedCurrency(WeltarioPreferenceManager.activeCurrency,
        this, fromCurrency).roundUp()
}

/**
 * ceil rounds toward positive infinity: 12.1 gives 13, and -1.5 gives -1.
 */
fun Float.roundUp(): Int{
    return ceil(this).toInt()
}
fun Double.roundUp()
        : Int{
    return ceil(this).toInt()
}

/**
 * Format 0 uses dashes, 1 slashes, and any other value dots. SimpleDateFormat is built without a
 * locale, so the default locale applies.
 */
fun Date.toyyyyymmdd(format: Int = 0): String {
    if (format ==0) return SimpleDateFormat("yyyy-MM-dd").format(this)
    if (format ==1) return SimpleDateFormat("yyyy/MM/dd").format(this)
    return SimpleDateFormat("yyyy.MM.dd").format(this)
}
fun Date.toddmmyyyyy(format: Int = 0): String {
    if (format ==0) return SimpleDateFormat("dd-MM-yyyy").format(this)
    if (format ==1) return SimpleDateFormat("dd/MM/yyyy").format(this)
    return SimpleDateFormat("dd.MM.yyyy").format(this)
}
fun Calendar.toddmm(): String {
    return SimpleDateFormat("dd/MM").format(this.time)
}
/**
 * Formats 0 and any value other than 1 or 2 give dashes; 1 gives slashes and 2 dots.
 */
fun Calendar.toddmmyyy(format: Int = 0): String {
    if (format ==0) return SimpleDateFormat("dd-MM-yyyy").format(this.time)
    if (format ==1) return SimpleDateFormat("dd/MM/yyyy").format(this.time)
    if (format ==2) return SimpleDateFormat("dd.MM.yyyy").format(this.time)
    return SimpleDateFormat("dd-MM-yyyy").format(this.time)
}
/**
 * The receiver is typed Collection<Any>?, so only collections whose element type fits that can
 * call it.
 */
fun Collection<Any>?.isNullorEmpty(): Boolean{
     return this == null || this.isEmpty()
}
fun AppCompatActivity.checkPermissionForReadExtertalStorage(): Boolean {
    // Below Android M, permissions are granted at install time, so the check always passes there.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        true
    } else checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
}
/**
 * Request code 0 is what onRequestPermissionsResult receives. Nothing is asked on older versions.
 */
fun AppCompatActivity.requestPermissionForReadExtertalStorage(){
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 0)
    }
}
fun FragmentTransaction.slideInOut(): FragmentTransaction {
    // The same pair of animations serves both the forward and the pop transitions.
    return setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right)
}
/**
 * onErrorReturn turns any stream error into an error Resource and ends the stream. Only a
 * NotLoggedInException also opens sign-in. Observing on the main thread first lets startActivity
 * run there.
 */
fun Observable<Resource<Any>>.goToLoginIfNotLoggedin(context: Context): Observable<Resource<Any>> {
    return observeOn(AndroidSchedulers.mainThread()).onErrorReturn {
        if (it is NotLoggedInException){
            val intent = Intent(context, SigninActivity::class.java)
            context.startActivity(intent)
        }
        Resource.error("Not Logged int", null)
    }
}
fun Observable<Resource<DataComment>>.goToLoginIfNotLogged(context: Context): Observable<Resource<DataComment>> {
    // The unchecked casts hold at runtime because generic types are erased; the result holds error
    // Resources from the fallback as well as DataComment ones.
    return (this as Observable<Resource<Any>>).goToLoginIfNotLoggedin(context) as Observable<Resource<DataComment>>
}
/**
 * Replaces the params with plain ViewGroup.LayoutParams, so existing margins and parent-specific
 * rules are dropped.
 */
fun ViewGroup.setWrapContent() {
    this.layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}
/**
 * percentage is out of 100: 25 on a 1080-pixel-wide screen gives 270.
 */
fun View.getWidthPixelToScreenWidth(percentage: Float): Int {
    val displayMetrics = context.resources.displayMetrics
    val screenWidth = displayMetrics.widthPixels
    return  (screenWidth * percentage / 100).toInt()
}
fun View.getHeightPixelToScreenHeight(percentage: Float): Int {
    val displayMetrics = context.resources.displayMetrics
    val screenHeight = displayMetrics.heightPixels
    return  (screenHeight * percentage / 100).toInt()
}
/**
 * Null or empty text hides the view; useGone picks GONE, which frees the space, over INVISIBLE,
 * which keeps it.
 */
fun TextView.bindWithData(s: String?, useGone: Boolean = true){
    if (s.isNullOrEmpty()) {
        this.visibility = if (useGone) View.GONE else View.INVISIBLE
    }else{
        this.visibility= View.VISIBLE
        this.text = s!!
    }
}
/**
 * With the default "%.1f", 3.14159 shows as "3.1"; only null hides the view, so 0f is shown.
 */
fun TextView.bindWithData(s: Float?, useGone: Boolean = true, format: String ="%.1f"){
    if (s==null) {
        this.visibility = if (useGone) View.GONE else View.INVISIBLE
    }else{
        this.visibility= View.VISIBLE
        this.text = String.format(format, s)
    }
}
/**
 * The number 0 still shows as "0"; only null hides.
 */
fun TextView.bindWithData(i: Int?, useGone: Boolean = true ){
    bindWithData(i?.toString(), useGone)
}
/**
 * A null flag falls back to default.
 */
fun View.bindWithBoolean(b: Boolean?, default: Boolean = false){
    this.visibility = if (b?:default) View.VISIBLE else View.GONE
}
/**
 * Height and width are percentages of the screen: 40 on a 2000-pixel-high screen gives 800. A null
 * keeps that dimension.
 */
fun View.setHeightWidhtPercentage(heightPercent: Float?, widthPercent: Float?){
    val metrics = context.resources
    val heightPixels = metrics.displayMetrics.heightPixels
    val widthPixles = metrics.displayMetrics.widthPixels

    var params: ViewGroup.MarginLayoutParams

    // The params are copied into a new object of the same parent type; any other type is copied
    // into ConstraintLayout.LayoutParams, and missing params throw on the !!.
    if (this.layoutParams is LinearLayout.LayoutParams) {
        params = LinearLayout.LayoutParams(this.layoutParams as LinearLayout.LayoutParams)
    } else if (this.layoutParams is ConstraintLayout.LayoutParams) {
        params =
            ConstraintLayout.LayoutParams(this.layoutParams as ConstraintLayout.LayoutParams)
    } else {
        params = ConstraintLayout.LayoutParams(this.layoutParams!!)
    }
    heightPercent?.let {
        params.height = (heightPixels * heightPercent / 100).toInt()
    }
    widthPercent?.let {

        params.width = (widthPixles * widthPercent / 100).toInt()
    }
    this.layoutParams = params
}

/**
 * Only ConstraintLayout params get new start and end margins; other types are set back unchanged.
 */
fun View.setMirginLeftRightPercentage(leftPercentage: Float?, rightPercentage: Float?){
    val metrics = context.resources
    val heightPixels = metrics.displayMetrics.heightPixels
    val widthPixles = metrics.displayMetrics.widthPixels

    var params = this.layoutParams

    if (params is ConstraintLayout.LayoutParams) {
        leftPercentage?.let {
            params.marginStart = (widthPixles * leftPercentage).toInt()
        }
        rightPercentage?.let {
            params.marginEnd = (widthPixles * rightPercentage).toInt()
        }
    }

    this.layoutParams = params
}
/**
 * Gives the digest as lowercase hex, two characters per byte, 32 in all.
 */
fun String.md5(): String {
    var md: MessageDigest? = null
    try {
        md = MessageDigest.getInstance("MD5")
        val array = md!!.digest(this.toByteArray(Charsets.UTF_8))
        val sb = StringBuffer()
        for (i in array) {
            // Masking with 0xFF turns a negative byte such as -1 into "ff" and not a sign-extended
            // value.
            var h = Integer.toHexString(i.toInt() and 0xFF)
            // Pads single digits, so byte 0x0a becomes "0a", keeping each byte two characters
            // wide.
            if (h.length < 2) h = "0$h"
            sb.append(h)
        }
        return sb.toString()

    } catch (el: NoSuchAlgorithmException) {
        el.printStackTrace()
        // The caller gets an empty string, not an exception.
        return ""
    }

}

fun Context.makeCall(number: String){
    // ACTION_DIAL only opens the dialer with the number filled in; it places no call and needs no
    // call permission.
    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
}

fun Context.openBrowser(url: String){
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(url)
    startActivity(intent)
}

fun Context.sendEmail(email: String){
    // A mailto URI with SENDTO limits the chooser to apps that handle email.
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
    intent.putExtra(Intent.EXTRA_SUBJECT, "")
    intent.putExtra(Intent.EXTRA_TEXT, "")
    startActivity(Intent.createChooser(intent, ""))
}

/**
 * Shares plain text through the system chooser with no title.
 */
fun Context.shareText(content: String){
    val sharingIntent = Intent()
    sharingIntent.action = Intent.ACTION_SEND
    sharingIntent.type = "text/plain"
    sharingIntent.putExtra(Intent.EXTRA_TEXT, content)
    startActivity(Intent.createChooser(sharingIntent, null))
}

fun Context.openWtsapp(number: String){
    val intent = Intent(Intent.ACTION_VIEW)
    // Only digits are kept and leading zeros dropped: "+00 12-34" becomes "001234", then "1234".
    val url = "https://wa.me/" + number.filter { it.isDigit() }.trimStart('0')
    intent.data = Uri.parse(url)
    startActivity(intent)
}

fun Context.startGoogleNav(lat: Double, lng: Double, label: String){
    // Create a Uri from an intent string. Use the result to create an Intent.
    val gmmIntentUri = Uri.parse("geo:$lat,$lng?q=${Uri.encode(label)}")
// Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
// Make the Intent explicit by setting the Google Maps package
    mapIntent.setPackage("com.google.android.apps.maps")

// Attempt to start an activity that can handle the Intent
    if (mapIntent.resolveActivity(packageManager) != null) {
        // resolveActivity is null when the Maps app is missing or can't take the intent, so a
        // toast is shown instead of a crash.
        startActivity(mapIntent)
    }else{
        showToast("Cannot open google map")
    }
}
fun Context.startBaiDuNav(lat: Double, lng: Double, title: String = "-", content: String = "-"){
    val intent = Intent()
    val myLocation = LatLng(lat, lng)
    val converter = CoordinateConverter()
    // The point is converted from the COMMON coordinate type into the map SDK's own system before
    // it goes into the marker URI.
    converter.from(CoordinateConverter.CoordType.COMMON)
    converter.coord(myLocation)
    val eventLocationAfterConvert = converter.convert()
    intent.data = Uri.parse("baidumap://map/marker?location=${eventLocationAfterConvert.latitude},${eventLocationAfterConvert.longitude}&title=${title}&content=${content}&traffic=on&src=andr.weltario.weltario")

// Attempt to start an activity that can handle the Intent
    if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent)
    }else{
        showToast("Cannot open baidu map")
    }
}

/**
 * Google navigation runs only when the availability check yields true; false or a null value from
 * an error falls back to Baidu.
 */
fun Context.startNav(location: DataLocation){
    val lat = location.lat
    val lng = location.lng
    MapManager.isGoogleMapAvailble(this)
        .showBlockLoading(this)
        .subscribe{ isGoogleAvailble, _ ->
            if (isGoogleAvailble == true){
                startGoogleNav(location.lat, location.lng, location.name.parse())
            }else{
                startBaiDuNav(location.lat, location.lng, location.name.parse())
            }
        }
}


fun ImageView.loadWithGlideDrawable(url: String?, defaultResId: Int = R.drawable.empty_item, placeholderDrawable: Int = R.drawable.empty_item){
    if (url != null) {
        // The placeholder shows while loading and defaultResId on failure. A null url cancels a
        // pending load into this view and sets the default directly.
        Glide.with(this).load(url).apply(RequestOptions().placeholder(placeholderDrawable).error(defaultResId)).into(this)
    }else{
        Glide.with(this).clear(this)
        this.setImageResource(defaultResId)
    }
}
/**
 * Unlike loadWithGlideDrawable, no placeholder or error image is set, so a failed load leaves the
 * view as Glide leaves it.
 */
fun ImageView.loadWithGlideColor(url: String?, defaultResId: Int){
    if (url != null) {
        Glide.with(this).load(url).into(this)
    }else{
        Glide.with(this).clear(this)
        this.setImageResource(defaultResId)
    }
}

/**
 * Uses Toasty's success style without an icon for every message; a non-null gravity places the
 * toast at that gravity with zero offset.
 */
fun Context.showToast(text: String, duration: Int= Toast.LENGTH_SHORT, gravity: Int? = null){
    val toast =  Toasty.success(this,
        text,
        duration,
        false)
    gravity?.let {
        toast.setGravity(it, 0,0)
    }
    toast.show()
}

fun Context.showToast(@StringRes resid: Int, duration: Int= Toast.LENGTH_SHORT, gravity: Int? = null) {
    showToast(this.resources.getString(resid), duration, gravity)
}

/**
 * With no argument, shows the network error string.
 */
fun Context.showErrorToast(@StringRes stringResID: Int = R.string.error_message_network){
    showErrorToast(this.resources.getString(stringResID))
}

fun Context.showErrorToast(s: String){
    Toasty.error(this,
        s,
        Toast.LENGTH_SHORT,
        false).show()
}

/**
 * Only logs under the DebugToast tag; nothing appears on screen.
 */
fun Context.showDebugToast(s: String){
    Log.d("DebugToast", s)
}

/**
 * Does nothing unless the context is an Activity with a focused view. The view is kept before
 * focus is cleared so its window token can still hide the keyboard.
 */
fun Context.hideKeyboard(){
    (this as? Activity)?.let {
        val currentFocusedView = it.currentFocus
        currentFocusedView?.clearFocus()
        currentFocusedView?.let{
            val inputManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputManager?.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
        }
    }
}

/**
 * Only acts when an Activity has a focused view to take the input.
 */
fun Context.showKeyboard(){
    (this as? Activity)?.let {
        if (it.currentFocus!=null){
            //Show the keyboard
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1)
        }
    }
}
/**
 * Uses Anko's displayMetrics for the context; percentage is out of 100.
 */
fun Context.getWidthPixelFromScreenWidth(percentage: Float): Int{
    return (displayMetrics.widthPixels * percentage / 100).toInt()
}
fun Context.getHeightPixelFromScreenHeihgt(percentage: Float): Int{
    return (displayMetrics.heightPixels * percentage / 100).toInt()
}

/**
 * Checks only the GPS provider, so network-based location alone reports false.
 */
fun Context.isGPSenable(): Boolean{
    val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
}

/**
 * 999 stays "999", 1500 becomes "1.5k" and 2500000 "2.5m"; String.format uses the default locale,
 * so the decimal mark can be a comma.
 */
fun Int.converToKString(): String{
    return when{
        this < 1000 -> this.toString()
        this < 1000000 -> String.format("%.1f", this / 1000f)+ "k"
        else -> String.format("%.1f", this / 1000000f) + "m"
    }

}
/**
 * Formats in UTC, not the device's zone; "a hh:mm" gives a 12-hour time with the am/pm marker
 * first, in the preference locale.
 */
fun Date.toTimeString(is24Hour: Boolean = false): String{
 return SimpleDateFormat(if (is24Hour) "HH:mm" else "a hh:mm", WeltarioPreferenceManager.currentLocale).apply {
      timeZone = TimeZone.getTimeZone("UTC")
  }.format(this)
}

/**
 * roundToInt rounds halves up, so 21.5 gives "22°".
 */
fun Float.toTemperatureString(): String{ return "${this.roundToInt().toString()}°"}

/**
 * Empty text gives null; whitespace-only text is returned as it is.
 */
fun EditText.getStringOrNull(): String? {
    return this.text?.let {
        if (it.isEmpty()) null else this.text.toString()
    }
}

fun TabLayout.Tab.setLineWidthToText() {
}
