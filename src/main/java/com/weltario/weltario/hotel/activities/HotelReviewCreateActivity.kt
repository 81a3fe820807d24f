/*
 * Builds and sends a hotel review made of a title, a body, four slider scores from 0 to 10 and a
 * set of picked images. A caller starts it for a result with a hotel id, and onCreate passes that
 * id to the view model. The sliders write into four Int fields, and picked images are copied into
 * temp files off the main thread. Those files are collected in tempFileList and handed to the view
 * model through setImages. The create button sends the text and scores to the view model; on
 * success it returns RESULT_OK and finishes. Temp files are deleted on re-pick and when the screen
 * finishes.
 */
package com.weltario.weltario.hotel.activities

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
import com.weltario.weltario.R
import com.weltario.weltario.hotel.HOTEL_ID_TAG
import com.weltario.weltario.hotel.viewModels.HotelReviewCreateViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.shop.Cells.ReviewImageCell
import com.weltario.weltario.shop.ViewModel.WriteReviewViewModel
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.utility.copyInputStreamToFile

import com.uber.autodispose.AutoDispose

import java.io.File


import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.threeten.bp.Instant

class HotelReviewCreateActivity : LanguageSupportActivity() {

    companion object {
        /**
         * The context must be an AppCompatActivity because it is cast to one. The review screen is
         * started with request code 0, and the caller gets RESULT_OK once a review has been
         * created.
         */
        fun startHotelCreateReview(context: Context, hotelId: String) {
           (context as AppCompatActivity).startActivityForResult(Intent(context, HotelReviewCreateActivity::class.java).apply {
               putExtra(HOTEL_ID_TAG, hotelId)
           }, 0)
        }
    }

    /**
     * Obtained from ViewModelProviders in onCreate and given the hotel id before any other call is
     * made on it.
     */
    private lateinit var vm: HotelReviewCreateViewModel

    private lateinit var uploadImageButton: ConstraintLayout
    private lateinit var titleInput: EditText
    private lateinit var contentInput: EditText
    private lateinit var recyclerView: SimpleRecyclerView
    private lateinit var rePickView: TextView
    private lateinit var createReviewButton: Button

    //sb
    private lateinit var ceSeekBar: SeekBar
    private lateinit var positionSeekBar: SeekBar
    private lateinit var serviceSeekBar: SeekBar
    private lateinit var hygieneSeekBar: SeekBar

    //textView
    private lateinit var serviceScore: TextView
    private lateinit var hygieneScore: TextView
    private lateinit var positionScore: TextView
    private lateinit var comfyScore: TextView

    /**
     * Holds the copies of picked images, in pick order, until resetImages or finishing clears it.
     * It is appended from the doAsync background block and passed whole to vm.setImages, so the
     * view model sees every file kept so far.
     */
    private val tempFileList = arrayListOf<File>()
    // A failed copy of the picked images closes the loading dialog and says so
    private val onCopyFailed = { _: Throwable -> runOnUiThread { popLoadingDialog(); showErrorToast(R.string.create_review_cannot_upload_photo) } }

    /**
     * The four scores start at 5, the middle of the 0 to 10 slider range. They are the values sent
     * by createReview, and each listener below keeps one of them in step with its slider.
     */
    private var ceValue: Int = 5

    private var positionValue: Int = 5

    private var serviceValue: Int = 5

