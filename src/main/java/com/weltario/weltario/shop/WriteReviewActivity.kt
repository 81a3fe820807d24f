/*
 * Lets a user review either a shop item or a hotel service item, with a 0–10 score from a seek
 * bar, a title, a body text and optional picked images. The companion starters put the item id and
 * transaction id into an intent, and onCreate uses whichever item extra is present to initialize
 * WriteReviewViewModel with the matching review type. Picked images are copied on a background
 * thread into temp files kept in tempFileList, then shown as cells and handed to the view model.
 * Submitting sends the title, content and score through createReview and finishes with RESULT_OK
 * on success. The temp files are deleted on re-pick and when the activity finishes.
 */
package com.weltario.weltario.shop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders

import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.shop.Cells.ReviewImageCell
import com.weltario.weltario.shop.ViewModel.WriteReviewViewModel
import com.weltario.weltario.shop.ViewModel.WriteReviewViewModel.Companion.ItemReviewType
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.utility.copyInputStreamToFile

import com.uber.autodispose.AutoDispose

import java.io.File

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.threeten.bp.Instant

class WriteReviewActivity : LanguageSupportActivity() {

    companion object {

        /**
         * Intent extra key for the transaction id, written by both starters and read back in
         * onCreate.
         */
        private var TRANSACTION_ITEM_ID_TAG = "TRANSACTION_ITEM_ID_TAG"

        /**
         * The context is cast to AppCompatActivity so that startActivityForResult is available, so
         * passing a non-activity context throws ClassCastException; the request code is 0.
         */
        fun startShopItemCreateReview(context: Context, itemId: String, transactionItemId: String) {
            context as AppCompatActivity
            Intent(context, WriteReviewActivity::class.java).apply {
                putExtra(ITEM_ID_TAG, itemId)
                putExtra(TRANSACTION_ITEM_ID_TAG, transactionItemId)
                context.startActivityForResult(this, 0)
            }
        }

        /**
         * This starter sets the hotel service extra, which onCreate checks before the shop item
         * extra.
         */
        fun startHotelServiceReview(context: Context, hotelServiceItemId: String, transactionHotelServiceItemId: String) {
            context as AppCompatActivity
            Intent(context, WriteReviewActivity::class.java).apply {
                putExtra(Constants.HOTEL_SERVICE_ITEM_ID_TAG, hotelServiceItemId)
                putExtra(TRANSACTION_ITEM_ID_TAG, transactionHotelServiceItemId)
                context.startActivityForResult(this, 0)
            }
        }
    }

    lateinit var vm: WriteReviewViewModel

    lateinit var titleInput: EditText
    lateinit var contentInput: EditText
    private lateinit var uploadImageButton: ConstraintLayout
    private lateinit var rePickView: TextView
    private lateinit var recyclerView: SimpleRecyclerView
    private lateinit var createReviewButton: Button
    private lateinit var seekBar: SeekBar
    private lateinit var currentScore: TextView


    /**
     * Holds the temp copies of picked images; it grows across picks until resetImages or
     * cleanTempFile empties it, and its size counts toward MAX_IMAGE_COUNT.
     */
    val tempFileList: MutableList<File> = mutableListOf()
    // A failed copy of the picked images closes the loading dialog and says so
    private val onCopyFailed = { _: Throwable -> runOnUiThread { popLoadingDialog(); showErrorToast(R.string.create_review_cannot_upload_photo) } }

