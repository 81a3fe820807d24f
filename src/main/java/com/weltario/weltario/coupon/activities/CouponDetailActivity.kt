/*
 * Shows one coupon's details and lets the user redeem it or share a link to it. After redemption,
 * the user can also save the coupon's album images to the device's Pictures. onCreate takes the
 * coupon from a serialized intent extra or loads it by id through CouponViewModel, and each
 * emission of the view model's coupon observable redraws the screen through bindView, which reads
 * couponVm.couponSync. The redeem button sends paid coupons through showRedeemConfirmation, which
 * checks the user's points from UserViewModel, and free ones straight to redeem, which hands the
 * result back to the caller with the original list position. saveCoupon needs write-storage
 * permission, and EasyPermissions calls it again once that permission is granted.
 */
package com.weltario.weltario.coupon.activities

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.coupon.data.DataCoupon
import com.weltario.weltario.coupon.viewModels.CouponViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.dialog.GeneralConfirmCancelDialogFragment
import com.weltario.weltario.main.dialog.GeneralDialogFragment
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.shareText
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.UserViewModel
import com.weltario.weltario.views.HeaderSearchView
import com.weltario.weltario.views.ImageAdapter
import com.rd.PageIndicatorView
import com.uber.autodispose.AutoDispose
import java.io.File
import java.io.FileInputStream
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread as anko_uiThread
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class CouponDetailActivity : LanguageSupportActivity() {

    private lateinit var userVm: UserViewModel
    private lateinit var couponVm: CouponViewModel

    /**
     * City chosen by the caller; when it is null or empty, the coupon's first city is shown and
     * shared instead.
     */
    private var selectedCityId: String? = null
    /**
     * List position from the caller, -1 if none was sent, returned unchanged with the redeem
     * result.
     */
    private var position = -1

    companion object {
        const val PERMISSION_SAVE_COUPON = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_detail)
        couponVm = ViewModelProviders.of(this).get(CouponViewModel::class.java)
        userVm = ViewModelProviders.of(this).get(UserViewModel::class.java)
        // The id comes from the COUPON_ID_TAG extra (0 when absent) or an app-link coupon_id
        // query, combined by Constants.localIdOrQueryId; it is used only when no serialized coupon
        // was passed.
        val couponId = Constants.localIdOrQueryId(
            intent.getIntExtra(Constants.COUPON_ID_TAG, 0),
            Constants.getAppLinkQueryId(this, "coupon_id", CouponListingActivity::class.java)
        )
        val couponSync = intent.getSerializableExtra(Constants.COUPON_TAG)
        position = intent.getIntExtra(Constants.POSITION, -1)
        selectedCityId = intent.getStringExtra(Constants.CITY_ID_TAG)

        // Each coupon emission, observed on the UI thread and disposed on destroy, redraws the
        // whole screen, so bindView sets button labels, visibility and listeners afresh every time
        // it runs.
        couponVm.getCouponObservable().uiThread()
            .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
            .subscribe {
                bindView()
            }

        // A passed coupon needs no load; otherwise the fetch blocks the screen with a loading
        // indicator, and its empty subscribe only starts the request.
        if (couponSync != null) {
            couponVm.setCoupon(couponSync as DataCoupon)
        } else {
            couponVm.getCoupon(couponId).uiThread()
                .showBlockLoading(this)
                .subscribe {
                }
        }

        findViewById<HeaderSearchView>(R.id.activity_coupon_header).loadUserProfile(this)

        findViewById<ImageView>(R.id.share).setOnClickListener {
            // The shared city matches the one bindView shows: the first city when none was
            // selected (an empty string when the coupon has no cities), otherwise the city whose
            // id equals selectedCityId, which must be one of the coupon's cities.
            val cityName = if (selectedCityId.isNullOrEmpty()) {
                if (couponVm.couponSync.cities.isNotEmpty()) {
                    couponVm.couponSync.cities[0].name.parse()
                } else {
                    ""
                }
            } else {
                couponVm.couponSync.cities.filter {
                    it.id == selectedCityId
                }[0].name.parse()
            }
            var title = couponVm.couponSync.name.parse()
            var description = couponVm.couponSync.description.parse()
            // Chinese and Japanese text is cut to 5 characters and other languages to 75 before
            // going into the link; for example, an 80-character English title becomes its first 75
            // characters plus "...", 78 characters in all.
            if (WeltarioPreferenceManager.currentLocale == WeltarioPreferenceManager.LANG_ZH_HANT
                || WeltarioPreferenceManager.currentLocale == WeltarioPreferenceManager.LANG_ZH_HANS
                || WeltarioPreferenceManager.currentLocale == WeltarioPreferenceManager.LANG_JA) {
                if (title.length > 5) {
                    title = title.take(5) + "..."
                }
                if (description.length > 5) {
                    description = description.take(5) + "..."
                }
            } else {
                if (title.length > 75) {
                    title = title.take(75) + "..."
                }
                if (description.length > 75) {
                    description = description.take(75) + "..."
                }
            }
            // Title and description are URL-encoded as UTF-8 so that spaces, ampersands and
            // non-Latin characters cannot break the query string; the id and locale are appended
            // as they are.
            val shareLink =
                Constants.SHARE_LINK + Constants.SHARE_LINK_MODULE_COUPON + "?" +
                        Constants.SHARE_LINK_PARAMETER_COUPON_ID + "=" +
                        couponVm.couponSync.id + "&" +
                        Constants.SHARE_LINK_PARAMETER_TITLE + "=" +
                        URLEncoder.encode(title, "UTF-8") + "&" +
                        Constants.SHARE_LINK_PARAMETER_DESCRIPTION + "=" +
                        URLEncoder.encode(description, "UTF-8") + "&" +
                        Constants.SHARE_LINK_PARAMETER_LOCALE + "=" +
                        WeltarioPreferenceManager.getServerNeededLocale()
            // The message text uses the full coupon name, while the link carries the shortened
            // title.
            val shareMessage = getString(
                R.string.share_text_coupon,
                SelfUserRepository.getUserName(this),
                cityName,
                couponVm.couponSync.name.parse(),
                shareLink
            )
            shareText(shareMessage)
        }
    }

    /**
     * Fills the detail screen from couponVm.couponSync; the redeemed flag decides between showing
     * the images, share and download actions or the redeem button with its cost.
     */
    private fun bindView() {
        val couponSync = couponVm.couponSync
        findViewById<TextView>(R.id.terms).text =
            couponSync.terms.parse() + "\n\n" + getString(R.string.coupon_disclaimer)

        findViewById<PageIndicatorView>(R.id.pager_indicator)
            .setViewPager(findViewById<ViewPager>(R.id.coupon_images))

        findViewById<View>(R.id.coupon_cell). findViewById<TextView>(R.id.name).text =
            couponSync.name.parse()
        findViewById<View>(R.id.coupon_cell).findViewById<TextView>(R.id.description).text =
            couponSync.description.parse()
        // The logo is loaded only when one is present; otherwise the image view keeps whatever it
        // already shows.
        if (couponSync.company_logo_image != null) {
            Glide.with(this@CouponDetailActivity)
                .load(couponSync.company_logo_image?.url)
                .into(findViewById<View>(R.id.coupon_cell).findViewById(R.id.image) as ImageView)
        }
        // Same city choice as the share handler, so the name on screen and in the shared message
        // agree.
        if (selectedCityId.isNullOrEmpty()) {
            val tempCity = if (couponSync.cities.isNotEmpty()) {
                couponSync.cities[0].name.parse()
            } else {
                ""
            }
            findViewById<View>(R.id.coupon_cell).findViewById<TextView>(R.id.city_name).text = tempCity
        } else {
            findViewById<View>(R.id.coupon_cell).findViewById<TextView>(R.id.city_name).text =
                couponSync.cities.filter {
                    it.id == selectedCityId
                }[0].name.parse()
        }
        findViewById<View>(R.id.coupon_cell).findViewById<TextView>(R.id.no_of_view).text =
            getString(R.string.no_of_view, couponSync.stats.views)

        // A redeemed coupon shows the album pager, share icon and indicator, marks the button
        // selected and labels it as redeemed, with the coin and point count hidden.
        if (couponSync.stats.has_redeemed) {
            findViewById<ViewPager>(R.id.coupon_images).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.share).visibility = View.VISIBLE
            findViewById<PageIndicatorView>(R.id.pager_indicator).visibility = View.VISIBLE
            findViewById<View>(R.id.coupon_cell).findViewById<Button>(R.id.button).isSelected = true
            findViewById<View>(R.id.coupon_cell).findViewById<ImageView>(R.id.coin_image).visibility = View.GONE
            findViewById<View>(R.id.coupon_cell).findViewById<TextView>(R.id.point).visibility = View.GONE
            findViewById<View>(R.id.coupon_cell).findViewById<TextView>(R.id.button).text =
                getString(R.string.coupon_redeemed)
        } else {
            findViewById<View>(R.id.coupon_cell).findViewById<TextView>(R.id.button).isSelected = false
            // A positive cost shows the coin and point count with an empty button label; a cost of
            // 0 or less hides them and labels the button as free.
            if (couponSync.point > 0) {
                findViewById<View>(R.id.coupon_cell).findViewById<ImageView>(R.id.coin_image).visibility = View.VISIBLE
                findViewById<View>(R.id.coupon_cell).findViewById<TextView>(R.id.point).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.coupon_cell).findViewById<TextView>(R.id.point).text =
                    couponSync.point.toString()
                findViewById<View>(R.id.coupon_cell).findViewById<TextView>(R.id.button).text = ""
            } else {
                findViewById<View>(R.id.coupon_cell).findViewById<ImageView>(R.id.coin_image).visibility =
                    View.GONE
                findViewById<View>(R.id.coupon_cell).findViewById<TextView>(R.id.point).visibility =
                    View.GONE
                findViewById<View>(R.id.coupon_cell).findViewById<TextView>(R.id.button).text =
                    getString(R.string.coupon_free_to_redeem)
            }
            // Paid coupons go through a confirmation that checks the user's balance, and free ones
            // are redeemed at once; the listener uses the coupon object as it was when this bind
            // ran.
            findViewById<View>(R.id.coupon_cell).findViewById<Button>(R.id.button)
                .setOnClickListener {
                    if (couponSync.point > 0) {
                        showRedeemConfirmation(couponSync)
                    } else {
                        redeem(couponSync)
                    }
                }
        }

        if (couponSync.stats.has_redeemed) {
            val photos = couponSync.album
            // The pager adapter is set only for a non-empty album, while the download action
            // appears for every redeemed coupon.
            if (photos != null && photos.isNotEmpty()) {
                findViewById<ViewPager>(R.id.coupon_images).adapter =
                    ImageAdapter(photos, ImageView.ScaleType.CENTER_INSIDE)
            }
            findViewById<TextView>(R.id.coupon_download).visibility = View.VISIBLE
            findViewById<TextView>(R.id.coupon_download).setOnClickListener {
                saveCoupon()
            }
        }
    }

    /**
     * With permission granted it starts the downloads; without it, it requests the permission, and
     * EasyPermissions calls this method again after a grant, so one entry point serves both the
     * first tap and the retry.
     */
    @AfterPermissionGranted(PERMISSION_SAVE_COUPON)
    private fun saveCoupon() {
        val couponSync = couponVm.couponSync
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showLoadingDialog()

            try {
                // Counts the downloads still outstanding, one per album image; with 3 images, the
                // third task to finish brings it to 0.
                val remaining = AtomicInteger(couponSync.album!!.size)
                val failed = AtomicBoolean(false)
                // The first task that fails closes the loading dialog and shows the error
                val onError = { e: Throwable ->
                    if (failed.compareAndSet(false, true)) {
                        runOnUiThread {
                            popLoadingDialog()
                            this@CouponDetailActivity.showErrorToast(e.toString())
                        }
                    }
                }
                // From Android 10 on, images are added through MediaStore into the shared Pictures
                // collection; older versions write files directly into the public Pictures
                // directory, which needs the storage permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    for (i in 0 until couponSync.album!!.size) {
                        val resolver = contentResolver
                        val contentValues = ContentValues().apply {
                            // The display name joins the coupon name and a current timestamp, and
                            // the MIME type and relative path place the entry among the user's
                            // pictures.
                            put(MediaStore.MediaColumns.DISPLAY_NAME, "weltario_${couponSync.name.parse()}${Util.currentDateTimeSecondMillisecond}")
                            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                        }
                        // The MediaStore entry is created on the calling thread before the
                        // background task fills it.
                        val imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                        // Each image downloads in its own background task, and its errors reach
                        // onError rather than the catch below.
                        doAsync(onError) {
                            resolver.openOutputStream(imageUri!!).use {
                                // Glide's blocking get runs here on the background thread and
                                // yields a local file, which is copied into the MediaStore entry
                                // in 8 KiB chunks; use closes the output stream afterwards.
                                val downloadedFile = Glide.with(this@CouponDetailActivity).asFile().load(couponSync.album!![i].url).submit()
                                    .get()
                                val fis = FileInputStream(downloadedFile)
                                val buf = ByteArray(1024 * 8)
                                var len = fis.read(buf)
                                while (len > 0) {
                                    it!!.write(buf, 0, len)
                                    len = fis.read(buf)
                                }
                                fis.close()
                                // The last task to finish closes the loading dialog
                                if (remaining.decrementAndGet() == 0) {
                                    anko_uiThread {
                                        popLoadingDialog()
                                        GeneralDialogFragment.newInstance(getString(R.string.weltario_helper_reminder), getString(R.string.coupon_image_saved)).show(supportFragmentManager, "general_dialog")
                                    }
                                }
                            }
                        }
                    }
                } else {
                    val filesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    // Creates the public Pictures directory when it does not exist yet.
                    if (!filesDirectory.exists()) {
                        filesDirectory.mkdir()
                    } else if (filesDirectory.isFile) {
                        filesDirectory.mkdir()
                    }
                    for (i in 0 until couponSync.album!!.size) {
                        // The index suffix gives each image of one save its own file name, even
                        // when the timestamp part repeats.
                        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),  "weltario_${couponSync.name.parse()}${Util.currentDateTimeSecondMillisecond}_$i.jpg")
                        doAsync(onError) {
                            val downloadedFile = Glide.with(this@CouponDetailActivity).asFile().load(couponSync.album!![i].url).submit()
                                .get()
                            // Overwrites any file already at that path.
                            downloadedFile.copyTo(file, true)
                            if (remaining.decrementAndGet() == 0) {
                                anko_uiThread {
                                    popLoadingDialog()
                                    GeneralDialogFragment.newInstance(
                                        getString(R.string.weltario_helper_reminder),
                                        getString(R.string.coupon_image_saved)
                                    ).show(supportFragmentManager, "general_dialog")
                                }
                            }
                        }
                    }
                }
            } catch (excep: Exception) {
                popLoadingDialog()
                this@CouponDetailActivity.showErrorToast(excep.toString())
                excep.printStackTrace()
            }
        } else {
            // Asks for the permission with a rationale; the answer comes back through
            // onRequestPermissionsResult.
            EasyPermissions.requestPermissions(
                this, getString(R.string.permission_filepicker_rationale), PERMISSION_SAVE_COUPON, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    private fun showRedeemConfirmation(couponSync: DataCoupon) {
        // Takes only the current point balance, so each tap opens one dialog; a balance equal to
        // the cost is enough, e.g. 100 points can redeem a 100-point coupon.
        userVm.getUserPointObservable().take(1).subscribe {
            if (couponSync.point <= it) {
                val title = ""
                val description = getString(R.string.coupon_redeem_confirmation, couponSync.point, couponSync.name.parse())
                val generalConfirmDialog = GeneralConfirmCancelDialogFragment.newInstance(title, description, R.drawable.ic_warning, getString(R.string.coupon_redeem_confirm))
                generalConfirmDialog.setConfirmOnClickListener(View.OnClickListener {
                    generalConfirmDialog.dismiss()
                    redeem(couponSync)
                })
                generalConfirmDialog.show(supportFragmentManager, "general_confirm_cancel_dialog")
            } else {
                val title = getString(R.string.weltario_helper_reminder)
                val description = getString(R.string.point_not_enough)
                GeneralDialogFragment.newInstance(title, description).show(supportFragmentManager, "general_dialog")
            }
        }
    }

    /**
     * Redeems through the view model behind a blocking loader; on success it sets RESULT_OK with
     * the returned data and the caller's position, and the activity stays open.
     */
    fun redeem(couponSync: DataCoupon) {
        couponVm.redeemCoupon(couponSync.id).uiThread()
            .showBlockLoading(this)
            .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
            .subscribe {
                setResult(Activity.RESULT_OK, Intent().putExtra(Constants.COUPON_TAG, it.data)
                    .putExtra(Constants.POSITION, position))
            }

    }

    /**
     * Forwarding the result to EasyPermissions lets it call the method annotated with
     * PERMISSION_SAVE_COUPON once the permission is granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