    private var hygieneValue: Int = 5


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_review_create)
        vm = ViewModelProviders.of(this).get(HotelReviewCreateViewModel::class.java)
        // getStringExtra yields null when the launcher did not put HOTEL_ID_TAG.
        vm.init(intent.getStringExtra(HOTEL_ID_TAG))
        uploadImageButton = findViewById(R.id.activity_hotel_review_create_add_image_layout)
        titleInput = findViewById(R.id.activity_hotel_review_create_title_input)
        contentInput = findViewById(R.id.activity_hotel_review_create_content_input)
        recyclerView = findViewById(R.id.activity_hotel_review_create_recyclerview)
        rePickView = findViewById(R.id.activity_hotel_review_create_repick)
        createReviewButton = findViewById(R.id.activity_hotel_review_create_create_review)
        ceSeekBar = findViewById(R.id.activity_hotel_review_create_ce_seek_bar)
        positionSeekBar = findViewById(R.id.activity_hotel_review_create_position_seek_bar)
        serviceSeekBar = findViewById(R.id.activity_hotel_review_create_service_seek_bar)
        hygieneSeekBar = findViewById(R.id.activity_hotel_review_create_hygiene_seek_bar)
        serviceScore = findViewById(R.id.activity_hotel_review_create_review_service_score_second)
        hygieneScore = findViewById(R.id.activity_hotel_review_create_review_hygiene_score_second)
        positionScore = findViewById(R.id.activity_hotel_review_create_review_position_score_second)
        comfyScore = findViewById(R.id.activity_hotel_review_create_review_worthy_score_second)

        // The labels are set by hand because the progress assignments below run before any
        // listener is attached, so their change callbacks never reach the labels.
        serviceScore.text = "5"
        hygieneScore.text = "5"
        positionScore.text = "5"
        comfyScore.text = "5"

        // The minimum stays at the default 0, so every score falls in 0..10.
        ceSeekBar.max = 10
        positionSeekBar.max = 10
        serviceSeekBar.max = 10
        hygieneSeekBar.max = 10

        ceSeekBar.progress = ceValue
        positionSeekBar.progress = positionValue
        serviceSeekBar.progress = serviceValue
        hygieneSeekBar.progress = hygieneValue

        serviceSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                serviceValue = progress
                serviceScore.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })


        positionSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                positionValue = progress
                positionScore.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        hygieneSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                hygieneValue = progress
                hygieneScore.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // This slider feeds ceValue but shows its number in comfyScore.
        ceSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                ceValue = progress
                comfyScore.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Title and body are read at click time. The score order passed is ce, hygiene, position,
        // service. The request shows a blocking loader and errors, and it is disposed when the
        // activity is destroyed. Finishing on success leads onDestroy to delete the temp files.
        createReviewButton.setOnClickListener {
            val title = titleInput.text.toString()
            val content = contentInput.text.toString()
            vm.createReview(title, content, ceValue, hygieneValue, positionValue, serviceValue)
                .uiThread()
                .showBlockLoading(this)
                .showError(this)
                .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                .subscribeSuccess {
                    showToast(R.string.review_created)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
        }
        rePickView.setOnClickListener {
            resetImages()
        }
        uploadImageButton.setOnClickListener {
            startFilePicker()
        }
    }

    /**
     * Uses request code 0, which onActivityResult matches. EXTRA_ALLOW_MULTIPLE lets the picker
     * answer with clip data instead of a single data Uri.
     */
    private fun startFilePicker() {
        val chooseFile = Intent(Intent.ACTION_PICK)
        chooseFile.type = "image/*"
        chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startActivityForResult(
            chooseFile, 0
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled picks and other request codes are ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            val clipData = data?.clipData
            val uri = data?.data

            // multiple picks arrive as clip data, a single pick as the intent data
            if (clipData != null) {
                // The cap counts files already kept plus new picks. For example, 2 kept and 4
                // picked are checked as 6, and going over the cap rejects the whole batch.
                if (clipData.itemCount + tempFileList.size > WriteReviewViewModel.MAX_IMAGE_COUNT) {
                    showErrorToast(getString(R.string.max_review_image_count, WriteReviewViewModel.MAX_IMAGE_COUNT))
                    return
                }
                // An empty selection returns before the loading dialog is shown, so no dialog is
                // left open.
                if (clipData.itemCount == 0) return
                showLoadingDialog()
                // If a copy throws, onCopyFailed closes the dialog and shows an error. Files
                // copied before the failure stay in tempFileList, but showImages is not called.
                doAsync(onCopyFailed) {
                    for (i in 0 until clipData.itemCount) {
                        // The epoch seconds go in as the suffix. createTempFile makes the name
                        // unique, so several files created in the same second do not clash.
                        val tempFile = File.createTempFile("ReviewTempData", Instant.now().epochSecond.toString())
                        tempFile.copyInputStreamToFile(contentResolver.openInputStream(clipData.getItemAt(i).uri))
                        tempFileList.add(tempFile)
                    }
                    // View changes and the view model update must happen on the main thread, so
                    // they are posted back from the background block.
                    uiThread {
                        popLoadingDialog()
                        showImages()
                    }
                }
            } else if (uri != null) {
                showLoadingDialog()
                doAsync(onCopyFailed) {
                    val tempFile = File.createTempFile("ReviewTempData", Instant.now().epochSecond.toString())
                    tempFile.copyInputStreamToFile(contentResolver.openInputStream(uri))
                    tempFileList.add(tempFile)
                    uiThread {
                        popLoadingDialog()
                        showImages()
                    }
                }
            } else {
                showErrorToast(R.string.create_review_cannot_upload_photo)
            }
        }
    }

    /**
     * Adds a cell for every kept file, not only the new ones. This does not duplicate cells
     * because hiding the add button means a later pick must go through re-pick, which removes all
     * cells first.
     */
    private fun showImages() {
        recyclerView.visibility = View.VISIBLE
        rePickView.visibility = View.VISIBLE
        recyclerView.addCells(tempFileList.map { ReviewImageCell(it.absolutePath) })
        uploadImageButton.visibility = View.INVISIBLE
        vm.setImages(tempFileList)
    }

    /**
     * Deletes the files and clears the list before vm.setImages(listOf()), so the view model is
     * not left holding files that are gone.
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
     * Only files that still exist are deleted. The list is then emptied, so a repeated call is
     * harmless.
     */
    private fun cleanTempFile() {
        tempFileList.forEach {
            if (it.exists()) {
                it.delete()
            }
        }
        tempFileList.clear()
    }

    /**
     * Files are deleted only when the activity is really finishing. On a configuration change the
     * view model survives, and the files it was given stay on disk.
     */
    override fun onDestroy() {
        if (isFinishing) cleanTempFile()
        super.onDestroy()
    }
}