    /**
     * The default score of 5 matches the label text set in onCreate.
     */
    var seekBarValue = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_review)

        vm = ViewModelProviders.of(this).get(WriteReviewViewModel::class.java)


        // The hotel service extra is checked first, so an intent carrying both ids is treated as a
        // hotel review; finish() does not end onCreate, so the views below are still bound.
        when {
            intent.hasExtra(Constants.HOTEL_SERVICE_ITEM_ID_TAG) -> {
                val hotelServiceItemId = intent.getStringExtra(Constants.HOTEL_SERVICE_ITEM_ID_TAG)
                val transactionItemId = intent.getStringExtra(TRANSACTION_ITEM_ID_TAG)
                vm.init(ItemReviewType.HOTEL_SERVICE_ITEM, hotelServiceItemId, transactionItemId)
            }
            intent.hasExtra(ITEM_ID_TAG) -> {
                val itemId = intent.getStringExtra(ITEM_ID_TAG)
                val transactionItemId = intent.getStringExtra(TRANSACTION_ITEM_ID_TAG)
                vm.init(ItemReviewType.SHOP_ITEM, itemId, transactionItemId)
            }
            else -> {
                showErrorToast("unexpected error")
                finish()
            }
        }

        uploadImageButton = findViewById(R.id.activity_write_review_add_image_layout)
        seekBar = findViewById(R.id.activity_write_review_seek_bar)
        titleInput = findViewById(R.id.activity_write_review_title_input)
        contentInput = findViewById(R.id.activity_write_review_content_input)
        recyclerView = findViewById(R.id.activity_write_review_recyclerview)
        rePickView = findViewById(R.id.activity_write_review_repick)
        createReviewButton = findViewById(R.id.activity_write_review_create_review)
        currentScore = findViewById(R.id.activity_write_review_review_score_second)

        // Progress is set before max; 5 already fits the default range, and it stays valid once
        // max becomes 10.
        seekBar.progress = seekBarValue
        seekBar.max = 10
        currentScore.text = "5"

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The seek bar range is 0..10, and the raw progress is the score, so dragging to 8
                // stores 8 and shows "8".
                seekBarValue = progress
                currentScore.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })


        createReviewButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                val title = titleInput.text.toString()
                val content = contentInput.text.toString()
                val point = seekBarValue

                // The request result is moved to the UI thread and shown with a blocking loading
                // dialog, with errors displayed, and the subscription is disposed with the
                // activity; only success sets RESULT_OK and closes the screen.
                vm.createReview(title, content, point).uiThread()
                        .showBlockLoading(this@WriteReviewActivity)
                        .showError(this@WriteReviewActivity)
                        .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                        .subscribeSuccess {
                            this@WriteReviewActivity.showToast(R.string.review_created)
                            setResult(Activity.RESULT_OK)
                            finish()
                        }


            }
        })

        rePickView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                resetImages()
            }
        })

        uploadImageButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startFilePicker()
            }
        })

    }


    /**
     * EXTRA_ALLOW_MULTIPLE lets the picker return several images through clipData, and request
     * code 0 is the one onActivityResult handles.
     */
    private fun startFilePicker() {
        val intentAction = Intent(Intent.ACTION_PICK)
        intentAction.type = "image/*"
        intentAction.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startActivityForResult(intentAction, 0)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick returns early and leaves the images already held untouched.
        if (requestCode == 0) {
            //from image
            if (resultCode != Activity.RESULT_OK) {
                return
            }

            // Several selections arrive in clipData and a single one in data, so clipData is
            // checked first.
            val clip = data?.clipData
            val uri = data?.data

            when {
                clip != null -> {

                    // The whole pick is rejected rather than trimmed: with 3 images held and 4
                    // picked, 7 is compared against MAX_IMAGE_COUNT.
                    if (clip.itemCount + tempFileList.size > WriteReviewViewModel.MAX_IMAGE_COUNT) {
                        val errString = getString(R.string.max_review_image_count, WriteReviewViewModel.MAX_IMAGE_COUNT)
                        showErrorToast(errString)
                        return
                    }
                    // An empty clip returns before the loading dialog opens, so no dialog is left
                    // open.
                    if (clip.itemCount==0){
                        return
                    }


                    showLoadingDialog()

                    // Any exception in the block, including a null input stream hitting the !!
                    // below, goes to onCopyFailed; files copied before the failure remain in
                    // tempFileList.
                    doAsync(onCopyFailed) {

                        // copy each picked image into a temp file
                        for (i in 0 until clip.itemCount) {
                            // createTempFile adds its own unique part to the name, so several
                            // files created in the same second do not collide.
                            val tempFile = File.createTempFile("ReviewTempData", Instant.now().epochSecond.toString())
                            val item = clip.getItemAt(i)
                             tempFile.copyInputStreamToFile(contentResolver.openInputStream(item.uri)!!)
                            tempFileList.add(tempFile)
                        }


                        // Closing the dialog and updating the views have to run on the main
                        // thread.
                        uiThread {
                            popLoadingDialog()
                            showImages()
                        }
                    }


                }
                // Only reached when no clipData came back, for a single picked image.
                uri != null -> {

                    showLoadingDialog()

                    doAsync(onCopyFailed) {
                        val tempFile = File.createTempFile("ReviewTempData", Instant.now().epochSecond.toString())
                         tempFile.copyInputStreamToFile(contentResolver.openInputStream(uri)!!)
                        tempFileList.add(tempFile)

                        uiThread {
                            popLoadingDialog()
                            showImages()
                        }
                    }
                }
                else -> {
                    // The picker reported success but returned neither clipData nor a uri.
                    showErrorToast(R.string.create_review_cannot_upload_photo)
                }
            }

        }

    }

    /**
     * Cells are built from the whole tempFileList, and the view model receives the full list, not
     * just the newest pick.
     */
    fun showImages() {
        recyclerView.visibility = View.VISIBLE
        rePickView.visibility = View.VISIBLE
        recyclerView.addCells(tempFileList.map { ReviewImageCell(it.absolutePath) })
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        uploadImageButton.visibility = View.INVISIBLE

        vm.setImages(tempFileList)
    }

    /**
     * Files are deleted before the view model is given an empty list, so no caller keeps paths to
     * deleted files.
     */
    private fun resetImages() {
        cleanTempFile()
        recyclerView.visibility = View.GONE
        recyclerView.removeAllCells()
        rePickView.visibility = View.GONE
        uploadImageButton.visibility = View.VISIBLE
        vm.setImages(listOf())
    }

    /**
     * Deletes each listed file that still exists, then empties the list so later picks count from
     * zero.
     */
    private fun cleanTempFile() {
        for (file in tempFileList) {
            if (file.exists()) {
                file.delete()
            }
        }
        tempFileList.clear()
    }


    override fun onDestroy() {
        // Files are only deleted when the activity is really finishing, so a configuration change
        // does not delete files the view model still holds.
        if (isFinishing) cleanTempFile()
        super.onDestroy()
    }

}
